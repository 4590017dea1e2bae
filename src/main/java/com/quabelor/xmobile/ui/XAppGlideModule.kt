package com.quabelor.xmobile.ui

import android.content.Context
import android.graphics.drawable.PictureDrawable
import ch.altetor.glide.svg.SvgDecoder
import ch.altetor.glide.svg.SvgDrawableTranscoder
import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.load.ResourceDecoder
import com.bumptech.glide.module.AppGlideModule
import com.caverock.androidsvg.SVG
import java.io.InputStream

/**
 * The app's Glide module. Glide's generated API for it (GlideRequests, GlideRequest, GlideOptions)
 * lives in this package; it registers the SVG decoding used for collaboration icons.
 */
@GlideModule
class XAppGlideModule : AppGlideModule() {

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        @Suppress("UNCHECKED_CAST")
        registry.register(SVG::class.java, PictureDrawable::class.java, SvgDrawableTranscoder())
            .append(InputStream::class.java, SVG::class.java, SvgDecoder() as ResourceDecoder<InputStream, SVG>)
    }

    /** No library modules are declared in manifests. */
    override fun isManifestParsingEnabled(): Boolean = false
}
