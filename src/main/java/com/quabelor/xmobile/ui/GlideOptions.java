package com.quabelor.xmobile.ui;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * Request options whose overrides return this type.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {

    /**
     * This override returns this, not the value from super, so the caller gets back the object it
     * called on.
     */
    @Override
    public BaseRequestOptions F() {
        super.F();
        return this;
    }

    /**
     * The overrides below cast the superclass result to GlideOptions; if that result is of any
     * other class, the cast throws ClassCastException.
     */
    @Override
    public BaseRequestOptions G() {
        return (GlideOptions) super.G();
    }

    @Override
    public BaseRequestOptions H() {
        return (GlideOptions) super.H();
    }

    @Override
    public BaseRequestOptions I() {
        return (GlideOptions) super.I();
    }

    @Override
    public BaseRequestOptions K(int overrideWidth, int overrideHeight) {
        return (GlideOptions) super.K(overrideWidth, overrideHeight);
    }

    @Override
    public BaseRequestOptions L(int resourceId) {
        return (GlideOptions) super.L(resourceId);
    }

    @Override
    public BaseRequestOptions M(Priority priority) {
        return (GlideOptions) super.M(priority);
    }

    @Override
    public BaseRequestOptions O(Option option, Object value) {
        return (GlideOptions) super.O(option, value);
    }

    @Override
    public BaseRequestOptions P(Key signature) {
        return (GlideOptions) super.P(signature);
    }

    @Override
    public BaseRequestOptions Q(boolean skipMemoryCache) {
        return (GlideOptions) super.Q(skipMemoryCache);
    }

    @Override
    public BaseRequestOptions R(Transformation transformation) {
        return (GlideOptions) super.R(transformation);
    }

    @Override
    public BaseRequestOptions U(boolean flag) {
        return (GlideOptions) super.U(flag);
    }

    /**
     * The declared return type is GlideOptions, so callers can chain calls without casting.
     */
    @Override
    public GlideOptions a(BaseRequestOptions<?> requestOptions) {
        return (GlideOptions) super.a(requestOptions);
    }

    @Override
    public BaseRequestOptions b() {
        return (GlideOptions) super.b();
    }

    @Override
    public BaseRequestOptions c_3() {
        return (GlideOptions) super.c_3();
    }

    /**
     * This goes through c_3 rather than Object.clone; c_3 declares no CloneNotSupportedException,
     * so this body never throws it.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return (GlideOptions) super.c_3();
    }

    @Override
    public BaseRequestOptions d(Class resourceClass) {
        return (GlideOptions) super.d(resourceClass);
    }

    @Override
    public BaseRequestOptions e(DiskCacheStrategy strategy) {
        return (GlideOptions) super.e(strategy);
    }

    @Override
    public BaseRequestOptions f(DownsampleStrategy strategy) {
        return (GlideOptions) super.f(strategy);
    }
}
