/*
 * Groups stateless static helpers, exposed to Java through @JvmStatic: precondition and null
 * checks, theme attribute lookups, month arithmetic, layout inflation, manufacturer detection,
 * alpha-scaled color compositing, animator padding, ASCII case conversion and tint filters. The
 * theme helpers d, o, p and e all go through n, which resolves an attribute against the context's
 * theme and returns null when it is absent. Each of them then picks a default value, applies a
 * type check or throws. The case helper r relies on k to decide which characters it changes. No
 * field is shared, so the calls can be made in any order.
 */
package com.google.android.material

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.graphics.ColorUtils

import java.util.Locale
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future

import org.threeten.bp.LocalDate
import org.threeten.bp.YearMonth

object `R$style` {

    @JvmStatic
    fun a(expression: Boolean) {
        if (!expression) {
            throw IllegalArgumentException()
        }
    }

    @JvmStatic
    fun <T> b(reference: T?): T {
        if (reference == null) {
            throw NullPointerException()
        }
        return reference
    }

    @JvmStatic
    fun c(a: Any?, b: Any?): Boolean {
        // The identity check makes two nulls equal, and a null a with a non-null b gives false.
        return a === b || a != null && a.equals(b)
    }

    @JvmStatic
    fun d(context: Context, attr: Int, defaultValue: Int): Int {
        val value = n(context, attr)
        // An unresolved attribute yields defaultValue, while a resolved one returns its raw data
        // whatever its type.
        return value?.data ?: defaultValue
    }

    /**
     * Returns the data of [attr] from the view's theme, naming the view's class in the
     * error thrown when the theme does not define it.
     */
    @JvmStatic
    fun e(view: View, attr: Int): Int {
        return p(view.context, attr, view.javaClass.canonicalName)
    }

    @JvmStatic
    fun YearMonth.f(): YearMonth = plusMonths(1)

    /**
     * Return the result of the given [Future], waiting through interruptions and restoring the
     * thread's interrupt flag afterwards. If the Future is cancelled or fails, the corresponding exceptions
     * (e.g. [java.util.concurrent.CancellationException] or [java.util.concurrent.ExecutionException])
     * will be propagated.
     */
    @JvmStatic
    @Throws(ExecutionException::class)
    fun <V> g(future: Future<V>): V {
        var interrupted = false
        try {
            while (true) {
                try {
                    return future.get()
                } catch (e: InterruptedException) {
                    // The interruption is only remembered and get is retried, so the loop ends
                    // with either a result or an exception from the Future, and the finally block
                    // then re-raises the interrupt.
                    interrupted = true
                }

            }
        } finally {
            if (interrupted) {
                Thread.currentThread().interrupt()
            }
        }
    }

    @JvmStatic
    fun LocalDate.h(): YearMonth = YearMonth.of(year, month)

    @JvmStatic
    fun ViewGroup.i(layoutRes: Int, attachToRoot: Boolean = false): View =
            LayoutInflater.from(context).inflate(layoutRes, this, attachToRoot)

    /**
     * Detects if the device is made by LGE or Samsung
     */
    @JvmStatic
    fun j(): Boolean {
        // Lowercasing with Locale.ENGLISH keeps the comparison independent of the device's default
        // locale.
        return Build.MANUFACTURER.toLowerCase(Locale.ENGLISH) == "lge" || Build.MANUFACTURER.toLowerCase(Locale.ENGLISH) == "samsung"
    }

    @JvmStatic
    fun l(color: Int, baseColor: Int, scale: Float): Int {
        // Only the alpha of baseColor is scaled and rounded to the nearest value, e.g. alpha 200
        // with scale 0.5 gives 100.
        val newAlpha = Math.round(Color.alpha(baseColor) * scale)
        return ColorUtils.a(ColorUtils.c(baseColor, newAlpha), color)
    }

    @JvmStatic
    fun m(set: AnimatorSet, animators: MutableList<Animator>) {
        // An empty animator as long as the longest child keeps the whole set running that long.
        var totalDuration: Long = 0
        val animatorsCount = animators.size
        for (i in 0 until animatorsCount) {
            val animator = animators[i]
            // For example, children with delay 100 plus duration 300 and delay 0 plus duration 500
            // give a total of 500.
            totalDuration = Math.max(totalDuration, animator.startDelay + animator.duration)
        }
        val delayAnimator = ValueAnimator.ofInt(0, 0)
        delayAnimator.duration = totalDuration
        // The caller's list is modified, with the filler inserted at index 0 before the set plays
        // every entry together.
        animators.add(0, delayAnimator)
        set.playTogether(animators)
    }

    @JvmStatic
    fun n(context: Context, attrRes: Int): TypedValue? {
        val outValue = TypedValue()
        // Passing resolveRefs as true follows references, so data holds the final value rather
        // than a reference id.
        val resolved = context.theme.resolveAttribute(attrRes, outValue, true)
        return if (resolved) outValue else null
    }

    @JvmStatic
    fun o(context: Context, attr: Int, defaultValue: Boolean): Boolean {
        val attribute = n(context, attr)
        // Only a boolean-typed value is used, with non-zero data meaning true, and any other type
        // falls back to defaultValue.
        return if (attribute != null && attribute.type == TypedValue.TYPE_INT_BOOLEAN) attribute.data != 0 else defaultValue
    }

    /**
     * Returns the data value for [attr].
     *
     * This method will throw an [IllegalArgumentException] if the attribute isn't defined
     * in the given context's theme.
     */
    @JvmStatic
    fun p(context: Context, attr: Int, name: String?): Int {
        val attribute = n(context, attr)
        if (attribute == null) {
            // getResourceName supplies the attribute's full name for the message, and a null name
            // is printed as "null".
            throw IllegalArgumentException(String.format("%1\$s requires a value for the %2\$s attribute to be set in your app theme. You can either set the attribute in your theme or update your theme to inherit from Theme.MaterialComponents (or a descendant).", name, context.resources.getResourceName(attr)))
        } else {
            return attribute.data
        }
    }

    @JvmStatic
    fun String.q(): String {
        // The string is copied only once an ASCII uppercase letter is found, so an input without
        // one is returned as the same instance.
        for (i in 0 until length) {
            val c = this[i]
            if (c >= 'A' && c <= 'Z') {
                // Upper cased ASCII.
                val newChars = toCharArray()
                for (j in i until length) {
                    var newChar = newChars[j]
                    if (newChar >= 'A' && newChar <= 'Z') {
                        // XOR with 0x20 flips the case bit, turning 'C' (0x43) into 'c' (0x63).
                        // Characters before index i contain no uppercase letters, so copying can
                        // start there.
                        newChar = (newChar.toInt() xor 0x20).toChar()
                    }
                    newChars[j] = newChar
                }
                return String(newChars)
            }
        }
        // Not upper cased ASCII.
        return this
    }

    @JvmStatic
    fun String.r() : String {
        for (i in 0 until length) {
            val c = this[i]
            if (k(c)) {
                // Lower cased ASCII.
                val newChars = toCharArray()
                for (j in i until length) {
                    var newChar = newChars[j]
                    // The same bit flip works the other way here, e.g. 'b' becomes 'B', while
                    // non-ASCII letters are left unchanged.
                    if (k(newChar)) {
                        newChar = (newChar.toInt() xor 0x20).toChar()
                    }
                    newChars[j] = newChar
                }
                return String(newChars)
            }
        }
        // Not lower cased ASCII.
        return this
    }

    @JvmStatic
    fun k(c: Char): Boolean {
        return c in 'a'..'z'
    }

    @JvmStatic
    fun s(drawable: Drawable, tintList: ColorStateList?, tintMode: PorterDuff.Mode?): PorterDuffColorFilter? {

        if (tintList == null || tintMode == null) {
            return null
        }

        // The color comes from the drawable's current state array, falling back to transparent
        // when the list has no match for it.
        val color = tintList.getColorForState(drawable.state, Color.TRANSPARENT)

        // When either argument is null, no filter is built and null is returned instead.
        return PorterDuffColorFilter(color, tintMode)
    }
}
