/*
 * Binds the alerts inbox: two toggles switch the view model between active-only and all alerts,
 * and a text view shows the empty-state text and icon. The view model and three of its observable
 * fields are watched as local fields 0 to 3. A change sets that field's dirty bit, and
 * executeBindings rereads only the values whose own bit, the view-model bit or the full-rebind bit
 * is set. Clicks flow back through _internalCallbackOnClick, which updates the view model and asks
 * it to reload.
 */
package com.quabelor.xmobile.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.quabelor.xmobile.R;
import com.quabelor.xmobile.alerts.AlertsInboxFragmentViewModel;
import com.quabelor.xmobile.generated.callback.OnClickListener;

/**
 * Both toggle listeners route into _internalCallbackOnClick, each with its own callback id.
 */
public class AlertsInboxFragmentBindingImpl extends AlertsInboxFragmentBinding implements
        OnClickListener.Listener {

  private static final SparseIntArray viewIdMap;

  static {
    viewIdMap = new SparseIntArray();

    // Slots 4 to 6 are found by id; slot 0 is the root and slots 1 to 3 are the tagged toggles and
    // message view.
    viewIdMap.put(R.id.toggleGroup, 4);
    viewIdMap.put(R.id.listDivider, 5);
    viewIdMap.put(android.R.id.list, 6);
  }
  private final RelativeLayout rootLayout;
  // listeners
  private final View.OnClickListener leftClickListener;
  private final View.OnClickListener rightClickListener;
  /**
   * Dirty bits: 1 count, 2 showActiveOnly, 4 empty text, 8 view model, 16 full rebind.
   */
  private long dirtyFlags = -1L;

  public AlertsInboxFragmentBindingImpl(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root,
            ViewDataBinding.mapBindings(bindingComponent, root, 7, null, viewIdMap));
  }

  private AlertsInboxFragmentBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 4
        , (MaterialButton) bindings[1], (MaterialButton) bindings[2], (TextView) bindings[3],
            (ListView) bindings[6], (View) bindings[5], (MaterialButtonToggleGroup) bindings[4]
    );
    this.leftToggle.setTag(null);
    this.rightToggle.setTag(null);
    this.emptyMessageView.setTag(null);
    this.rootLayout = (RelativeLayout) bindings[0];
    this.rootLayout.setTag(null);
    root.setTag(R.id.dataBinding, this);
    // listeners
    this.leftClickListener = new OnClickListener(this, 2);
    // Callback id 2 runs the all-alerts branch and id 1 the active-only branch; executeBindings
    // attaches them crosswise to the toggles.
    this.rightClickListener = new OnClickListener(this, 1);
    invalidateAll();
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    boolean variableSet = true;
    if (15 == variableId) {
      setViewModel((AlertsInboxFragmentViewModel) variable);
    } else {
      variableSet = false;
    }
    return variableSet;
  }

  public void setViewModel(AlertsInboxFragmentViewModel viewModel) {
    // Registers the new view model as local field 3, so its whole-object changes set bit 8, and
    // replaces the watch on any previous one.
    updateRegistration(3, viewModel);
    this.viewModel = viewModel;
    synchronized (this) {
      dirtyFlags |= 0x08L;
    }
    notifyPropertyChanged(15);
    super.requestRebind();
  }

  @Override
  public final void _internalCallbackOnClick(int viewId, View view) {
    // Id 1 switches to active-only. Loading is cleared first, and the reload runs only when the
    // flag actually changes, so tapping the toggle that is already selected triggers no reload.
    if (viewId == 1) {
      AlertsInboxFragmentViewModel viewModel = this.viewModel;

      boolean hasVm = viewModel != null;

      if (hasVm) {
        viewModel.loading.set(false);

        if (!viewModel.showActiveOnly.get()) {
          viewModel.showActiveOnly.set(true);
          viewModel.loadAlerts(false);
        }
      }
    } else {
      if (viewId != 2) return;

      AlertsInboxFragmentViewModel viewModel = this.viewModel;

      boolean hasVm = viewModel != null;

      if (hasVm) {
        viewModel.loading.set(false);

        // Mirror of the id 1 branch: it switches to all alerts and reloads only if active-only was
        // on.
        if (viewModel.showActiveOnly.get()) {
          viewModel.showActiveOnly.set(false);
          viewModel.loadAlerts(false);
        }
      }
    }
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags;
    synchronized (this) {
      // Copying and clearing under the lock means changes that arrive during this pass set fresh
      // bits for another pass instead of being lost.
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    Long emptyViewVisibilityGet = null;
    Drawable messageViewEmptyDrawable = null;
    String emptyTextGet = null;
    boolean showActiveOnlyGet = false;
    boolean leftToggleIsActivated = false;
    boolean rightToggleIsActivated = false;

    AlertsInboxFragmentViewModel viewModel = this.viewModel;

    if ((dirtyFlags & 31L) != 0) {
      if ((dirtyFlags & 25L) != 0) {
        ObservableField<Long> totalCount =
                viewModel != null ? viewModel.totalCount : null;
        // Re-registers local field 0 against the current view model's count, or clears it when
        // there is none, so later count changes set bit 1.
        updateRegistration(0, totalCount);

        emptyViewVisibilityGet = totalCount != null ? totalCount.get() : null;
        // A null count reads as 0. For example, a count of 0 gives false and loads the no_messages
        // drawable, while 5 gives true and leaves the drawable null.
        boolean emptyViewVisibilityGetInt0 =
                (emptyViewVisibilityGet == null ? 0L : emptyViewVisibilityGet.longValue()) > 0L;
        if ((dirtyFlags & 25L) != 0) {
          if (emptyViewVisibilityGetInt0) {
            dirtyFlags |= 64L;
          } else {
            dirtyFlags |= 32L;
          }
        }
        if (!emptyViewVisibilityGetInt0) {
          messageViewEmptyDrawable = AppCompatResources.getDrawable(emptyMessageView.getContext(),
                  R.drawable.no_messages);
        }
      }
      if ((dirtyFlags & 26L) != 0) {
        ObservableBoolean showActiveOnly =
                viewModel != null ? viewModel.showActiveOnly : null;
        updateRegistration(1, showActiveOnly);

        // A missing view model or field reads as false, so the right toggle ends up activated.
        showActiveOnlyGet = showActiveOnly != null && showActiveOnly.get();

        leftToggleIsActivated = showActiveOnlyGet;
        rightToggleIsActivated = !(showActiveOnlyGet);
      }
      if ((dirtyFlags & 28L) != 0) {
        ObservableField<String> emptyText =
                viewModel != null ? viewModel.emptyText : null;
        updateRegistration(2, emptyText);

        emptyTextGet = emptyText != null ? emptyText.get() : null;
      }
    }

    if ((dirtyFlags & 16) != 0) {
      // Only invalidateAll sets bit 16, so listeners are attached once per full rebind; tapping
      // leftToggle runs callback 1 (active only) and rightToggle runs callback 2.
      this.leftToggle.setOnClickListener(this.rightClickListener);
      this.rightToggle.setOnClickListener(this.leftClickListener);
    }

    if ((dirtyFlags & 26) != 0) {
      if (ViewDataBinding.getBuildSdkInt() >= 11) {
        this.leftToggle.setActivated(leftToggleIsActivated);
        this.rightToggle.setActivated(rightToggleIsActivated);
      }
    }

    if ((dirtyFlags & 25L) != 0) {
      // With a positive count the drawable is null, which removes any top icon set by an earlier
      // pass.
      TextViewBindingAdapter.setDrawableTop(this.emptyMessageView, messageViewEmptyDrawable);
    }

    if ((dirtyFlags & 28L) != 0) {
      TextViewBindingAdapter.setText(this.emptyMessageView, emptyTextGet);
    }
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (dirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // Assigned rather than or-ed: bit 16 is in every read mask, so all values are reread anyway.
      dirtyFlags = 0x10L;
    }
    requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Local ids follow the updateRegistration calls; each handler returns true only when it marks
    // something dirty.
    switch (localFieldId) {
      case 0:
        //noinspection unchecked
        return onChangeInt0((ObservableField<Long>) object, fieldId);
      case 1:
        return onChangeShowActiveOnly((ObservableBoolean) object, fieldId);
      case 2:
        //noinspection unchecked
        return onChangeEmptyText((ObservableField<String>) object, fieldId);
      case 3:
        return onChangeViewModel((AlertsInboxFragmentViewModel) object, fieldId);
    }
    return false;
  }

  private boolean onChangeInt0(ObservableField<Long> object, int fieldId) {
    if (fieldId == 0) {
      synchronized (this) {
        dirtyFlags |= 0x01L;
      }
      return true;
    }
    return false;
  }

  private boolean onChangeShowActiveOnly(ObservableBoolean object, int fieldId) {
    if (fieldId == 0) {
      synchronized (this) {
        dirtyFlags |= 0x02L;
      }
      return true;
    }
    return false;
  }

  private boolean onChangeEmptyText(ObservableField<String> object, int fieldId) {
    if (fieldId == 0) {
      synchronized (this) {
        dirtyFlags |= 0x04L;
      }
      return true;
    }
    return false;
  }

  private boolean onChangeViewModel(AlertsInboxFragmentViewModel object, int fieldId) {
    // Only a whole-object change of the view model (field id 0) is handled; property-specific ids
    // return false.
    if (fieldId == 0) {
      synchronized (this) {
        dirtyFlags |= 0x08L;
      }
      return true;
    }
    return false;
  }
}
