/*
 * A ScrollView that caps its measured height at a pixel limit read from XML, falling back to a
 * dimension resource when the attribute is not set.
 */
package com.quabelor.xmobile.widget

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.View
import android.widget.ScrollView
import com.quabelor.xmobile.R

class MaxHeightScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?
) : ScrollView(context, attrs, 0) {

    /**
     * Set in init; whenever it holds a value, onMeasure replaces the height spec with an AT_MOST
     * bound.
     */
    private var maxHeight: Int? = null

    init {
        val typedArray: TypedArray = context.theme
            .obtainStyledAttributes(attrs, R.styleable.attrIdsSingle, 0, 0)
        try {
            // Index 0 of attrIdsSingle, converted to whole pixels.
            maxHeight = typedArray.getDimensionPixelSize(
                0,
                typedArray.resources.getDimensionPixelSize(R.dimen.maxheight_scrollview_default_maxheight)
            )
            invalidate()
            requestLayout()
        } finally {
            typedArray.recycle()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val measureSpec = maxHeight?.let {
            // The parent's height spec is replaced, keeping a smaller AT_MOST bound: a parent offering
            // EXACTLY 800px with maxHeight 300px measures at most 300px.
            val bound = if (View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.AT_MOST) {
                minOf(it, View.MeasureSpec.getSize(heightMeasureSpec))
            } else it
            // An UNSPECIFIED parent spec also becomes AT_MOST maxHeight, so the height is still
            // capped.
            View.MeasureSpec.makeMeasureSpec(bound, View.MeasureSpec.AT_MOST)
        } ?: heightMeasureSpec

        super.onMeasure(widthMeasureSpec, measureSpec)
    }
}
