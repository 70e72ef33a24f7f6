/*
 * Runs URS phone login and one-pass login from Lua against a SignInServer started with the private
 * key file from the example resources, with the server's URL passed through the urs.server
 * property. Device state comes from Robolectric shadows: phone permissions, the line number and
 * the SIM operator. The order matters: an SMS code is requested before the phone login, the
 * one-pass ticket is kept in the Lua global onePassTicket and used twice, and clearing the line
 * number comes last. The finally clause clears the property and stops the server.
 */
package com.netease.bugo.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.netease.bugo.sdk.GameHost;
import com.netease.urs.server.SignInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * URS phone login (SMS code, then the token) and one-pass login (carrier, number, ticket, ticket
 * login) from Lua, against the sign-in server's stand-in holding the key pair of bugo.config's.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountUrsTest {
  /**
   * Used both for the SMS login and as the SIM's line number; the masked form 138****8000 keeps
   * the first three and last four digits.
   */
  private static final String MOBILE = "13800138000";

  @Test
  public void phoneAndOnePassLoginGiveTheToken() throws Exception {
    SignInServer server = new SignInServer(new String(Files.readAllBytes(Paths.get("src/example/resources/urs_server_private.key")), "UTF-8").trim());
    System.setProperty("urs.server", server.start());
    try {
      shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS);
      // the carrier is read through the SDK's current activity: the game, once back in front
      Context game = GameHost.startWithRunner();
      // Pausing and then resuming puts the game back in front, so the SDK's current activity is
      // the game, whose TelephonyManager gets the operator below.
      GameHost.game.pause().resume();
      TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
      shadowOf(phone).setLine1Number(MOBILE);
      // The operator is set on the game's service, while the line number is set on the
      // application's service.
      shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46000");
      GameHost.lua(AccountLoginTest.REPORT);

      // phone: a wrong code is refused, the code from the SMS gives the token
      GameHost.lua("Account.requestVerifyCodeAsync(report('sms'), 'c', '" + MOBILE + "')");
      GameHost.await("OnEvent", "sms 0 nil nil");
      // A code the server never issued is refused with 412.
      GameHost.lua("Account.ursLoginPhoneAsync(report('wrong'), 'c', '" + MOBILE + "', '000000x')");
      GameHost.await("OnEvent", "wrong 412");
      // server.smsCode gives the code the server issued for the number, and the value reported
      // must equal server.token for that number.
      GameHost.lua("Account.ursLoginPhoneAsync(report('phone'), 'c', '" + MOBILE + "', '" + server.smsCode(MOBILE) + "')");
      GameHost.await("OnEvent", "phone 0 nil " + server.token(MOBILE));

      // one-pass: China Mobile, the masked number, a ticket that logs in once
      GameHost.lua("show('carrier', Account.isSupportOnePass()) show('op', Account.opGetCarrier())");
      GameHost.await("OnEvent", "carrier 0 nil true");
      // The test expects carrier 2 for the operator set above.
      GameHost.await("OnEvent", "op 0 nil 2");
      GameHost.lua("Account.opGetMobileNumberAsync(report('number'), 'c')");
      GameHost.await("OnEvent", "number 0 nil 138****8000");
      // The ticket is stored in a Lua global so that the later chunks can log in with it.
      GameHost.lua("Account.opGetTicketAsync(function(ctx, code, msg, ticket, mobile) onePassTicket = ticket "
          + "Game.sendEvent(1, 'ticket ' .. code .. ' ' .. mobile) end, 'c')");
      GameHost.await("OnEvent", "ticket 0 138****8000");
      GameHost.lua("Account.opTicketLoginAsync(function(ctx, code, msg, token, id) "
          + "Game.sendEvent(1, 'oplogin ' .. code .. ' ' .. #token .. ' ' .. tostring(id ~= nil)) end, 'c', onePassTicket)");
      // The token has 32 characters and an id is returned.
      GameHost.await("OnEvent", "oplogin 0 32 true");
      GameHost.lua("Account.opTicketLoginAsync(report('again'), 'c', onePassTicket)");
      // The same ticket is refused the second time with 413.
      GameHost.await("OnEvent", "again 413 ticket invalid");

      // no SIM number: the one-pass SDK says so
      shadowOf(phone).setLine1Number(null);
      // With no line number set, the ticket request fails with -1.
      GameHost.lua("Account.opGetTicketAsync(report('nosim'), 'c')");
      GameHost.await("OnEvent", "nosim -1 no mobile number on this SIM");
      assertEquals(null, server.smsCode(MOBILE));
    } finally {
      System.clearProperty("urs.server");
      server.stop();
    }
  }
}
