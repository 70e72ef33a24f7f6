// Stand-in for the carrier one-pass login SDK (the maker's, not here): the answer of a one-pass call.
package com.netease.urs.android.sfl.callback;

public interface Callback<T> {
    void onSuccess(T result);

    void onError(int code, String message);
}
