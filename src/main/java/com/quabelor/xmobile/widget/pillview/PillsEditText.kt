package com.quabelor.xmobile.widget.pillview

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextWatcher
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * A search field that shows the selected items as pills in front of the text being typed. Pills
 * are added by the owner; deleting into a pill removes it and reports its position. Changes of the
 * typed text are reported as search queries.
 */
class PillsEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    /**
     * What the owner of the field hears about.
     */
    interface PillViewCallbacks {
        fun onSearchTextChanged(query: String)
        fun onPillRemoved(pos: Int)
    }

    private val pills = mutableListOf<Pill.PillInfo>()
    private var callbacks: PillViewCallbacks? = null
    private var rebuilding = false
    private var lastQuery = ""

    private val pillBackgroundColor = Color.argb(0x33, 0x00, 0x00, 0x00)

    init {
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) {
                if (!rebuilding) {
                    onEdited(s)
                }
            }
        })
    }

    fun setPillViewCallbacks(callbacks: PillViewCallbacks?) {
        this.callbacks = callbacks
    }

    fun addPill(pill: Pill.PillInfo) {
        pills.add(pill)
        rebuild("")
    }

    /**
     * Replaces the pills shown with the given ones.
     */
    fun addPills(newPills: List<Pill.PillInfo>) {
        pills.clear()
        pills.addAll(newPills)
        rebuild(getSearchQuery())
    }

    fun clearPills() {
        pills.clear()
        rebuild(getSearchQuery())
    }

    /**
     * The text typed after the pills, trimmed.
     */
    fun getSearchQuery(): String {
        val editable = text ?: return ""
        return editable.subSequence(pillsEnd(editable), editable.length).toString().trim()
    }

    private fun pillsEnd(text: Spanned): Int =
        text.getSpans(0, text.length, Pill::class.java).maxOfOrNull { text.getSpanEnd(it) } ?: 0

    private fun onEdited(editable: Editable) {
        // A pill whose text was cut into, or that is gone, is removed as a whole.
        val intact = editable.getSpans(0, editable.length, Pill::class.java)
            .filter { span ->
                val start = editable.getSpanStart(span)
                val end = editable.getSpanEnd(span)
                start >= 0 && editable.subSequence(start, end).toString() == pillText(span.info)
            }
            .map { it.info }
            .toSet()
        val removed = pills.indices.filter { pills[it] !in intact }
        if (removed.isNotEmpty()) {
            val query = getSearchQuery()
            // Highest position first, so each reported position is valid in the owner's list.
            for (position in removed.sortedDescending()) {
                pills.removeAt(position)
                callbacks?.onPillRemoved(position)
            }
            rebuild(query)
            return
        }
        val query = getSearchQuery()
        if (query != lastQuery) {
            lastQuery = query
            callbacks?.onSearchTextChanged(query)
        }
    }

    private fun pillText(pill: Pill.PillInfo) = pill.text + " "

    private fun rebuild(query: String) {
        rebuilding = true
        val builder = SpannableStringBuilder()
        for (pill in pills) {
            val start = builder.length
            builder.append(pillText(pill))
            builder.setSpan(Pill(pill, pillBackgroundColor, currentTextColor), start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        builder.append(query)
        setText(builder)
        setSelection(builder.length)
        rebuilding = false
        if (query != lastQuery) {
            lastQuery = query
            callbacks?.onSearchTextChanged(query)
        }
    }
}
