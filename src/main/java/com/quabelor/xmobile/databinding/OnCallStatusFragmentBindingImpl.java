/*
 * Binds an OnCallStatusViewModel to the on-call status layout. Fifteen observables of the model
 * set the text of five TextViews, the visibility of nine views and a headphone background on
 * fourthRow. Each observable is registered under a local field id from 0 to 14. A change sets one
 * bit in dirtyFlags, and executeBindings later takes a snapshot of the bits and refreshes only the
 * views whose mask overlaps them. Replacing the model sets bit 15 and a full invalidation sets bit
 * 16; every mask contains both, so either one redoes all views. Five inverse listeners copy user
 * edits of those TextViews back into the model fields they display.
 */
package com.quabelor.xmobile.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.quabelor.xmobile.R;
import com.quabelor.xmobile.schedule.OnCallStatusViewModel;

/**
 * The view fields used here, such as titleText and mStatusViewModel, are inherited from
 * OnCallStatusFragmentBinding, since none are declared in this class.
 */
public class OnCallStatusFragmentBindingImpl extends OnCallStatusFragmentBinding {

    /**
     * This is the reverse direction for titleText: each text change is written into getCountText,
     * which is the same field executeBindings shows in titleText.
     */
    private InverseBindingListener firstTextListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            String newValue = TextViewBindingAdapter.getTextString(titleText);
            // The model is read at each change rather than captured, so a model swapped in by
            // setStatusViewModel receives edits without the watcher being attached again.
            OnCallStatusViewModel viewModel = mStatusViewModel;

            boolean hasViewModel = viewModel != null;
            // If there is no model or the field is null, the edit is dropped and only the view
            // keeps it.
            if(hasViewModel) {
                ObservableField<String> observableField1 = viewModel.getCountText();

                boolean result = observableField1 != null;
                if(result) {
                    observableField1.set(newValue);
                }
            }
        }
    };

    /**
     * Copies subtitleText edits into getUnitText, the field that fills subtitleText.
     */
    private InverseBindingListener secondTextListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            String newValue = TextViewBindingAdapter.getTextString(subtitleText);
            OnCallStatusViewModel viewModel = mStatusViewModel;

            boolean hasViewModel = viewModel != null;
            if(hasViewModel) {
                ObservableField<String> observableField1 = viewModel.getUnitText();

                boolean result = observableField1 != null;
                if(result) {
                    observableField1.set(newValue);
                }
            }
        }
    };

    /**
     * Copies countText edits into getStatusText, which is typed CharSequence, so the String from
     * getTextString fits it directly.
     */
    private InverseBindingListener thirdTextListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            String newValue = TextViewBindingAdapter.getTextString(countText);
            OnCallStatusViewModel viewModel = mStatusViewModel;

            boolean hasViewModel = viewModel != null;
            if(hasViewModel) {
                ObservableField<CharSequence> observableField1 = viewModel.getStatusText();

                boolean result = observableField1 != null;
                if(result) {
                    observableField1.set(newValue);
                }
            }
        }
    };

    /**
     * Copies timeText edits into getSecondaryCountText, the field shown in timeText.
     */
    private InverseBindingListener fourthTextListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            String newValue = TextViewBindingAdapter.getTextString(timeText);
            OnCallStatusViewModel viewModel = mStatusViewModel;

            boolean hasViewModel = viewModel != null;
            if(hasViewModel) {
                ObservableField<String> observableField1 = viewModel.getSecondaryCountText();

                boolean result = observableField1 != null;
                if(result) {
                    observableField1.set(newValue);
                }
            }
        }
    };

    /**
     * Copies dateText edits into getSecondaryUnitText, the field shown in dateText.
     */
    private InverseBindingListener fifthTextListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            String newValue = TextViewBindingAdapter.getTextString(dateText);
            OnCallStatusViewModel viewModel = mStatusViewModel;

            boolean hasViewModel = viewModel != null;
            if(hasViewModel) {
                ObservableField<String> observableField1 = viewModel.getSecondaryUnitText();

                boolean result = observableField1 != null;
                if(result) {
                    observableField1.set(newValue);
                }
            }
        }
    };

    /**
     * Bits 0 to 14 mark changed observables by local field id, bit 15 (32768) marks a new model,
     * and bit 16 (65536) marks a full invalidation. Starting at -1 sets every bit, so
     * hasPendingBindings is true until the constructor's invalidateAll narrows the value to bit
     * 16.
     */
    private long dirtyFlags = -1L;

    public OnCallStatusFragmentBindingImpl(DataBindingComponent bindingComponent, View root) {
        // mapBindings fills an 18-slot array with views from the root, using VIEW_INDEXES for the
        // views it finds by id.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 18, null, VIEW_INDEXES));
    }

    private OnCallStatusFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 15 is the count of local field ids and matches the registrations 0 to 14 made in
        // executeBindings. Each cast takes one array slot, so the slot positions must line up with
        // the superclass parameter order.
        super(bindingComponent, root, 15, (RelativeLayout) bindings[11], (TextView) bindings[6], (TextView) bindings[5], (LinearLayout) bindings[15],
                (RelativeLayout) bindings[9], (TextView) bindings[12], (RelativeLayout) bindings[2], (TextView) bindings[14],
                (RelativeLayout) bindings[3], (RelativeLayout) bindings[1], (TextView) bindings[10], (LinearLayout) bindings[0],
                (TextView) bindings[17], (TextView) bindings[13], (TextView) bindings[16], (TextView) bindings[7], (TextView) bindings[8],
                (RelativeLayout) bindings[4]);
        // The bound views' tags are cleared once mapBindings has located them.
        this.titleText.setTag(null);
        this.subtitleText.setTag(null);
        this.firstRow.setTag(null);
        this.secondRow.setTag(null);
        this.thirdRow.setTag(null);
        this.fourthRow.setTag(null);
        this.countText.setTag(null);
        this.footerLayout.setTag(null);
        this.timeText.setTag(null);
        this.dateText.setTag(null);
        this.actionRow.setTag(null);
        // Storing the binding on the root under R.id.dataBinding lets code that holds only the
        // root view find this binding.
        root.setTag(R.id.dataBinding, this);
        // Schedules the first pass with bit 16, so every view is filled and the text watchers are
        // attached.
        this.invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        // Any nonzero bit means a pass is still owed.
        synchronized (this) {
            if (this.dirtyFlags != 0L) {
                return true;
            }
            return false;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // This is an assignment, not an OR: bit 16 already lies inside every mask in
            // executeBindings, so any earlier bits would add nothing.
            this.dirtyFlags = 65536L;
        }

        // The views are refreshed by executeBindings when the rebind runs, not inside this call.
        this.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int dataBindingId) {
        // Called when an observable registered under localFieldId notifies; the case number is the
        // id passed to updateRegistration in executeBindings. Returning true makes the base class
        // schedule a rebind, and ids outside 0 to 14 return false.
        switch (localFieldId) {
            case 0:
                return this.onChangeViewModelMainHintonCall((ObservableField) object, dataBindingId);
            case 1:
                return this.onChangeViewModelMainIconOnCall((ObservableBoolean) object, dataBindingId);
            case 2:
                return this.onChangeViewModelShowTitle((ObservableBoolean) object, dataBindingId);
            case 3:
                return this.onChangeViewModelShowSecondaryCountText((ObservableBoolean) object, dataBindingId);
            case 4:
                return this.onChangeViewModelShowOffDutyRow((ObservableBoolean) object, dataBindingId);
            case 5:
                return this.onChangeViewModelShowSecondaryText((ObservableBoolean) object, dataBindingId);
            case 6:
                return this.onChangeViewModelShowSubtitle((ObservableBoolean) object, dataBindingId);
            case 7:
                return this.onChangeViewModelShowStatus((ObservableBoolean) object, dataBindingId);
            case 8:
                return this.onChangeViewModelMainTitleOnCall((ObservableField) object, dataBindingId);
            case 9:
                return this.onChangeViewModelSecondaryTimeText((ObservableField) object, dataBindingId);
            case 10:
                return this.onChangeViewModelShowNoTimeRemainingRow((ObservableBoolean) object, dataBindingId);
            case 11:
                return this.onChangeViewModelShowBaseOnCallRow((ObservableBoolean) object, dataBindingId);
            case 12:
                return this.onChangeViewModelSecondaryDateText((ObservableField) object, dataBindingId);
            case 13:
                return this.onChangeViewModelShowActionRow((ObservableBoolean) object, dataBindingId);
            case 14:
                return this.onChangeViewModelSubtitleValue((ObservableField) object, dataBindingId);
            default:
                return false;
        }
    }

    private boolean onChangeViewModelMainHintonCall(ObservableField<CharSequence> field, int fieldId) {
        // Field id 0 is the whole-object notification that ObservableField and ObservableBoolean
        // send from set(); any other id leaves the flags alone. Bit 1 tracks getStatusText and
        // refreshes the text of countText.
        if (fieldId == 0) {
            // This lock pairs with the snapshot in executeBindings, so a bit set after the
            // snapshot survives into the next pass.
            synchronized (this) {
                this.dirtyFlags |= 1L;
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Bit 2 tracks getOnCallActive and redraws the headphone background of fourthRow.
     */
    private boolean onChangeViewModelMainIconOnCall(ObservableBoolean observableBoolean, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 2L;
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Bit 4 tracks getCountVisible and shows or hides titleText.
     */
    private boolean onChangeViewModelShowTitle(ObservableBoolean observableBoolean, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 4L;
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Bit 8 tracks getSecondaryCountVisible and sets the visibility of timeText.
     */
    private boolean onChangeViewModelShowSecondaryCountText(ObservableBoolean observableBoolean, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 8L;
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Bit 16 tracks getOffDutyVisible and sets the visibility of secondRow.
     */
    private boolean onChangeViewModelShowOffDutyRow(ObservableBoolean observableBoolean, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 16L;
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Bit 32 tracks getSecondaryUnitVisible and sets the visibility of dateText.
     */
    private boolean onChangeViewModelShowSecondaryText(ObservableBoolean observableBoolean, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 32L;
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Bit 64 tracks getUnitVisible and sets the visibility of subtitleText.
     */
    private boolean onChangeViewModelShowSubtitle(ObservableBoolean observableBoolean, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 64L;
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Bit 128 tracks getStatusVisible and sets the visibility of footerLayout.
     */
    private boolean onChangeViewModelShowStatus(ObservableBoolean observableBoolean, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 128L;
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Bit 256 tracks getCountText and refreshes the text of titleText.
     */
    private boolean onChangeViewModelMainTitleOnCall(ObservableField<String> field, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 256L;
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Bit 512 tracks getSecondaryCountText and refreshes the text of timeText.
     */
    private boolean onChangeViewModelSecondaryTimeText(ObservableField<String> field, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 512L;
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Bit 1024 tracks getNoTimeRemaining and sets the visibility of thirdRow.
     */
    private boolean onChangeViewModelShowNoTimeRemainingRow(ObservableBoolean observableBoolean, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 1024L;
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Bit 2048 tracks getOnCallVisible and sets the visibility of firstRow.
     */
    private boolean onChangeViewModelShowBaseOnCallRow(ObservableBoolean observableBoolean, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 2048L;
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Bit 4096 tracks getSecondaryUnitText and refreshes the text of dateText.
     */
    private boolean onChangeViewModelSecondaryDateText(ObservableField<String> field, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 4096L;
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Bit 8192 tracks getHasTimeRemaining and sets the visibility of actionRow.
     */
    private boolean onChangeViewModelShowActionRow(ObservableBoolean observableBoolean, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 8192L;
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Bit 16384 tracks getUnitText and refreshes the text of subtitleText.
     */
    private boolean onChangeViewModelSubtitleValue(ObservableField<String> field, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 16384L;
            }

            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object object) {
        boolean handled = true;
        // Only variable id 15 is accepted and routed to setStatusViewModel; for any other id the
        // method returns false to say this binding did not take it.
        if (15 == variableId) {
            this.setStatusViewModel((OnCallStatusViewModel)object);
        } else {
            handled = false;
        }

        return handled;
    }

    @Override
    public void setStatusViewModel(OnCallStatusViewModel viewModel) {
        // The reference is stored before the bit is set, so the pass that bit 15 triggers reads
        // the new model.
        this.mStatusViewModel = viewModel;
        synchronized(this) {
            // Bit 15 lies in every mask, so every field is read again and re-registered. With
            // null, every bound text clears, every visibility-bound view goes GONE, and fourthRow
            // gets the red headphone drawable.
            dirtyFlags |= 32768L;
        }

        // Tells observers of this binding that variable 15 changed.
        this.notifyPropertyChanged(15);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // The snapshot is taken and cleared under the lock, so bits set by a notification that
        // arrives mid-pass land in the cleared field and cause another pass instead of being lost.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }

        // The model is read once, so every section below works against the same model even if it
        // is replaced during the pass.
        OnCallStatusViewModel statusViewModel = this.mStatusViewModel;

        CharSequence countValue;
        // Each section runs only when its own bit, bit 15 or bit 16 is set. Otherwise its local
        // keeps a default that is never applied, because the write-back at the end checks the same
        // mask.
        if ((dirtyFlags & 0x18001L) != 0L) {
            ObservableField<CharSequence> mainHintOnCall;
            if (statusViewModel != null) {
                mainHintOnCall = statusViewModel.getStatusText();
            } else {
                mainHintOnCall = null;
            }

            // Registering again under the same id moves the listener to the current model's field.
            // Passing null drops the old registration, so a discarded model no longer triggers
            // rebinds.
            this.updateRegistration(0, mainHintOnCall);
            if (mainHintOnCall != null) {
                countValue = mainHintOnCall.get();
            } else {
                countValue = null;
            }
        } else {
            countValue = null;
        }

        Drawable iconDrawable;
        if ((dirtyFlags & 0x18002L) != 0L) {
            ObservableBoolean mainIconOnCall;
            if (statusViewModel != null) {
                mainIconOnCall = statusViewModel.getOnCallActive();
            } else {
                mainIconOnCall = null;
            }

            this.updateRegistration(1, mainIconOnCall);
            // A missing model or a missing field counts as not on call, which selects the red
            // drawable.
            boolean onCall = false;
            if (mainIconOnCall != null) {
                onCall = mainIconOnCall.get();
            }

            long flag;
            if ((dirtyFlags & 0x18002L) != 0L) {
                if (onCall) {
                    flag = 262144L;
                } else {
                    flag = 131072L;
                }

                dirtyFlags |= flag;
            }

            if (onCall) {
                // The drawable is loaded through fourthRow's context, so it resolves against that
                // view's theme.
                iconDrawable = AppCompatResources.getDrawable(this.fourthRow.getContext(), R.drawable.green_head_phones);
            } else {
                iconDrawable = AppCompatResources.getDrawable(this.fourthRow.getContext(), R.drawable.red_head_phones);
            }
        } else {
            iconDrawable = null;
        }

        int titleVisibility;
        // For example, getCountVisible().set(false) notifies local field 2, which sets bit 4. This
        // section then reads false, and the write-back sets titleText to 8, while every other
        // section is skipped because no other mask holds bit 4.
        if ((dirtyFlags & 0x18004L) != 0L) {
            ObservableBoolean showTitle;
            if (statusViewModel != null) {
                showTitle = statusViewModel.getCountVisible();
            } else {
                showTitle = null;
            }

            this.updateRegistration(2, showTitle);
            boolean shown = false;
            if (showTitle != null) {
                shown = showTitle.get();
            }

            long flag;
            if ((dirtyFlags & 0x18004L) != 0L) {
                if (shown) {
                    flag = 67108864L;
                } else {
                    flag = 33554432L;
                }

                dirtyFlags |= flag;
            }

            // 8 is View.GONE and 0 is View.VISIBLE, so a hidden view also gives up its layout
            // space.
            if (!shown) {
                titleVisibility = 8;
            } else {
                titleVisibility = 0;
            }
        } else {
            titleVisibility = 0;
        }

        int timeVisibility;
        if ((dirtyFlags & 0x18008L) != 0L) {
            ObservableBoolean showSecondaryCountText;
            if (statusViewModel != null) {
                showSecondaryCountText = statusViewModel.getSecondaryCountVisible();
            } else {
                showSecondaryCountText = null;
            }

            this.updateRegistration(3, showSecondaryCountText);
            boolean shown = false;
            if (showSecondaryCountText != null) {
                shown = showSecondaryCountText.get();
            }

            long flag;
            if ((dirtyFlags & 0x18008L) != 0L) {
                if (shown) {
                    flag = 17179869184L;
                } else {
                    flag = 8589934592L;
                }

                dirtyFlags |= flag;
            }

            if (!shown) {
                timeVisibility = 8;
            } else {
                timeVisibility = 0;
            }
        } else {
            timeVisibility = 0;
        }

        int secondRowVisibility;
        if ((dirtyFlags & 0x18010L) != 0L) {
            ObservableBoolean showOffDutyRow;
            if (statusViewModel != null) {
                showOffDutyRow = statusViewModel.getOffDutyVisible();
            } else {
                showOffDutyRow = null;
            }

            this.updateRegistration(4, showOffDutyRow);
            boolean shown = false;
            if (showOffDutyRow != null) {
                shown = showOffDutyRow.get();
            }

            long flag;
            if ((dirtyFlags & 0x18010L) != 0L) {
                if (shown) {
                    flag = 4194304L;
                } else {
                    flag = 2097152L;
                }

                dirtyFlags |= flag;
            }

            if (!shown) {
                secondRowVisibility = 8;
            } else {
                secondRowVisibility = 0;
            }
        } else {
            secondRowVisibility = 0;
        }

        int dateVisibility;
        if ((dirtyFlags & 0x18020L) != 0L) {
            ObservableBoolean showSecondaryText;
            if (statusViewModel != null) {
                showSecondaryText = statusViewModel.getSecondaryUnitVisible();
            } else {
                showSecondaryText = null;
            }

            this.updateRegistration(5, showSecondaryText);
            boolean shown = false;
            if (showSecondaryText != null) {
                shown = showSecondaryText.get();
            }

            long flag;
            if ((dirtyFlags & 0x18020L) != 0L) {
                if (shown) {
                    flag = 1048576L;
                } else {
                    flag = 524288L;
                }

                dirtyFlags |= flag;
            }

            if (!shown) {
                dateVisibility = 8;
            } else {
                dateVisibility = 0;
            }
        } else {
            dateVisibility = 0;
        }

        int subtitleVisibility;
        if ((dirtyFlags & 0x18040L) != 0L) {
            ObservableBoolean showSubtitle;
            if (statusViewModel != null) {
                showSubtitle = statusViewModel.getUnitVisible();
            } else {
                showSubtitle = null;
            }

            this.updateRegistration(6, showSubtitle);
            boolean shown = false;
            if (showSubtitle != null) {
                shown = showSubtitle.get();
            }

            long flag;
            if ((dirtyFlags & 0x18040L) != 0L) {
                if (shown) {
                    flag = 268435456L;
                } else {
                    flag = 134217728L;
                }

                dirtyFlags |= flag;
            }

            if (!shown) {
                subtitleVisibility = 8;
            } else {
                subtitleVisibility = 0;
            }
        } else {
            subtitleVisibility = 0;
        }

        int footerVisibility;
        if ((dirtyFlags & 0x18080L) != 0L) {
            ObservableBoolean showStatus;
            if (statusViewModel != null) {
                showStatus = statusViewModel.getStatusVisible();
            } else {
                showStatus = null;
            }

            this.updateRegistration(7, showStatus);
            boolean shown = false;
            if (showStatus != null) {
                shown = showStatus.get();
            }

            long flag;
            if ((dirtyFlags & 0x18080L) != 0L) {
                if (shown) {
                    flag = 4294967296L;
                } else {
                    flag = 2147483648L;
                }

                dirtyFlags |= flag;
            }

            if (!shown) {
                footerVisibility = 8;
            } else {
                footerVisibility = 0;
            }
        } else {
            footerVisibility = 0;
        }

        String titleValue;
        // titleText is fed by getCountText, while countText is fed by getStatusText, so the view
        // names do not follow the getter names.
        if ((dirtyFlags & 0x18100L) != 0L) {
            ObservableField<String> mainTitleOnCall;
            if (statusViewModel != null) {
                mainTitleOnCall = statusViewModel.getCountText();
            } else {
                mainTitleOnCall = null;
            }

            this.updateRegistration(8, mainTitleOnCall);
            if (mainTitleOnCall != null) {
                titleValue = mainTitleOnCall.get();
            } else {
                titleValue = null;
            }
        } else {
            titleValue = null;
        }

        String timeValue;
        if ((dirtyFlags & 0x18200L) != 0L) {
            ObservableField<String> secondaryTimeText;
            if (statusViewModel != null) {
                // timeText shows getSecondaryCountText, and dateText below shows
                // getSecondaryUnitText.
                secondaryTimeText = statusViewModel.getSecondaryCountText();
            } else {
                secondaryTimeText = null;
            }

            this.updateRegistration(9, secondaryTimeText);
            if (secondaryTimeText != null) {
                timeValue = secondaryTimeText.get();
            } else {
                timeValue = null;
            }
        } else {
            timeValue = null;
        }

        int thirdRowVisibility;
        if ((dirtyFlags & 0x18400L) != 0L) {
            ObservableBoolean showNoTimeRemainingRow;
            if (statusViewModel != null) {
                showNoTimeRemainingRow = statusViewModel.getNoTimeRemaining();
            } else {
                showNoTimeRemainingRow = null;
            }

            this.updateRegistration(10, showNoTimeRemainingRow);
            boolean shown = false;
            if (showNoTimeRemainingRow != null) {
                shown = showNoTimeRemainingRow.get();
            }

            long flag;
            if ((dirtyFlags & 0x18400L) != 0L) {
                if (shown) {
                    flag = 1073741824L;
                } else {
                    flag = 536870912L;
                }

                dirtyFlags |= flag;
            }

            if (!shown) {
                thirdRowVisibility = 8;
            } else {
                thirdRowVisibility = 0;
            }
        } else {
            thirdRowVisibility = 0;
        }

        int firstRowVisibility;
        if ((dirtyFlags & 0x18800L) != 0L) {
            ObservableBoolean showBaseOnCallRow;
            if (statusViewModel != null) {
                showBaseOnCallRow = statusViewModel.getOnCallVisible();
            } else {
                showBaseOnCallRow = null;
            }

            this.updateRegistration(11, showBaseOnCallRow);
            boolean shown = false;
            if (showBaseOnCallRow != null) {
                shown = showBaseOnCallRow.get();
            }

            long flag;
            if ((dirtyFlags & 0x18800L) != 0L) {
                if (shown) {
                    flag = 16777216L;
                } else {
                    flag = 8388608L;
                }

                dirtyFlags |= flag;
            }

            if (!shown) {
                firstRowVisibility = 8;
            } else {
                firstRowVisibility = 0;
            }
        } else {
            firstRowVisibility = 0;
        }

        String dateValue;
        // Mask 0x19000 is bit 12 (4096) plus bits 15 and 16.
        if ((dirtyFlags & 0x19000L) != 0L) {
            ObservableField<String> secondaryDateText;
            if (statusViewModel != null) {
                secondaryDateText = statusViewModel.getSecondaryUnitText();
            } else {
                secondaryDateText = null;
            }

            this.updateRegistration(12, secondaryDateText);
            if (secondaryDateText != null) {
                dateValue = secondaryDateText.get();
            } else {
                dateValue = null;
            }
        } else {
            dateValue = null;
        }

        int actionRowVisibility;
        // Mask 0x1a000 is bit 13 (8192) plus bits 15 and 16.
        if ((dirtyFlags & 0x1a000L) != 0L) {
            ObservableBoolean showActionRow;
            if (statusViewModel != null) {
                showActionRow = statusViewModel.getHasTimeRemaining();
            } else {
                showActionRow = null;
            }

            this.updateRegistration(13, showActionRow);
            boolean shown = false;
            if (showActionRow != null) {
                shown = showActionRow.get();
            }

            long flag;
            if ((dirtyFlags & 0x1a000L) != 0L) {
                if (shown) {
                    flag = 68719476736L;
                } else {
                    flag = 34359738368L;
                }

                dirtyFlags |= flag;
            }

            if (!shown) {
                actionRowVisibility = 8;
            } else {
                actionRowVisibility = 0;
            }
        } else {
            actionRowVisibility = 0;
        }

        String subtitleValue;
        // Mask 0x1c000 is bit 14 (16384) plus bits 15 and 16.
        if ((dirtyFlags & 0x1c000L) != 0L) {
            ObservableField<String> subtitleField;
            if (statusViewModel != null) {
                subtitleField = statusViewModel.getUnitText();
            } else {
                subtitleField = null;
            }

            this.updateRegistration(14, subtitleField);
            if (subtitleField != null) {
                subtitleValue = subtitleField.get();
            } else {
                subtitleValue = null;
            }
        } else {
            subtitleValue = null;
        }

        // In the write-back phase, each view call is guarded by the same mask as the section that
        // computed its value, so no default null or 0 from a skipped section reaches a view.
        if ((dirtyFlags & 0x18100L) != 0L) {
            TextViewBindingAdapter.setText(this.titleText, titleValue);
        }

        if ((dirtyFlags & 0x18004L) != 0L) {
            this.titleText.setVisibility(titleVisibility);
        }

        // The watchers are attached only on a full invalidation, not on a model swap, because the
        // listeners look up mStatusViewModel themselves at each edit.
        if ((dirtyFlags & 65536L) != 0L) {
            TextViewBindingAdapter.setTextWatcher(this.titleText, null, null, null, this.firstTextListener);
            TextViewBindingAdapter.setTextWatcher(this.subtitleText, null, null, null, this.secondTextListener);
            TextViewBindingAdapter.setTextWatcher(this.countText, null, null, null, this.thirdTextListener);
            TextViewBindingAdapter.setTextWatcher(this.timeText, null, null, null, this.fourthTextListener);
            TextViewBindingAdapter.setTextWatcher(this.dateText, null, null, null, this.fifthTextListener);
        }

        if ((dirtyFlags & 0x1c000L) != 0L) {
            TextViewBindingAdapter.setText(this.subtitleText, subtitleValue);
        }

        if ((dirtyFlags & 0x18040L) != 0L) {
            this.subtitleText.setVisibility(subtitleVisibility);
        }

        if ((dirtyFlags & 0x18800L) != 0L) {
            this.firstRow.setVisibility(firstRowVisibility);
        }

        if ((dirtyFlags & 0x18010L) != 0L) {
            this.secondRow.setVisibility(secondRowVisibility);
        }

        if ((dirtyFlags & 0x18400L) != 0L) {
            this.thirdRow.setVisibility(thirdRowVisibility);
        }

        // setBackground replaces the whole background of fourthRow with the chosen headphone
        // drawable.
        if ((dirtyFlags & 0x18002L) != 0L) {
            this.fourthRow.setBackground(iconDrawable);
        }

        if ((dirtyFlags & 0x18001L) != 0L) {
            TextViewBindingAdapter.setText(this.countText, countValue);
        }

        if ((dirtyFlags & 0x18080L) != 0L) {
            this.footerLayout.setVisibility(footerVisibility);
        }

        if ((dirtyFlags & 0x18200L) != 0L) {
            TextViewBindingAdapter.setText(this.timeText, timeValue);
        }

        if ((dirtyFlags & 0x18008L) != 0L) {
            this.timeText.setVisibility(timeVisibility);
        }

        if ((dirtyFlags & 0x19000L) != 0L) {
            TextViewBindingAdapter.setText(this.dateText, dateValue);
        }

        if ((dirtyFlags & 0x18020L) != 0L) {
            this.dateText.setVisibility(dateVisibility);
        }

        if ((dirtyFlags & 0x1a000L) != 0L) {
            this.actionRow.setVisibility(actionRowVisibility);
        }

    }

    // Views without bound values, mapped to their index in the bindings array
    private static final SparseIntArray VIEW_INDEXES = new SparseIntArray();

    static {
        // These entries fill slots 11 to 17 of the 18-slot array, and the constructor casts each
        // slot to a fixed view type, so any index changed here must match the cast at that
        // position.
        VIEW_INDEXES.put(R.id.label_wrapper, 11);
        VIEW_INDEXES.put(R.id.next, 12);
        VIEW_INDEXES.put(R.id.second_line, 13);
        VIEW_INDEXES.put(R.id.on_call_first_line, 14);
        VIEW_INDEXES.put(R.id.linearLayout, 15);
        VIEW_INDEXES.put(R.id.sevenDayHolder, 16);
        VIEW_INDEXES.put(R.id.plus, 17);
    }
}
