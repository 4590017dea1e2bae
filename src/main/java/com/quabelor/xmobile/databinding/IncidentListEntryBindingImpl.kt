/*
 * Binds one incident list row to an IncidentListEntry. setEntry stores the entry, sets bit 0x1 and
 * requests a rebind. executeBindings then reads and clears the dirty bits under the lock and
 * writes the entry's fields to the row's text views, status icon and severity tint. Nothing is
 * observed, so the row refreshes only when setEntry or invalidateAll is called.
 */
package com.quabelor.xmobile.databinding

import android.content.res.ColorStateList
import android.util.SparseIntArray
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import androidx.databinding.adapters.TextViewBindingAdapter
import com.google.android.material.textview.MaterialTextView
import com.quabelor.xmobile.R
import com.quabelor.xmobile.incidents.view.model.IncidentListEntry

/**
 * The 0 passed to the base means no observed fields; slots 0 and 2 are not taken by the base class
 * and are kept in fields below.
 */
class IncidentListEntryBindingImpl private constructor(
    bindingComponent: DataBindingComponent?,
    root: View,
    bindings: Array<Any?>
) : IncidentListEntryBinding(
    bindingComponent, root, 0,
    bindings[1] as AppCompatImageView?, bindings[12] as AppCompatImageView?, bindings[4] as TextView?,
    bindings[6] as TextView?, bindings[7] as TextView?, bindings[8] as TextView?, bindings[3] as TextView?, bindings[5] as MaterialTextView?,
    bindings[10] as Guideline?, bindings[9] as Guideline?, bindings[11] as LinearLayout?
) {
    /**
     * Looks up 13 views in one traversal; slots 9 to 12 come from sViewsWithIds.
     */
    constructor(bindingComponent: DataBindingComponent?, root: View) :
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 13, null, sViewsWithIds))

    // Bit 0: entry, bit 1: invalidate all
    private var mDirtyFlags: Long = -1
    private val rootLayout: ConstraintLayout
    /**
     * Slot 2 receives the severity color as an image tint.
     */
    private val severityIcon: AppCompatImageView

    init {
        iconView.setTag(null)
        titleText.setTag(null)
        subtitleText.setTag(null)
        statusText.setTag(null)
        severityText.setTag(null)
        timeText.setTag(null)
        detailText.setTag(null)
        rootLayout = bindings[0] as ConstraintLayout
        rootLayout.setTag(null)
        severityIcon = bindings[2] as AppCompatImageView
        severityIcon.setTag(null)
        root.setTag(R.id.dataBinding, this)
        invalidateAll()
    }

    /**
     * Only variable id 7 is accepted, and it is passed to setEntry; any other id returns false.
     */
    public override fun setVariable(variableId: Int, variable: Any?): Boolean  {
        var variableSet = true
        if (7 == variableId) {
            setEntry(variable as IncidentListEntry?)
        }
        else {
            variableSet = false
        }
        return variableSet
    }
    public override fun setEntry(entry: IncidentListEntry?) {
        this.mEntry = entry
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 0x1L
        }
        notifyPropertyChanged(7)
        super.requestRebind()
    }

    /**
     * Example: a freshly built row has flags -1, so the 0x3 masks match and every view is written
     * from the entry, or fed nulls and zeros when the entry is null.
     */
    protected override fun executeBindings() {
        var propertyFlags: Long
        synchronized(this) {
            propertyFlags = mDirtyFlags
            mDirtyFlags = 0
        }
        val entryViewModel = this.mEntry
        var createdDate: String? = null
        var summary: String? = null
        var severityColor: Int? = null
        var statusImage: Int = 0
        var identifier: String? = null
        var severityDescription: String? = null
        var description: String? = null
        var owner: String? = null
        var entryColor: Int = 0
        if ((propertyFlags and 0x3L) != 0L) {
            var statusImageResource: Int? = null
            if (entryViewModel != null) {
                createdDate = entryViewModel.createdDate
                severityColor = entryViewModel.severityColor
                identifier = entryViewModel.identifier
                severityDescription = entryViewModel.severityDescription
                statusImageResource = entryViewModel.IncidentStatusImage
                description = entryViewModel.description
                owner = entryViewModel.owner
                summary = entryViewModel.summary
            }

            // A null severityColor becomes 0, which below means no color resource; a null status
            // image leaves statusImage at 0.
            val colorResource = if (severityColor == null) 0 else severityColor
            if (statusImageResource != null) {
                statusImage = statusImageResource
            }

            // A nonzero value is treated as a color resource id and resolved against the root
            // view's context; 0 leaves entryColor at 0, which gives a fully transparent tint.
            entryColor = if (colorResource == 0) 0 else root.getContext().getColor(colorResource)
        }
        if ((propertyFlags and 0x3L) != 0L) {
            iconView.setImageResource(statusImage)
            TextViewBindingAdapter.setText(titleText, createdDate)
            TextViewBindingAdapter.setText(subtitleText, description)
            TextViewBindingAdapter.setText(statusText, identifier)
            TextViewBindingAdapter.setText(severityText, owner)
            TextViewBindingAdapter.setText(timeText, severityDescription)
            TextViewBindingAdapter.setText(detailText, summary)
            // setImageTintList needs API 21, so on older builds the tint is skipped.
            if (ViewDataBinding.getBuildSdkInt() >= 21) {
                severityIcon.setImageTintList(ColorStateList.valueOf(entryColor))
            }
        }
    }
    public override fun hasPendingBindings(): Boolean {
        synchronized(this) {
            if (mDirtyFlags != 0L) {
                return true
            }
        }
        return false
    }
    /**
     * Bit 0x2 falls inside the 0x3 masks, so the next pass rewrites every view.
     */
    public override fun invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x2L
        }
        super.requestRebind()
    }
    /**
     * No observable fields are registered, so there is never a field change to handle.
     */
    protected override fun onFieldChange(localFieldId: Int, variable: Any?, fieldId: Int): Boolean {
        return false
    }
    companion object {
        /**
         * Shared by every instance and filled once in the companion init, before any instance maps
         * its views.
         */
        private val sViewsWithIds: SparseIntArray = SparseIntArray()
        init {
            // views without bindings that still need to be looked up
            sViewsWithIds.put(R.id.item_vertical_guideline, 9)
            sViewsWithIds.put(R.id.item_horizontal_guideline, 10)
            sViewsWithIds.put(R.id.layout_severity, 11)
            sViewsWithIds.put(R.id.incident_chevron, 12)
        }
    }
}
