// Stand-in for Google Play services' GCM client (no GCM server here): register hands out a
// registration id it makes for the sender and keeps it until unregister.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    private static final GoogleCloudMessaging instance = new GoogleCloudMessaging();
    private String registrationId;

    public static GoogleCloudMessaging getInstance(Context context) {
        return instance;
    }

    public synchronized String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0 || senderIds[0] == null || senderIds[0].isEmpty()) {
            throw new IOException("INVALID_SENDER");
        }
        // Sender ids after the first are ignored.
        registrationId = senderIds[0] + ":" + UUID.randomUUID().toString().replace("-", "");
        return registrationId;
    }

    public synchronized void unregister() throws IOException {
        if (registrationId == null) {
            throw new IOException("not registered");
        }
        registrationId = null;
    }

    public String getMessageType(Intent intent) {
        // The action is not checked here; the library answers null for intents other than the
        // receive action.
        String type = intent.getStringExtra("message_type");
        return type == null ? MESSAGE_TYPE_MESSAGE : type;
    }
}
