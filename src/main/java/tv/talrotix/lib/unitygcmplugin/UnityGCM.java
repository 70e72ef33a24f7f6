/*
 * Bridges Unity to GCM registration: register and unregister first check Google Play Services,
 * then run the blocking GCM call in an AsyncTask and report the result to the Unity game object
 * "GCM" through sendMessageToUnity. The registration ID is stored with GCMToken together with the
 * app version code current at save time. loadRegistrationId treats an ID saved under a different
 * version code as absent, so after an app update isRegistered turns false and the next register
 * fetches a new ID. Every step reads UnityPlayer.currentActivity, so calls need a running Unity
 * activity.
 */
package tv.talrotix.lib.unitygcmplugin;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;

import tv.talrotix.lib.unitygcmplugin.dao.pref.GCMToken;

/**
 * GCMライブラリの公開クラス。
 * 端末からGCM関連の処理を依頼する際は、このクラスから実行を行います。
 *
 * Unity側コード:
 *   [MonoBehaviour.Start()内に記述します。]
 *   AndroidJavaClass alertDialog = new AndroidJavaClass("tv.talrotix.lib.unitygcmplugin.UnityGCM");
 *   alertDialog.CallStatic("register", "[Your ProjectID]");
 *
 */
public class UnityGCM {

    /** ゲームオブジェクト名 */
    public static final String UNITY_GAME_OBJECT_NAME = "GCM";

    // ゲームオブジェクトで存在するメソッド名
    public static final String METHOD_NAME_ON_REGISTERED = "OnRegistered";
    public static final String METHOD_NAME_ON_UNREGISTERED = "OnUnregistered";
    public static final String METHOD_NAME_ON_MESSAGE = "OnMessage";

    /** ログTAG */
    private static final String TAG = UnityGCM.class.getSimpleName();

    /** Google Play Servicesを使用する際に必要なリクエストコード */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * GCM Registerを行います。
     * @param senderId - GCMのSender ID
     */
    public static void register(final String senderId) {
        /* Google Play Serviceが未対応の端末では、いかなる場合も処理を行わない */
        if (! checkGooglePlayServices()) { return; }

        /* RegistrationIDが既に保存されていた場合は処理を行わずに終了 */
        if (isRegistered()) { return; }

        // doInBackground runs the blocking GCM call off the UI thread, and onPostExecute hands the
        // result to Unity back on the UI thread.
        final AsyncTask<String, Integer, String> task = new AsyncTask<String, Integer, String>() {
            @Override
            protected  String doInBackground(String... params) {
                // Stays empty if the request throws, so a failed registration reaches OnRegistered
                // as an empty string and nothing is saved.
                String registrationID = "";
                try {
                    // GCMへRegistration IDの取得を依頼し、保存を行う
                    registrationID = GoogleCloudMessaging.getInstance(UnityPlayer.currentActivity).register(senderId);
                    saveRegistrationId(registrationID);
                } catch (IOException e) {
                    Log.e(TAG, "Failure to register GCM Registration ID: " + e);
                }
                return registrationID;
            }
            @Override
            protected void onPostExecute(String registrationID) {
                // 処理完了メッセージを送信
                sendMessageToUnity(METHOD_NAME_ON_REGISTERED, registrationID);
            };
        };

        // The three nulls only fill the varargs array, which doInBackground never reads; senderId
        // is captured from the enclosing method.
        task.execute(null, null, null);
    }

    /**
     * GCM Unregisterを行います。
     */
    public static void unregister() {
        /* Google Play Serviceが未対応の端末では、いかなる場合も処理を行わない */
        if (! checkGooglePlayServices()) { return; }

        final AsyncTask<String, Integer, String> task = new AsyncTask<String, Integer, String>() {
            @Override
            protected  String doInBackground(String... params) {
                // Read before the stored ID is cleared, so OnUnregistered receives the previous
                // ID, or an empty string if none was valid, whether or not the unregister call
                // succeeds.
                String registrationID = loadRegistrationId();
                try {
                    // GCMへRegistration IDの削除を依頼。
                    GoogleCloudMessaging.getInstance(UnityPlayer.currentActivity).unregister();
                    // The ID is no longer valid, so the next register fetches a new one.
                    saveRegistrationId("");
                } catch (IOException e) {
                    Log.e(TAG, "Failure to unregister GCM Registration ID: " + e);
                }
                return registrationID;
            }
            @Override
            protected void onPostExecute(String registrationID) {
                // 処理完了メッセージを送信
                sendMessageToUnity(METHOD_NAME_ON_UNREGISTERED, registrationID);
            };
        };

        task.execute(null, null, null);
    }

    /**
     * Returns the stored ID only if it was saved under the current version code, otherwise an
     * empty string, never null.
     */
    public static String getRegistrationId() {
        return loadRegistrationId();
    }

    public static boolean isRegistered() {
        return ! TextUtils.isEmpty(loadRegistrationId());
    }

    // =================================================================================
    //    Inner methods
    // =================================================================================
    /**
     * Unity側のゲームオブジェクトへメッセージを送信します。
     * @param method - ゲームオブジェクトが所有するメソッド名
     * @param param - 送信する値(String)
     */
    public static void sendMessageToUnity(final String method, final String param) {
        try {
            // A null param is replaced by an empty string, so Unity always receives a non-null
            // argument.
            if (TextUtils.isEmpty(param)) {
                UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT_NAME, method, "");
            } else {
                UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT_NAME, method, param);
            }
        }catch (UnsatisfiedLinkError e){
            // An UnsatisfiedLinkError from the send is printed and swallowed, so callers such as
            // the notification service carry on.
            e.printStackTrace();
        }
    }

    /**
     * GCMからのRegistration IDを取得します。
     * この時、Applicationのバージョンコードが異なる場合は無効とし、空文字を返します。
     *
     * @return 保存されているRegistration ID(有効でない場合は空文字)
     */
    private static String loadRegistrationId() {
        GCMToken dao = new GCMToken(UnityPlayer.currentActivity);
        String registrationID = dao.getRegistrationId();

        // RegistrationIDが見つからなかった場合
        if (TextUtils.isEmpty(registrationID)) {
            return "";
        }

        // AppVersionCodeの整合性チェック
        int storedVersionCode = dao.getAppVersionCode();
        int versionCode = getAppVersionCode();
        // Example: stored code 3 and current code 4 return an empty string, so isRegistered is
        // false and register requests a new ID. Before any save, the stored code reads as
        // Integer.MIN_VALUE, but the empty-ID check above returns first.
        if (storedVersionCode != versionCode) {
            Log.e(TAG, "App versionCode has changed. [Stored: " + storedVersionCode + ", Current: " + versionCode + "]");
            return "";
        }

        return registrationID;
    }

    /**
     * ApplicationのバージョンコードとRegistration IDをSharedPreferenceに保存します。
     */
    private static void saveRegistrationId(final String registrationID) {
        int versionCode = getAppVersionCode();

        // 保存
        GCMToken dao = new GCMToken(UnityPlayer.currentActivity);
        // The version code is written with the ID so loadRegistrationId can later tell whether the
        // ID predates an app update.
        dao.putAppVersionCode(versionCode);
        dao.putRegistrationId(registrationID);

        Log.e(TAG, "Save registrationID to SharedPreferences: " + "[AppVersionCode: " + versionCode + "]");
    }

    /**
     * AndroidManifest.xmlで指定されているversionCodeを取得します。
     * @return バージョンコード
     */
    private static int getAppVersionCode() {
        try {
            PackageInfo packageInfo = UnityPlayer.currentActivity.getPackageManager().getPackageInfo(UnityPlayer.currentActivity.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Rethrown unchecked, so this failure propagates out of register, unregister and
            // loadRegistrationId.
            throw new RuntimeException("Could not detect package name: " + e);
        }
    }

    /**
     * Google Play Servicesが有効かどうかを判定します。
     * @return true：利用できる端末、false：利用できない
     */
    private static boolean checkGooglePlayServices() {
        // 利用可能、またはアップデートが必要なだけの場合は利用できるものとする
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(UnityPlayer.currentActivity);
        // An outdated Play Services install still counts as usable; any other result code makes
        // register and unregister return without doing anything.
        if (resultCode == ConnectionResult.SUCCESS || resultCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
            return true;
        }

        Log.e(TAG, "Device does not support 'Google Play Services'. " + "[ ErrorCode: " + resultCode + " ]");
        return false;
    }

}
