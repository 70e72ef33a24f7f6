/*
 * Handles GCM intents passed on by UnityGCMBroadcastReceiver, on IntentService's worker thread. A
 * data message whose extras contain content_title is turned into a JSONObject, shown as a
 * notification, and then sent as a JSON string to Unity's OnMessage. Deleted and send-error types
 * are only logged, and other types are ignored. The wake lock taken by the receiver is released at
 * the end of every onHandleIntent call.
 */
package tv.talrotix.lib.unitygcmplugin;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.unity3d.player.UnityPlayerProxyActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 受信したGCMメッセージを処理するクラス。
 */
public class UnityGCMIntentService extends IntentService {

    /** ログタグ */
    private static final String TAG = UnityGCMIntentService.class.getSimpleName();

    // ==================================================================================================
    //    Notificationを表示するための情報セット
    // ==================================================================================================

    /** ペンディングインテントのリクエストコード */
    private static final int REQUEST_CODE = 1001;

    /** Notificationを特定するID。他に表示するものがあれば増やす */
    private static final int NOTIFICATION_ID = 1;

    /**
     * Extra keys read from the message, reused as the JSON keys of the object passed to the
     * notification and to Unity.
     */
    private static final String KEY_CONTENT_TITLE = "content_title";
    private static final String KEY_CONTENT_TEXT = "content_text";
    private static final String KEY_TICKER = "ticker";

    public UnityGCMIntentService() {
        // The string names the worker thread that IntentService creates.
        super("UnityGCMIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Intents with empty extras skip straight to releasing the wake lock.
        if (! intent.getExtras().isEmpty()) {
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
            String messageType = gcm.getMessageType(intent);

            // Push messageのフォーマットがGCMの規定フォーマットと適合するものであればNotificationを表示する
            if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {

                JSONObject parsed = parseExtras(intent);
                if (parsed != null) {
                    sendNotification(parsed);
                }

                /* GCMの規定フォーマット外のものが届いた時のログ */
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                Log.e(TAG, "Deleted messages on server: " + intent.getExtras().toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                Log.e(TAG, "Send error: " + intent.getExtras().toString());
            }
        }

        // Release the wake lock provided by the WakefulBroadcastReceiver.
        UnityGCMBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * Extraをパースし、JSONObjectでラップします。
     * @param intent インテントオブジェクト
     * @return エラー時：null、成功時：JSONObject
     */
    private JSONObject parseExtras(Intent intent) {

        Bundle bundle = intent.getExtras();

        JSONObject parsed = new JSONObject();
        try {
            // content_title is required; without it the method returns null and onHandleIntent
            // shows nothing.
            if (! bundle.containsKey(KEY_CONTENT_TITLE)) {
                Log.e(TAG, "Extra does not contained '" + KEY_CONTENT_TITLE + "' key.");
                return null;
            }

            String contentTitle = bundle.getString(KEY_CONTENT_TITLE);
            String contentText = "";
            // content_text defaults to an empty string and ticker to the title: extras
            // {content_title: "Sale"} give
            // {"content_title":"Sale","content_text":"","ticker":"Sale"}.
            if (bundle.containsKey(KEY_CONTENT_TEXT)) {
                contentText = bundle.getString(KEY_CONTENT_TEXT);
            }
            String ticker = contentTitle;
            if (bundle.containsKey(KEY_TICKER)) {
                ticker = bundle.getString(KEY_TICKER);
            }

            parsed.put(KEY_CONTENT_TITLE, contentTitle);
            parsed.put(KEY_CONTENT_TEXT, contentText);
            parsed.put(KEY_TICKER, ticker);

        } catch (JSONException e) {
            Log.e(TAG, "Failure to parse Extras.");
        }

        return parsed;
    }

    private void sendNotification(JSONObject extras) {

        // Tapping the notification opens UnityPlayerProxyActivity; the fixed request code with
        // FLAG_UPDATE_CURRENT reuses one PendingIntent and updates it instead of creating another.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, REQUEST_CODE, new Intent(this, UnityPlayerProxyActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);

        // ノーティフィケーションの各設定を書く
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        try {
            // The small icon is found at runtime by the drawable resource name app_icon;
            // getIdentifier returns 0 when no such resource exists.
            builder.setSmallIcon(getResources().getIdentifier("app_icon", "drawable", getPackageName()));
            builder.setContentIntent(pendingIntent);
            builder.setTicker(extras.getString(KEY_TICKER));
            builder.setContentText(extras.getString(KEY_CONTENT_TEXT));
            builder.setContentTitle(extras.getString(KEY_CONTENT_TITLE));
            builder.setWhen(System.currentTimeMillis());
            builder.setAutoCancel(true);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
            return;
        }

        // ノーティフィケーションを表示する
        NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed NOTIFICATION_ID makes each new message replace the previous notification
        // instead of stacking.
        nm.notify(NOTIFICATION_ID, builder.build());

        // Unity is told only after the notification is posted, and it receives the same three keys
        // as a JSON string.
        UnityGCM.sendMessageToUnity(UnityGCM.METHOD_NAME_ON_MESSAGE, extras.toString());
    }
}
