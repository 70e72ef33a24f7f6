// Stand-in for the Weibo share SDK (not served as a jar): receives the Weibo app's answer.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {
    interface Response {
        void onResponse(BaseResponse response);
    }
}
