/*
 * ActionRetryPolicy calls execute for each attempt and onFailure when a failure is not retried.
 */
package com.netease.bugo.pointsdk.common.utils.retry;

public interface IRetryAction {

    void execute(ActionRetryPolicy retryPolicy);

    void onFailure(ActionRetryPolicy retryPolicy);
}
