/*
 * Retrofit callback that drops the Call argument and sends HTTP 401 responses to
 * onResponseUnauthorized instead of onResponse; the Retrofit-facing methods are final, so
 * subclasses implement only the three abstract ones.
 */
package com.quabelor.xmobile.utils.retrofit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class XmCallback<T> implements Callback<T> {

    @Override
    public final void onFailure(Call<T> call, Throwable t) {
        onFailure(t);
    }

    public abstract void onFailure(Throwable t);

    @Override
    public final void onResponse(Call<T> call, Response<T> response) {
        if (response.code() == 401) {
            onResponseUnauthorized(response);
        }
        else {
            onResponse(response);
        }
    }

    public abstract void onResponse(Response<T> response);

    public abstract void onResponseUnauthorized(Response<T> response);
}
