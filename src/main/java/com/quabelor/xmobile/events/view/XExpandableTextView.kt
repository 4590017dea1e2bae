/*
 * Shows collapsible text that controls one sibling Button in the same parent: tapping the button
 * toggles the text, and its label names the action the next tap will perform. The button is looked
 * up once when the view is attached. After that, expand and collapse update the label before
 * delegating to the parent class. Text changes and every draw recompute whether the button is
 * needed, and it is hidden only while the collapsed text has no ellipsized line.
 */
package com.quabelor.xmobile.events.view

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.core.view.children
import at.blogc.android.views.ExpandableTextView
import com.quabelor.xmobile.R

class XExpandableTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) :
    ExpandableTextView(context, attrs, 0) {

    private var toggleButton: Button? = null

    companion object {
        /**
         * Toggles only when the requested state differs from isExpanded, so calling it again with
         * the current state does nothing.
         */
        @JvmStatic
        fun setExpandedState(view: XExpandableTextView, expanded: Boolean) {
            if (expanded != view.isExpanded) {
                view.toggle()
            }
        }
    }

    private fun updateButtonVisibility() {
        // Nothing is updated until onAttachedToWindow has found the button.
        if (toggleButton == null) {
            return
        }

        // While collapsed, the button is shown only if some line has ellipsized characters,
        // meaning part of the text is cut off.
        val showButton = if (isExpanded) {
            // view is expanded, we always show the button if we are in the expanded state
            true
        } else {
            val layout = layout
            // In a shortly laid out view the layout property might be uninitiated
            if (layout == null) {
                true
            } else {
                (0 until layout.lineCount).any { layout.getEllipsisCount(it) > 0 }
            }
        }

        toggleButton!!.visibility = if (showButton) View.VISIBLE else View.GONE
    }

    override fun dispatchDraw(canvas: Canvas) {
        // Runs before each draw because the layout, which decides whether text is truncated, can
        // change after text or size changes.
        updateButtonVisibility()
        super.dispatchDraw(canvas)
    }

    override fun collapse(): Boolean {
        // The label switches to the expand action before the collapse is delegated.
        toggleButton?.setText(R.string.expand)
        return super.collapse()
    }

    override fun expand(): Boolean {
        toggleButton?.setText(R.string.collapse)
        return super.expand()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // On a later attach, the button found the first time is kept.
        if (toggleButton != null) {
            return
        }

        (parent as ViewGroup).let {
            // The parent cast throws ClassCastException if the parent is not a ViewGroup, and any
            // Button subclass among the siblings counts toward the total.
            val buttons = it.children
                .filter { view -> view is Button }
                .map { button -> button as Button }
                .toList()

            // For example, two sibling buttons fail with "Found 2", and none fail with "Found 0".
            if (buttons.size != 1) {
                throw IllegalStateException(
                    String.format("Must have exactly one sibling view that is a button.  Found %d", buttons.size)
                )
            }

            toggleButton = buttons.first()

            toggleButton!!.setOnClickListener { toggle() }
            // The label shows what a tap will do: collapse when expanded, expand otherwise.
            toggleButton!!.setText(if (isExpanded) R.string.collapse else R.string.expand)
        }
    }

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        updateButtonVisibility()
    }
}
