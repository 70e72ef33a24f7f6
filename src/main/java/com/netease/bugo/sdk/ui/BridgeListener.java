/*
 * Operations a view offers so it can be driven from outside: going back, closing, showing or
 * hiding loading, receiving events and reporting an integer status.
 */
package com.netease.bugo.sdk.ui;

public interface BridgeListener {
    void goBack();

    void close();

    void closeLoading();

    void showLoading(String text);

    void sendEvent(String event, String data);

    int getStatus();
}
