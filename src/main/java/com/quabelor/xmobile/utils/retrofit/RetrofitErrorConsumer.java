/*
 * Rx error consumer that splits failures into HTTP errors and everything else, and sends HTTP
 * errors to one overridable hook per status code. Which codes reach a specific hook is fixed at
 * construction by the handledCodes list; other HTTP codes and every non-HTTP throwable go to
 * onOtherError. Each hook only logs by default, so subclasses override the ones they need.
 */
package com.quabelor.xmobile.utils.retrofit;

import com.google.common.collect.ImmutableList;
import com.quabelor.xmobile.XLog;

import io.reactivex.functions.Consumer;

import java.util.List;

import retrofit2.HttpException;

public class RetrofitErrorConsumer implements Consumer<Throwable> {

    /**
     * Lists exactly the eight codes the switch below has cases for; passing it to the varargs
     * constructor enables every specific hook.
     */
    public static final Integer[] defaultHandledCodes = new Integer[]{401, 403, 500, 408, 404, 503, 400, 409};
    /**
     * Immutable whitelist of codes eligible for a specific hook; the no-argument constructor
     * leaves it empty, which sends every HTTP error to onOtherError.
     */
    private final List<Integer> handledCodes;

    public RetrofitErrorConsumer() {
        this.handledCodes = ImmutableList.of();
    }

    public RetrofitErrorConsumer(Integer... handledCodes) {
        // Only membership is checked later, so duplicate codes are harmless; a null element makes
        // ImmutableList.copyOf throw.
        this.handledCodes = ImmutableList.copyOf(handledCodes);
    }

    @Override
    public void accept(Throwable throwable) throws Exception {
        if (throwable instanceof HttpException) {
            HttpException httpException = (HttpException) throwable;
            handleHttpException(httpException);
        }
        else {
            onOtherError(throwable);
        }
    }

    protected void onOtherError(Throwable throwable) throws Exception {
        // Logs under the RetrofitErrorConsumer name even in subclasses, since the tag comes from
        // the class literal.
        XLog.logErrorThrowable(RetrofitErrorConsumer.class.getSimpleName(), "HTTP Failure:", throwable);
    }

    protected void handleHttpException(HttpException httpException) throws Exception {
        // A code needs both a whitelist entry and a case below: with the default list 404 reaches
        // onNotFound, while 404 with an empty list, or 502 not whitelisted, skips the switch and
        // goes to onOtherError.
        if (handledCodes.contains(httpException.code())) {
            switch (httpException.code()) {
                case 400:
                    onBadRequest(httpException);
                    break;
                case 401:
                    onUnauthorized(httpException);
                    break;
                case 403:
                    onForbidden(httpException);
                    break;
                case 404:
                    onNotFound(httpException);
                    break;
                case 408:
                    onTimeout(httpException);
                    break;
                case 409:
                    onConflict(httpException);
                    break;
                case 500:
                    onInternalError(httpException);
                    break;
                case 503:
                    onUnavailable(httpException);
                    break;
                // Reached only when a caller whitelisted a code with no case, such as 502; it logs
                // a warning and then falls back to onOtherError.
                default:
                    XLog.logWarningThrowable(this.getClass().getSimpleName(), "Unhandleable HTTP code: " + httpException.code() + ". Sending to default failure handler:", httpException);
                    onOtherError(httpException);
                    break;

            }
        } else {
            onOtherError(httpException);
        }
    }

    protected void onUnauthorized(HttpException httpException) throws Exception {
        XLog.logWarningThrowable(RetrofitErrorConsumer.class.getSimpleName(), "HTTP Unauthorized:", httpException);
    }

    protected void onBadRequest(HttpException httpException) throws Exception {
        XLog.logWarningThrowable(RetrofitErrorConsumer.class.getSimpleName(), "HTTP Bad Request:", httpException);
    }

    protected void onUnavailable(HttpException httpException) throws Exception {
        XLog.logWarningThrowable(RetrofitErrorConsumer.class.getSimpleName(), "HTTP Unavailable:", httpException);
    }

    protected void onConflict(HttpException httpException) throws Exception {
        XLog.logWarningThrowable(RetrofitErrorConsumer.class.getSimpleName(), "HTTP Conflict:", httpException);
    }

    protected void onNotFound(HttpException httpException) throws Exception {
        XLog.logWarningThrowable(RetrofitErrorConsumer.class.getSimpleName(), "HTTP Not Found:", httpException);
    }

    protected void onInternalError(HttpException httpException) throws Exception {
        XLog.logWarningThrowable(RetrofitErrorConsumer.class.getSimpleName(), "HTTP Internal Error:", httpException);
    }

    protected void onForbidden(HttpException httpException) throws Exception {
        XLog.logWarningThrowable(RetrofitErrorConsumer.class.getSimpleName(), "HTTP Forbidden:", httpException);
    }

    protected void onTimeout(HttpException httpException) throws Exception {
        XLog.logWarningThrowable(RetrofitErrorConsumer.class.getSimpleName(), "HTTP Client Timeout:", httpException);
    }

}
