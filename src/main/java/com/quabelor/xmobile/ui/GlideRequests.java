package com.quabelor.xmobile.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

/**
 * A RequestManager whose builders are GlideRequest instances, so option calls chain with this
 * package's types.
 */
public class GlideRequests extends RequestManager {

    public GlideRequests(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public RequestBuilder j() {
        return (GlideRequest) super.j();
    }

    /**
     * k goes through i with Drawable.class, so it gets the same GlideRequest construction as any
     * other resource class.
     */
    @Override
    public RequestBuilder k() {
        return (GlideRequest) i(Drawable.class);
    }

    /**
     * Every call creates a new GlideRequest, passing this manager and the inherited a and b.
     */
    @Override
    public <ResourceType> GlideRequest<ResourceType> i(Class<ResourceType> resourceClass) {
        return new GlideRequest<>(a, this, resourceClass, b);
    }

    // Wraps plain options so that the stored options are always GlideOptions
    @Override
    protected void o(RequestOptions toSet) {
        if (toSet instanceof GlideOptions) {
            super.o(toSet);
        } else {
            // A plain RequestOptions is passed to a on a new GlideOptions, and that new object,
            // not toSet, reaches super.o.
            super.o(new GlideOptions().a(toSet));
        }
    }
}
