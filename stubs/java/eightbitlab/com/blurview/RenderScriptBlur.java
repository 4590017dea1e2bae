/*
 * Stand-in for eightbitlab.com.blurview.RenderScriptBlur (the BlurView library, com.eightbitlab:blurview, which no
 * registry serves). Written from the app's callers (blur/BlurOverlayActivity): only the constructor they use.
 */
package eightbitlab.com.blurview;

import android.content.Context;

/**
 * The blur algorithm handed to {@link BlurView#setBlurAlgorithm}.
 */
public class RenderScriptBlur {
    private final Context context;

    public RenderScriptBlur(Context context) {
        this.context = context;
    }
}
