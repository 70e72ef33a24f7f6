/*
 * Turns the outcome of each asynchronous HTTP call into status reporting and caller notification.
 * On success, the subclass's handleResult gets the first say, and unless it claims the result, the
 * status is dispatched and the request's callback gets only the exposed data. On error, the
 * failing API is resolved, device info is uploaded, headers are cleared and the status is
 * dispatched. The error then goes to the global handler, the type handler and the callback in
 * turn, stopping at the first handler that returns true.
 */
package com.netease.loginapi;

import android.content.Context;
import android.util.SparseArray;

import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPIBuilder;
import com.netease.loginapi.expose.URSErrorHandler;
import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.http.AsyncHttpComms;
import com.netease.loginapi.http.PretaskException;
import com.netease.loginapi.http.URSHttp;
import com.netease.loginapi.library.Exposed;
import com.netease.loginapi.util.CodeMerge;
import com.netease.loginapi.util.Commons;
import com.netease.urs.android.http.Header;
import com.netease.urs.android.http.HttpMessage;

public abstract class BaseApiCallback implements AsyncHttpComms.AsyncCommsCallback {
    /**
     * Maps an error type to the APIs whose errors skip both global handlers in onError and go
     * straight to the request's callback.
     */
    private static SparseArray<URSAPI[]> errorApisByType = new SparseArray<URSAPI[]>();

    /**
     * Uploads only when the response carries the local device-info header and the API is one of
     * the listed init, token, third-party auth or login calls. Every Throwable is swallowed, so a
     * failed upload never disturbs the callback flow.
     */
    private void uploadDeviceInfo(Context ctx, URSAPI api, HttpMessage resp, String id, String product, URSAPIBuilder request) {
        try {
            Header devInfo = resp.getFirstHeader(URSHttp.getLocalHeaderName("LH_DeviceInfo"));
            if (devInfo == null) return;
            switch (api) {
                case SDK_INIT:
                case CHECK_TOKEN:
                case CHECK_MOBILE_TOKEN:
                case AUTH_WX:
                case AUTH_QQ_UNIONID:
                case AUTH_QQ:
                case AUTH_SINA_WEIBO:
                case LOGIN:
                case MOBILE_LOGIN:
                case AUTH_ALIPAY:
                case AUTH_ALIPY_V2:
                    DeviceInfoUploader.INSTANCE.upload(ctx.getApplicationContext(), devInfo.getValue(), id, product,request);
                    break;
            }
        } catch (Throwable e) {
        }

    }

    /**
     * Splits the API code into high and low parts and skips reporting if either is zero. An
     * exception is reported with the low part as module, its error code, and its exposed error
     * response or else its message. An Exposed result sends getExposedData(true), and anything
     * else sends code 0 with no extra.
     */
    protected final void reportStatus(URSAPI key, Object result) {
        int module = CodeMerge.getHighCode(key.code);
        int event = CodeMerge.getLowCode(key.code);
        if (module == 0 || event == 0) return;
        Object extra = null;
        int code = 0;
        if (result instanceof URSException) {
            code = ((URSException) result).getCode();
            module = event;
            extra = ((URSException) result).getExposedErrorResponse() == null ? ((URSException) result).getMessage() : ((URSException) result).getExposedErrorResponse();
        } else if (result instanceof Exposed) {
            extra = ((Exposed) result).getExposedData(true);
        }
        AbstractURSSdk.dispatchMessage(module, code, key.code, extra);
    }

    @Override
    public void onSuccess(Object result, URSHttp.AsyncCommsBuilder commsBuilder, int id, Object tag) {
        URSAPI api = URSAPI.from(id);
        URSAPIBuilder request = commsBuilder.getURSAPIBuilder();
        // A true return from handleResult suppresses both the status report and the success
        // callback, but device info below is still uploaded.
        boolean defaultNotify = !handleResult(result, request, id, tag);
        if (defaultNotify) {
            reportStatus(api, result);
            if (request != null && request.getCallback() != null) {
                Object safeResult = null;
                if (result instanceof Exposed) {
                    // A result that is not Exposed reaches the callback as null, so callers see
                    // only the exposed view.
                    safeResult = ((Exposed) result).getExposedData(false);
                }
                request.getCallback().onSuccess(api, safeResult, request.getTag());
            }
        }

        if (result instanceof HttpMessage) {
            NEConfig config = request != null ? request.getConfig() : null;
            if (config != null) {
                uploadDeviceInfo(SdkInstance.getAppContext(), api, (HttpMessage) result, config.getId(), config.getProduct(), request);
            }
        }

    }

    @Override
    public void onError(URSException error, URSHttp.AsyncCommsBuilder commsBuilder, int id, Object tag) {
        URSAPI key;
        URSAPIBuilder request = commsBuilder.getURSAPIBuilder();
        //前置任务异常内置了异常API
        if (error instanceof PretaskException) {
            key = ((PretaskException) error).getAPI();
        } else {
            key = URSAPI.from(id);
        }
        NEConfig config = request != null ? request.getConfig() : null;
        if (config != null) {
            uploadDeviceInfo(SdkInstance.getAppContext(), key, error, config.getId(), config.getProduct(), request);
        }
        // Headers are cleared only after uploadDeviceInfo has read the device-info header, and
        // before the error goes to reporting, handlers and the callback.
        error.setHeaders(null);

        reportStatus(key, error);
        int type = error.getType();
        if (request != null) {
            Context context = SdkInstance.getAppContext();
            // errorInfo falls back from the exposed error response to the URS error info to the
            // exception itself, so handlers and the callback never get null.
            Object errorInfo = (error.getExposedErrorResponse() == null) ? error.getUrsErrorInfo() : error.getExposedErrorResponse();
            if (errorInfo == null) errorInfo = error;
            boolean interrupted = false;
            URSAPI[] apis = errorApisByType.get(type, null);
            String errorText = error.getMessage();
            // The handler under key 7 runs first for every error type. Each handler is skipped
            // when the request disallows interruption or when the API is listed for this type in
            // errorApisByType.
            URSErrorHandler globalErrorHandler = URSdk.getGlobalErrorHandler(7);
            if (globalErrorHandler != null && !request.isInterruptErrorDisallowed() && !Commons.inArray(key, apis)) {
                interrupted = globalErrorHandler.handle(context, key, type, error.getCode(), errorText, errorInfo);
            }


            if (!interrupted) {
                URSErrorHandler errorHandler = URSdk.getGlobalErrorHandler(type);
                if (errorHandler != null && !request.isInterruptErrorDisallowed() && !Commons.inArray(key, apis)) {
                    interrupted = errorHandler.handle(context, key, type, error.getCode(), errorText, errorInfo);
                }

                if (!interrupted && request.getCallback() != null) {
                    request.getCallback().onError(key, type, error.getCode(), errorText, errorInfo, request.getTag());
                }
            }
        }
    }

    /**
     * 返回true时不再上报状态，也不回调成功
     */
    public abstract boolean handleResult(Object result, URSAPIBuilder request, int id, Object tag);
   
}
