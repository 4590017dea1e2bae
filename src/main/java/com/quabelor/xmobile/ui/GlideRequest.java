package com.quabelor.xmobile.ui;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

/**
 * Request builder whose overrides return this type.
 * @param <TranscodeType>
 */
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    /**
     * Package-private, so only code in com.quabelor.xmobile.ui can construct one; GlideRequests.i
     * creates these.
     */
    GlideRequest(
            Glide glide,
            RequestManager requestManager,
            Class<TranscodeType> transcodeClass,
            Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Returns this instead of the superclass result so that chained calls keep the GlideRequest
     * type; c0 and d0 below do the same.
     */
    @Override
    public RequestBuilder V(RequestListener requestListener) {
        super.V(requestListener);
        return this;
    }

    @Override
    public RequestBuilder W_2(BaseRequestOptions value) {
        return (GlideRequest) super.W_2(value);
    }

    /**
     * The covariant return type lets clone and callers get a GlideRequest<TranscodeType> without
     * casting.
     */
    @Override
    public GlideRequest<TranscodeType> c_3() {
        return (GlideRequest<TranscodeType>) super.c_3();
    }

    @Override
    public RequestBuilder c0(Object object) {
        super.c0(object);
        return this;
    }

    @Override
    public RequestBuilder d0(String string) {
        super.d0(string);
        return this;
    }

    /**
     * Delegates to c_3, so cloning returns the same copy c_3 does and keeps the GlideRequest type.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return c_3();
    }

    /**
     * Unlike the overrides below, this one keeps the generic parameter in its return type.
     */
    @Override
    public GlideRequest<TranscodeType> L(int resourceId) {
        return (GlideRequest<TranscodeType>) super.L(resourceId);
    }

    /**
     * These casts to raw GlideRequest need the superclass to return an instance of this class; any
     * other class throws ClassCastException.
     */
    @Override
    public BaseRequestOptions G() {
        return (GlideRequest) super.G();
    }

    @Override
    public BaseRequestOptions H() {
        return (GlideRequest) super.H();
    }

    @Override
    public BaseRequestOptions I() {
        return (GlideRequest) super.I();
    }

    @Override
    public BaseRequestOptions K(int overrideWidth, int overrideHeight) {
        return (GlideRequest) super.K(overrideWidth, overrideHeight);
    }

    @Override
    public BaseRequestOptions M(Priority priority) {
        return (GlideRequest) super.M(priority);
    }

    @Override
    public BaseRequestOptions O(Option option, Object y) {
        return (GlideRequest) super.O(option, y);
    }

    @Override
    public BaseRequestOptions P(Key signature) {
        return (GlideRequest) super.P(signature);
    }

    @Override
    public BaseRequestOptions Q(boolean skipMemoryCache) {
        return (GlideRequest) super.Q(skipMemoryCache);
    }

    @Override
    public BaseRequestOptions R(Transformation transformation) {
        return (GlideRequest) super.R(transformation);
    }

    @Override
    public BaseRequestOptions U(boolean isTransformationRequired) {
        return (GlideRequest) super.U(isTransformationRequired);
    }

    @Override
    public BaseRequestOptions a(BaseRequestOptions requestOptions) {
        return (GlideRequest) super.W_2(requestOptions);
    }

    @Override
    public BaseRequestOptions d(Class resourceClass) {
        return (GlideRequest) super.d(resourceClass);
    }

    @Override
    public BaseRequestOptions e(DiskCacheStrategy strategy) {
        return (GlideRequest) super.e(strategy);
    }

    @Override
    public BaseRequestOptions f(DownsampleStrategy strategy) {
        return (GlideRequest) super.f(strategy);
    }
}
