package com.quabelor.xmobile.utils.retrofit;

import android.content.Context;

import com.quabelor.xmobile.network.QuabeLorOKHttpFactory;
import com.quabelor.xmobile.sharedpreferences.model.Account;
import com.quabelor.xmobile.ui.resource.ResourcePath;

import io.reactivex.schedulers.Schedulers;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class RetrofitFactory {

    @Deprecated
    public RetrofitFactory() {
        super();
    }

    /**
     * Creates an API proxy whose base URL is the account host followed by the {@link ResourcePath}.
     *
     * @param context
     * @param account
     * @param resourcePath path appended to the account host
     * @param serviceClass the resource to connect
     * @param <T>          type of the resource class
     * @return API proxy instance.
     */
    public <T> T createRetrofit(Context context, Account account, ResourcePath resourcePath, Class<T> serviceClass) {
        // The client is obtained from QuabeLorOKHttpFactory on every call, not taken from
        // OkHttpProvider.
        OkHttpClient okHttpClient = QuabeLorOKHttpFactory.createHttpClient(context, account, true);
        // Retrofit requires the base URL to end in "/", so host plus path must form one. Converter
        // factories are tried in the order added, so the primary converter wins over JSON whenever
        // it accepts a type.
        return new Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(account.getHost().trim() + resourcePath.getPath())
                .addConverterFactory(ConverterFactory.createPrimaryConverterFactory())
                .addConverterFactory(ConverterFactory.createJsonConverterFactory())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .build()
                .create(serviceClass);
    }

    /**
     * The same as {@link #createRetrofit(Context, Account, ResourcePath, Class)}.
     */
    public <T> T call(Context context, Account account, ResourcePath resourcePath, Class<T> serviceClass) {
        return createRetrofit(context, account, resourcePath, serviceClass);
    }
}
