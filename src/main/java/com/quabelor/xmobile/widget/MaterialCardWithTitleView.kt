/*
 * A compound view that inflates a card layout holding a title, a text and an optional left icon.
 * Its XML attributes are read once in init by index from one styled array, with dimension
 * resources as fallbacks, and are applied straight to the inflated children. Child views written
 * inside this view in XML are moved into the card in onFinishInflate, which hides the title and
 * text block.
 */
package com.quabelor.xmobile.widget

import android.content.Context
import android.content.res.TypedArray
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import com.google.android.material.card.MaterialCardView
import com.quabelor.xmobile.R

class MaterialCardWithTitleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?
) : LinearLayout(context, attrs, 0) {

    /**
     * Children of the inflated layout, looked up once in init; every later method assumes they are
     * set.
     */
    private lateinit var textLayout: LinearLayout
    private lateinit var cardView: MaterialCardView
    private lateinit var titleView: TextView
    private lateinit var textView: TextView
    private lateinit var iconLeft: ImageView

    init {
        val inflatedView: View = inflate(context, R.layout.material_card_with_title_view, this)
        textLayout = inflatedView.findViewById(R.id.text_layout)!!
        cardView = inflatedView.findViewById(R.id.content_card_view)!!
        titleView = inflatedView.findViewById(R.id.card_title)!!
        textView = inflatedView.findViewById(R.id.card_text)!!
        iconLeft = inflatedView.findViewById(R.id.card_icon_left)!!
        // The icon starts hidden and is shown only when an icon attribute resolves to a drawable.
        iconLeft.visibility = View.GONE

        // The numbers passed to the getters below are positions within attrIdsPrimary, not
        // attribute ids.
        val typedArray: TypedArray = context.theme.obtainStyledAttributes(
            attrs, R.styleable.attrIdsPrimary, 0, 0
        )
        // The finally block recycles the array even when a resource lookup throws.
        try {
            // titleText
            titleView.text = typedArray.getString(7)
            invalidate()
            requestLayout()

            // text
            textView.text = typedArray.getString(4)
            invalidate()
            requestLayout()

            // textTopPadding
            typedArray.getDimensionPixelSize(
                6,
                typedArray.resources
                    .getDimensionPixelSize(R.dimen.material_card_with_title_text_default_top_padding)
            )?.run {
                // Only the top padding changes; the bottom-padding step below reads paddingTop
                // back, so both values survive.
                textView.setPadding(
                    textView.paddingLeft, this,
                    textView.paddingRight, textView.paddingBottom
                )
                invalidate()
                requestLayout()
            }

            // textBottomPadding
            typedArray.getDimensionPixelSize(
                5,
                typedArray.resources
                    .getDimensionPixelSize(R.dimen.material_card_with_title_text_default_bottom_padding)
            )?.run {
                textView.setPadding(
                    textView.paddingLeft, textView.paddingTop,
                    textView.paddingRight, this
                )
                invalidate()
                requestLayout()
            }

            // iconLeft
            typedArray.getResourceId(2, 0).let {
                // A resource id of 0 means the attribute is absent, so the icon stays hidden.
                if (it != 0) {
                    val drawable = typedArray.resources.getDrawable(it, context.theme)
                    iconLeft.setImageDrawable(drawable)
                    iconLeft.visibility = if (drawable != null) View.VISIBLE else View.GONE
                    invalidate()
                    requestLayout()
                }
            }

            // iconLeftTint
            typedArray.getColor(
                3, typedArray.resources
                    .getColor(android.R.color.transparent, context.theme)
            ).let {
                // A color value of 0, which is also what the transparent default resolves to,
                // counts as no tint, so the filter is cleared rather than set.
                if (it != 0) it else null
            }?.run {
                // SRC_IN keeps the icon's alpha shape and paints it entirely in the tint color.
                iconLeft.setColorFilter(this, PorterDuff.Mode.SRC_IN)
            } ?: iconLeft.clearColorFilter()
            invalidate()
            requestLayout()

            // titleStartPadding
            typedArray.getDimensionPixelSize(
                9,
                typedArray.resources
                    .getDimensionPixelSize(R.dimen.material_card_with_title_title_default_start_padding)
            )?.run {
                // Only the left padding is replaced; top, right and bottom keep their current
                // values.
                titleView.setPadding(
                    this, titleView.paddingTop,
                    titleView.paddingRight, titleView.paddingBottom
                )
                invalidate()
                requestLayout()
            }

            // titleBottomPadding
            typedArray.getDimensionPixelSize(
                8,
                typedArray.resources
                    .getDimensionPixelSize(R.dimen.material_card_with_title_title_default_bottom_padding)
            )?.run {
                titleView.setPadding(
                    titleView.paddingLeft, titleView.paddingTop,
                    titleView.paddingRight, this
                )
                invalidate()
                requestLayout()
            }

            // cornerRadius
            typedArray.getDimensionPixelSize(
                0,
                typedArray.resources
                    .getDimensionPixelSize(R.dimen.material_card_corner_radius)
            )?.run {
                // Radius and elevation are read as whole pixels and converted to float for the
                // card.
                cardView.radius = this.toFloat()
                invalidate()
                requestLayout()
            }

            // cardElevation
            typedArray.getDimensionPixelSize(
                1,
                typedArray.resources
                    .getDimensionPixelSize(R.dimen.material_card_elevation)
            )?.run {
                cardView.cardElevation = this.toFloat()
                invalidate()
                requestLayout()
            }
        } finally {
            typedArray.recycle()
        }
    }

    /**
     * Replaces the title taken from XML; a null title shows empty text.
     */
    fun setTitle(title : String?) {
        titleView.text = title
        invalidate()
        requestLayout()
    }

    /**
     * Moves the child views declared in XML into the content card and hides the text layout.
     */
    override fun onFinishInflate() {
        // The list is collected first because detaching while iterating the live children sequence
        // would shift indices and skip views; the child with id main_content_frame stays in place.
        val inflatedContent = children
            .filter { it.id != R.id.main_content_frame }
            .toList()

        if (inflatedContent.isNotEmpty()) {
            // When custom content is present, the built-in title and text block is hidden.
            textLayout.visibility = View.GONE
            inflatedContent.forEach { detachViewFromParent(it) }

            // The card is found by id from the root view rather than through the cardView field.
            val contentCardView = rootView.findViewById<MaterialCardView>(R.id.content_card_view)!!
            inflatedContent.forEach { contentCardView.addView(it) }
        }
        // The base call comes after the move, so it sees the rearranged hierarchy.
        super.onFinishInflate()
    }
}
