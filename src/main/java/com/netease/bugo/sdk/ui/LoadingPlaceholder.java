/*
 * A BridgeListener that does no UI work. It only records whether close and closeLoading have been
 * called, as flags that never reset and are read through isClosed and isLoadingClosed; getStatus
 * always reports 0.
 */
package com.netease.bugo.sdk.ui;

public class LoadingPlaceholder implements BridgeListener {
    private boolean closed = false;
    private boolean loadingClosed = false;

    @Override
    public void goBack() {
    }

    @Override
    public void close() {
        closed = true;
    }

    @Override
    public void closeLoading() {
        loadingClosed = true;
    }

    @Override
    public void showLoading(String text) {

    }

    public boolean isClosed() {
        return closed;
    }

    public boolean isLoadingClosed() {
        return loadingClosed;
    }

    @Override
    public void sendEvent(String event, String data) {

    }

    @Override
    public int getStatus() {
        return 0;
    }
}
