package com.quabelor.xmobile.widget.pillview

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.style.ReplacementSpan
import kotlin.math.roundToInt

/**
 * Draws one selected item of a PillsEditText as a rounded "pill" in place of its text.
 */
class Pill(val info: PillInfo, private val backgroundColor: Int, private val textColor: Int) : ReplacementSpan() {

    /**
     * One pill: the id of the item it stands for and the text shown in it.
     */
    data class PillInfo(val id: String, val text: String)

    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        if (fm != null) {
            paint.getFontMetricsInt(fm)
        }
        return (paint.measureText(info.text) + 2 * padding(paint)).roundToInt() + margin(paint)
    }

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        val textWidth = paint.measureText(info.text)
        val padding = padding(paint)
        val rect = RectF(x, top.toFloat(), x + textWidth + 2 * padding, bottom.toFloat())
        val originalColor = paint.color
        paint.color = backgroundColor
        val radius = (bottom - top) / 2f
        canvas.drawRoundRect(rect, radius, radius, paint)
        paint.color = textColor
        canvas.drawText(info.text, x + padding, y.toFloat(), paint)
        paint.color = originalColor
    }

    private fun padding(paint: Paint) = paint.textSize / 2

    private fun margin(paint: Paint) = (paint.textSize / 4).roundToInt()
}
