/*
 * Binds one EventListEntry to the views of a list row. The public constructor maps the row's view
 * tree into 11 slots, and the private one hands those slots to the superclass fields. setEntry
 * stores the entry and sets bit 0x1, while invalidateAll sets bit 0x2. Each of them then requests
 * a rebind. executeBindings reads and clears dirtyFlags under a lock, turns the entry into texts,
 * visibilities, an image, a drawable and an alpha, and writes them into the views. dirtyFlags is
 * the only state shared across threads, and every read or write of it happens inside
 * synchronized(this).
 */
package com.quabelor.xmobile.databinding

import android.graphics.drawable.Drawable
import android.util.SparseIntArray
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import androidx.databinding.adapters.TextViewBindingAdapter

import com.quabelor.xmobile.R
import com.quabelor.xmobile.events.view.model.EventListEntry

/**
 * Each bindings index must hold the view type it is cast to, or the cast fails. For example, slot
 * 5 becomes the first TextView argument and slot 7 becomes the ConstraintLayout.
 */
class EventListEntryBindingImpl private constructor(
    bindingComponent: DataBindingComponent?,
    root: View,
    bindings: Array<Any?>,
) : EventListEntryBinding(
    bindingComponent, root, 0,
    bindings[5] as TextView?,
    bindings[7] as ConstraintLayout?,
    bindings[3] as TextView?,
    bindings[1] as ImageView?,
    bindings[6] as TextView?,
    bindings[2] as TextView?,
    bindings[9] as LinearLayout?,
    bindings[10] as AppCompatImageView?,
    bindings[4] as TextView?,
    bindings[8] as LinearLayout?
) {

    // views
    private val rootLayout: LinearLayout

    // dirty flag
    private var dirtyFlags: Long = -1L

    companion object {

        /**
         * Maps view IDs to slots 7 to 10 so that mapBindings stores those views in the array even
         * though nothing is bound to them.
         */
        private val sViewsWithIds: SparseIntArray

        init {
            sViewsWithIds = SparseIntArray()
            sViewsWithIds.put(R.id.eventDetailsLayout, 7)
            sViewsWithIds.put(R.id.titles, 8)
            sViewsWithIds.put(R.id.icons, 9)
            sViewsWithIds.put(R.id.next_chevron, 10)
        }
    }

    /**
     * 11 is the slot count, covering indices 0 to 10 as read by the private constructor.
     */
    @JvmOverloads
    constructor(bindingComponent: DataBindingComponent?, root: View) :
            this(bindingComponent, root,
                ViewDataBinding.mapBindings(bindingComponent, root, 11, null, sViewsWithIds)) {
    }

    /**
     * Clearing the tags removes the markers that mapBindings used to find the views. Tagging the
     * root with R.id.dataBinding lets this binding be found from the view. invalidateAll schedules
     * the first full bind.
     */
    init {
        this.titleText.setTag(null)
        this.timeText.setTag(null)
        this.iconImage.setTag(null)
        this.detailText.setTag(null)
        this.statusText.setTag(null)
        this.rootLayout = bindings[0] as LinearLayout
        this.rootLayout.setTag(null)
        this.countText.setTag(null)
        root.setTag(R.id.dataBinding, this)
        invalidateAll()
    }

    override fun hasPendingBindings(): Boolean {
        synchronized(this) {
            return dirtyFlags != 0L
        }
    }

    /**
     * Assigns rather than ORs the flags. Nothing is lost, because executeBindings treats 0x1 and
     * 0x2 alike through the 0x3 mask.
     */
    override fun invalidateAll() {
        synchronized(this) {
            dirtyFlags = 0x2L
        }

        requestRebind()
    }

    /**
     * No observables are registered, so no field change is ever handled here.
     */
    override fun onFieldChange(localFieldId: Int, obj: Any?, fieldId: Int): Boolean {
        return false
    }

    /**
     * Any variable id other than 4 is refused and returns false.
     */
    override fun setVariable(variableId: Int, variable: Any?): Boolean {
        var variableSet = true
        // 4 is the variable id of the entry
        if (4 == variableId) {
            setEntry(variable as EventListEntry?)
        } else {
            variableSet = false
        }
        return variableSet
    }

    /**
     * The entry is not observed. Later changes inside it show only after another setEntry or
     * invalidateAll.
     */
    override fun setEntry(entry: EventListEntry?) {
        this.mEntry = entry
        synchronized(this) {
            dirtyFlags = dirtyFlags or 0x1L
        }
        notifyPropertyChanged(4)
        super.requestRebind()
    }

    /**
     * Taking and zeroing the flags under the lock means a setEntry made during this pass sets
     * fresh bits and triggers another pass.
     */
    override fun executeBindings() {
        var dirtyFlags: Long = 0
        synchronized(this) {
            dirtyFlags = this.dirtyFlags
            this.dirtyFlags = 0
        }
        var eventTitleTexOpacity = 0f
        val entry = this.mEntry
        var eventSender: String? = null
        var androidDrawableRightCompatD: Drawable? = null
        var eventStatusImage = 0
        var eventStatusVisibility = 0
        var entryEventStatusImage: String? = null
        var eventStatusDescription: String? = null
        var eventTitle: String? = null
        var entryEventStatusImage2: String? = null
        var countTextInt2: String? = null
        var titleTextVisibility = 0
        var countTextVisibility = 0

        // With a null entry every local keeps its default. The texts become null, the image
        // resource is 0, the visibility is 0 (VISIBLE) and the alpha is 0f. Both counts become
        // "0", and both count views are GONE.
        if (dirtyFlags and 0x3L != 0L) {
            var countTextInt = 0
            var countTextInt1 = 0
            if (entry != null) {
                eventSender = entry.eventSender
                eventTitleTexOpacity = entry.eventTitleTexOpacity
                eventStatusImage = entry.eventStatusImage
                eventStatusVisibility = entry.eventStatusVisibility
                androidDrawableRightCompatD = entry.commentsIcon
                entryEventStatusImage = entry.eventTimeStamp
                eventStatusDescription = entry.eventStatusDescription
                countTextInt = entry.suppressionCount
                countTextInt1 = entry.commentsCount
                eventTitle = entry.eventTitle
            }

            var boolean0 = true
            var countTextInt3 = 0
            // Only a positive suppressionCount shows countText. For example, 3 shows "3" as
            // VISIBLE, while 0 or a negative count gives GONE.
            if (countTextInt > 0) {
                countTextInt3 = 1
            }

            entryEventStatusImage2 = countTextInt.toString()

            countTextInt2 = countTextInt1.toString()

            // commentsCount drives titleText. For example, 2 shows "2" with commentsIcon on its
            // right, while 0 hides the view.
            if (countTextInt1 <= 0) {
                boolean0 = false
            }

            if (dirtyFlags and 0x3L != 0L) {
                if (countTextInt3 != 0) {
                    dirtyFlags = dirtyFlags or 0x20L
                } else {
                    dirtyFlags = dirtyFlags or 0x10L
                }
            }

            if (dirtyFlags and 0x3L != 0L) {
                if (boolean0) {
                    dirtyFlags = dirtyFlags or 0x8L
                } else {
                    dirtyFlags = dirtyFlags or 0x4L
                }
            }

            titleTextVisibility = if (boolean0) View.VISIBLE else View.GONE
            countTextVisibility = if (countTextInt3 != 0) View.VISIBLE else View.GONE
        }

        // All views are rewritten together whenever bit 0x1 or 0x2 was set. There is no per-field
        // diffing.
        if (dirtyFlags and 0x3L != 0L) {
            TextViewBindingAdapter.setDrawableRight(titleText, androidDrawableRightCompatD)
            titleText.visibility = titleTextVisibility
            TextViewBindingAdapter.setText(titleText, countTextInt2)
            TextViewBindingAdapter.setText(timeText, eventSender)
            iconImage.setImageResource(eventStatusImage)
            iconImage.visibility = eventStatusVisibility
            TextViewBindingAdapter.setText(detailText, entryEventStatusImage)
            TextViewBindingAdapter.setText(statusText, eventTitle)
            this.countText.visibility = countTextVisibility
            TextViewBindingAdapter.setText(countText, entryEventStatusImage2)
            // The contentDescription and alpha writes are guarded by the build SDK levels 4 and
            // 11.
            if (ViewDataBinding.getBuildSdkInt() >= 4) {
                iconImage.contentDescription = eventStatusDescription
            }
            if (ViewDataBinding.getBuildSdkInt() >= 11) {
                statusText.alpha = eventTitleTexOpacity
            }
        }
    }
}
