// Stand-in for the Weibo share SDK (not served as a jar): the Weibo app's answer, read from the Intent it sends back.
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
    public int errCode;
    public String errMsg;
    public String transaction;
}
