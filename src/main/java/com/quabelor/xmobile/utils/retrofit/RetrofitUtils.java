/*
 * Static helpers for Retrofit results: one turns a Single into a source that never errors, the
 * other reads an error response body into an XRestError.
 */
package com.quabelor.xmobile.utils.retrofit;

import com.google.common.base.Optional;
import com.quabelor.xmobile.XLog;
import com.quabelor.xmobile.model.XRestError;

import io.reactivex.Single;
import io.reactivex.SingleSource;

import java.io.IOException;
import java.lang.annotation.Annotation;

import retrofit2.Converter;
import retrofit2.Response;

public class RetrofitUtils {
    public static <T> SingleSource<Optional<T>> toOptionalSource(Single<T> single) {
        // Success becomes Optional.of(value) and any error becomes absent, so the error itself is
        // not passed on.
        return single.compose(s -> s.map(Optional::of))
                .onErrorReturnItem(Optional.<T> absent());
    }

    public static XRestError parseRestError(Response<?> response) {
        Converter converter =
                ConverterFactory.createJsonConverterFactory()
                .responseBodyConverter(XRestError.class, new Annotation[0], null);
        try {
            return (XRestError) converter.convert(response.errorBody());
        } catch (IOException e) {
            XLog.logErrorThrowable("RetrofitUtils", "Unable to parse exception", e);
            // If conversion throws IOException, an empty XRestError is returned rather than null.
            return new XRestError();
        }
    }
}
