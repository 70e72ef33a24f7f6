/*
 * Starts the SDK with the runner script and checks pay calls from Lua along with the Point SDK's
 * setup. The Lua globals and PointSDK props must match the configured base channel, and the
 * payment calls report their codes through the report callback. Then SDKActivity is started for a
 * channel action, built from the Intent it sent, and its result is fed back.
 */
package com.netease.bugo.sdk.Pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.netease.bugo.pointsdk.PointSDK;
import com.netease.bugo.pointsdk.common.SDKActivity;
import com.netease.bugo.pointsdk.common.interfaces.IActionWithActivity;
import com.netease.bugo.pointsdk.common.interfaces.IActivityResult;
import com.netease.bugo.sdk.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Pay from Lua (Alipay, channel pay, order lookup) and the Point SDK behind the channel calls:
 * its init from bugo.config's channel block and the POINT_SDK meta-data, the base channel's
 * answers, and SDKActivity running a channel's action.
 */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
  private static final String REPORT = "report = function(tag) return function(ctx, code, msg) "
      + "Game.sendEvent(1, tag .. ' ' .. tostring(code) .. ' ' .. tostring(msg)) end end";

  @Test
  public void paymentsGetTheChannelsAnswers() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    GameHost.startWithRunner();
    // Takes the game activity through one pause and resume before the checks.
    GameHost.game.pause().resume();
    GameHost.lua(REPORT);
    GameHost.lua("Game.sendEvent(2, 'point ' .. tostring(point_sdk) .. ' ' .. tostring(point_login_before_pay) .. ' ' .. tostring(point_version))");
    GameHost.await("OnEvent", "point base false 1");
    // Props are compared with the values written in the config, the secret included, as stored
    // strings.
    assertEquals("bugo_demo", PointSDK.getInstance().getPropString("channelAppId"));
    assertEquals("0e7d5d935344d06f76a589461f50d110", PointSDK.getInstance().getPropString("channelAppSecret"));
    assertEquals("base", PointSDK.getInstance().getPropString("pointChannel"));

    // Alipay: no Alipay app to pay, so the order is not paid
    GameHost.lua("Pay.AliPayAsync(function(ctx, result) Game.sendEvent(1, 'ali ' .. result.resultStatus .. ' ' .. result.memo) end, 'c', 'biz=1')");
    GameHost.await("OnEvent", "ali 6001 未安装支付宝");

    GameHost.lua("Pay.channelPayAsync(report('pay'), 'c', '{\"orderId\":\"o1\",\"productId\":\"p1\",\"productName\":\"Lunch\",\"price\":600,\"productType\":0}')");
    // The base channel answers 1002 with a not-supported message for pay and findOrder alike.
    GameHost.await("OnEvent", "pay 1002 pay is not supported by the base channel");
    GameHost.lua("Pay.channelPayAsync(report('badpay'), 'c', '{oops')");
    // Unparsable order JSON gives -1 with the JSON parse error text.
    GameHost.await("OnEvent", "badpay -1 参数json解析失败");
    GameHost.lua("Pay.channelFindOrderAsync(report('find'), 'c', '{\"orderId\":\"o1\"}')");
    GameHost.await("OnEvent", "find 1002 findOrder is not supported by the base channel");

    // a channel's action that needs an activity runs in SDKActivity, and gets its result
    final Activity[] ran = new Activity[1];
    final int[] result = new int[1];
    SDKActivity.startForActivityResult(app, new IActionWithActivity() {
      @Override
      public void run(Activity activity) {
        ran[0] = activity;
        // Asks for a result under request code 7 with an implicit store.PAY Intent.
        activity.startActivityForResult(new Intent("store.PAY"), 7);
      }
    }, new IActivityResult() {
      @Override
      public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Packs both codes into one int: 7 * 100 + RESULT_OK (-1) = 699.
        result[0] = requestCode * 100 + resultCode;
      }
    });
    // sent finds the Intent addressed to SDKActivity; setup creates the activity, which runs the
    // action with it.
    SDKActivity host = Robolectric.buildActivity(SDKActivity.class, GameHost.sent(SDKActivity.class.getName())).setup().get();
    assertSame(host, ran[0]);
    // Feeds RESULT_OK with no data back for the store.PAY request, which SDKActivity passes on to
    // the IActivityResult.
    shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
    assertEquals(7 * 100 + Activity.RESULT_OK, result[0]);
  }
}
