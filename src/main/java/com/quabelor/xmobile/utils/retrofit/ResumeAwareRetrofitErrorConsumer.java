/*
 * Error consumer that applies the HTTP-versus-other dispatch of RetrofitErrorConsumer only while
 * isUiResumed, defined by subclasses, returns true.
 */
package com.quabelor.xmobile.utils.retrofit;

import com.quabelor.xmobile.XLog;

import retrofit2.HttpException;

public abstract class ResumeAwareRetrofitErrorConsumer extends RetrofitErrorConsumer {
    public ResumeAwareRetrofitErrorConsumer() {
        super();

    }

    public ResumeAwareRetrofitErrorConsumer(Integer... handledCodes) {
        super(handledCodes);
    }

    public abstract boolean isUiResumed();

    @Override
    public void accept(Throwable throwable) throws Exception {
        if (isUiResumed()) {
            if (throwable instanceof HttpException) {
                HttpException httpException = (HttpException) throwable;
                handleHttpException(httpException);
            } else {
                onOtherError(throwable);
            }
        } else {
            // When the UI is not resumed the throwable is only logged as a warning and dropped;
            // neither handleHttpException nor onOtherError runs.
            XLog.logWarning(this.getClass().getSimpleName(), "Not handling Retrofit error as UI is not resumed: " + throwable);
        }
    }
}
