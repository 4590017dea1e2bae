/*
 * Stand-in for eightbitlab.com.blurview.BlurView (the BlurView library, com.eightbitlab:blurview, which no registry
 * serves). Written from the app's callers (blur/BlurOverlayActivity): only the members they use. It keeps the
 * blurred source, algorithm, radius and auto-update flag; it does not blur, it shows its own (translucent) content.
 */
package eightbitlab.com.blurview;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A view meant to show a blurred copy of the content of another view group behind it.
 */
public class BlurView extends FrameLayout {
    private ViewGroup blurredRoot;
    private RenderScriptBlur blurAlgorithm;
    private float blurRadius;
    private boolean blurAutoUpdate;

    public BlurView(Context context) {
        super(context);
    }

    /**
     * Sets the view group whose content is blurred. Returns this view, so the blur settings can be chained.
     */
    public BlurView setupWith(ViewGroup rootView) {
        this.blurredRoot = rootView;
        return this;
    }

    public BlurView setBlurAlgorithm(RenderScriptBlur algorithm) {
        this.blurAlgorithm = algorithm;
        return this;
    }

    public BlurView setBlurRadius(float radius) {
        this.blurRadius = radius;
        return this;
    }

    /**
     * Whether the blur follows changes of the blurred content.
     */
    public BlurView setBlurAutoUpdate(boolean autoUpdate) {
        this.blurAutoUpdate = autoUpdate;
        return this;
    }
}
