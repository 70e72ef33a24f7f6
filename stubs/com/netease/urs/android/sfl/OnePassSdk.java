// Stand-in for the carrier one-pass login SDK (the maker's, not here). The carrier gateway is not
// here: the phone number is the SIM's own (TelephonyManager), shown masked, and the login ticket is
// made here and kept as issued. The ticket login goes to the URS sign-in server (OP_LOGIN_PATH) for
// the product's token, after the SDK init when the product has none yet. Answers reach the callback on the main thread.
package com.netease.urs.android.sfl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.netease.loginapi.ApiPaths;
import com.netease.loginapi.NEConfig;
import com.netease.loginapi.URSdk;
import com.netease.loginapi.expose.OnePassLoginTicket;
import com.netease.loginapi.expose.URSAPIBuilder;
import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.expose.vo.LoginOptions;
import com.netease.loginapi.expose.vo.URSAccount;
import com.netease.loginapi.http.URSHttp;
import com.netease.loginapi.library.vo.TicketLoginRequest;
import com.netease.urs.android.sfl.callback.Callback;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class OnePassSdk {
    /** Tickets issued and not yet used, as the carrier gateway would know them. */
    public static final Set<String> issuedTickets = Collections.synchronizedSet(new HashSet<String>());

    private final String product;
    private final OnePassSdkConfig config;
    private final Handler main = new Handler(Looper.getMainLooper());

    OnePassSdk(String product, OnePassSdkConfig config) {
        this.product = product;
        this.config = config;
    }

    private String simNumber() {
        Context context = URSdk.getContext();
        try {
            return context == null ? null : ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
        } catch (SecurityException e) {
            return null;
        }
    }

    private static String mask(String number) {
        return number.length() < 11 ? number : number.substring(0, 3) + "****" + number.substring(number.length() - 4);
    }

    public void tryGetPhoneNumber(final Callback<String> callback) {
        final String number = simNumber();
        main.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(number)) {
                    callback.onError(-1, "no mobile number on this SIM");
                } else {
                    callback.onSuccess(mask(number));
                }
            }
        });
    }

    public void getOnePassLoginTicket(final Callback<OnePassLoginTicket> callback) {
        final String number = simNumber();
        main.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(number)) {
                    callback.onError(-1, "no mobile number on this SIM");
                    return;
                }
                String ticket = config.businessId + "-" + UUID.randomUUID().toString().replace("-", "");
                issuedTickets.add(ticket);
                callback.onSuccess(new OnePassLoginTicket(ticket, mask(number)));
            }
        });
    }

    public void doTicketLogin(final String ticket, final LoginOptions options, final Callback<URSAccount> callback) {
        new Thread("OnePassLogin") {
            @Override
            public void run() {
                Runnable answer;
                try {
                    NEConfig urs = URSdk.getConfig(product);
                    if (!urs.checkIfInit(2)) {
                        URSAPIBuilder.sdkInit(urs).execute();
                    }
                    final String token = URSHttp.post(ApiPaths.OP_LOGIN_PATH, new TicketLoginRequest(ticket, options, urs, null)).optString("token");
                    answer = new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(new URSAccount(null, token));
                        }
                    };
                } catch (final URSException e) {
                    answer = new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(e.getCode(), e.getMessage());
                        }
                    };
                }
                main.post(answer);
            }
        }.start();
    }
}
