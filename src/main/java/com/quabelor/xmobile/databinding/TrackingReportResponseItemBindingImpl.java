/*
 * Copies a TrackingReportResponseEntry into the row's count text, description text and progress
 * bar. Each change sets a bit in mDirtyFlags under the object lock and requests a rebind.
 * executeBindings later takes and clears those bits and, if either bit is set, writes the view
 * properties in one pass. The constructor maps the views, registers itself on the root view and
 * invalidates so that the first pass runs.
 */
package com.quabelor.xmobile.databinding;

import android.content.res.ColorStateList;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.quabelor.xmobile.R;
import com.quabelor.xmobile.events.view.model.TrackingReportResponseEntry;
import com.quabelor.xmobile.utils.MiscUtil;

public class TrackingReportResponseItemBindingImpl extends TrackingReportResponseItemBinding
{

  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  /**
   * Gives the guideline and the parent layout slots 4 and 5 of the six-slot array that mapBindings
   * fills.
   */
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static
  {
    sViewsWithIds.put(R.id.item_vertical_guideline, 4);
    sViewsWithIds.put(R.id.respondedCountLayoutParent, 5);
  }
  /**
   * Bit 0x1 marks an entry change and bit 0x2 a full invalidation; any non-zero value counts as
   * pending.
   */
  private long mDirtyFlags = -1L;

  public TrackingReportResponseItemBindingImpl(DataBindingComponent bindingComponent, View root)
  {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }
  /**
   * Slot 0 is the root layout, 1 the description text, 2 the progress bar and 3 the count text;
   * their tags are cleared after mapping.
   */
  private TrackingReportResponseItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (Guideline) bindings[4]
        , (TextView) bindings[3]
        , (ConstraintLayout) bindings[5]
        , (TextView) bindings[1]
        , (ProgressBar) bindings[2]
        , (ConstraintLayout) bindings[0]
        );
    this.responseCountText.setTag(null);
    this.responseDescriptionText.setTag(null);
    this.progressBar.setTag(null);
    this.rootLayout.setTag(null);
    root.setTag(R.id.dataBinding, this);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Assigns rather than ORs, so the starting -1 becomes 0x2, which is still inside the 0x3
      // mask.
      mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableIndex, Object variable)  {
    boolean variableSet = true;
    // 12 is the index that setEntry also reports to notifyPropertyChanged; any other index returns
    // false.
    if (12 == variableIndex) {
      setEntry((TrackingReportResponseEntry) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setEntry(@Nullable TrackingReportResponseEntry Entry) {
    this.entry = Entry;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(12);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    // Clearing under the lock means a setEntry made during this pass sets a fresh bit and gets its
    // own rebind instead of being lost.
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    java.lang.Double entryResult = null;
    java.lang.String responseDescription = null;
    java.lang.String entryResultString = null;
    TrackingReportResponseEntry entry = this.entry;
    int progressValue = 0;
    int progressColor = 0;

    if ((dirtyFlags & 0x3L) != 0) {

      // With a null entry the defaults stand: count 0, progress 0, a null description and tint
      // color value 0.
      if (entry != null) {
        // read entry.response_count
        entryResult = (double) entry.getResponseCount();
        // read entry.progress
        progressValue = entry.getProgress();
        // read entry.response_description
        responseDescription = entry.getResponseDescription();
        // read entry.contribution_color
        progressColor = entry.getContributionColor();
      }

      // A response count of 7 arrives here as 7.0; a null entry falls back to 0.
      entryResultString = MiscUtil.formatDecimal(entryResult == null ? 0 : entryResult, 0, 9);
    }
    if ((dirtyFlags & 0x3L) != 0) {

      TextViewBindingAdapter.setText(this.responseCountText, entryResultString);
      TextViewBindingAdapter.setText(this.responseDescriptionText, responseDescription);
      this.progressBar.setProgress(progressValue);
      // progress tint is only available from API 21
      if (ViewDataBinding.getBuildSdkInt() >= 21) {

        this.progressBar.setProgressTintList(ColorStateList.valueOf(progressColor));
      }
    }
  }
}
