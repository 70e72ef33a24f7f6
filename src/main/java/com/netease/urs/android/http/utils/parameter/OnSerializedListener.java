/*
 * Whatever list it returns is used in place of the one passed in, so it may add, drop or reorder
 * pairs.
 */
package com.netease.urs.android.http.utils.parameter;

import com.netease.urs.android.http.NameValuePair;

import java.util.List;

/**
 * 请求参数序列化之后的回调，返回最终发送的参数
 */
public interface OnSerializedListener {
    List<NameValuePair> onSerialized(List<NameValuePair> pairs);
}
