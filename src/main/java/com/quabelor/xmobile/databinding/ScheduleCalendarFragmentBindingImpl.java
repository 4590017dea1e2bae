/*
 * Binds the schedule calendar screen to a ScheduleCalendarViewModel. It watches seven observables
 * on the model and copies their values into the month and date texts, the tints of the navigation
 * buttons, the calendar's boundary and row-count settings, and the root's visibility. It also
 * forwards the three button clicks to the model. All state lives in one dirty-bit word: observable
 * changes and setCalendarViewModel set bits, and executeBindings snapshots and clears them, then
 * refreshes only the views whose bits are set. Bits 0x1 to 0x40 track observable slots 0 to 6,
 * 0x80 tracks the model reference and 0x100 a full invalidation.
 */
package com.quabelor.xmobile.databinding;

import android.content.res.ColorStateList;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.kizitonwose.calendarview.CalendarView;
import com.quabelor.xmobile.R;
import com.quabelor.xmobile.generated.callback.OnClickListener;
import com.quabelor.xmobile.schedule.ScheduleCalendarViewModel;

public class ScheduleCalendarFragmentBindingImpl extends ScheduleCalendarFragmentBinding implements OnClickListener.Listener {

    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Only the seven weekday labels are found by id, at slots 7 to 13. The root is slot 0, and
        // slots 1 to 6 are filled from the views' binding tags, which the constructor clears
        // afterward.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.dayOfWeek1, 7);
        sViewsWithIds.put(R.id.dayOfWeek2, 8);
        sViewsWithIds.put(R.id.dayOfWeek3, 9);
        sViewsWithIds.put(R.id.dayOfWeek4, 10);
        sViewsWithIds.put(R.id.dayOfWeek5, 11);
        sViewsWithIds.put(R.id.dayOfWeek6, 12);
        sViewsWithIds.put(R.id.dayOfWeek7, 13);
    }
    // views
    @NonNull
    private final LinearLayout mboundView0;
    // click callbacks, dispatched to _internalCallbackOnClick by their source id
    private final View.OnClickListener mCallback22;
    private final View.OnClickListener mCallback21;
    private final View.OnClickListener mCallback23;

    public ScheduleCalendarFragmentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Asks for 14 slots: the root at 0, the six tagged views at 1 to 6 and the weekday labels
        // at 7 to 13.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 14, null, sViewsWithIds));
    }
    private ScheduleCalendarFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 7 reserves one observable slot per model property read in
        // executeBindings. They are numbered 0 to 6, matching the cases in onFieldChange.
        super(bindingComponent, root, 7
            , (TextView) bindings[7]
            , (TextView) bindings[8]
            , (TextView) bindings[9]
            , (TextView) bindings[10]
            , (TextView) bindings[11]
            , (TextView) bindings[12]
            , (TextView) bindings[13]
            , (ImageButton) bindings[5]
            , (ImageButton) bindings[3]
            , (TextView) bindings[1]
            , (TextView) bindings[2]
            , (CalendarView) bindings[6]
            , (Button) bindings[4]
            );
        this.mboundView0 = (LinearLayout) bindings[0];
        // Clears the binding tags that mapBindings used to locate these views.
        this.mboundView0.setTag(null);
        this.nextMonthButton.setTag(null);
        this.previousMonthButton.setTag(null);
        this.monthTitle.setTag(null);
        this.selectedDateText.setTag(null);
        this.calendar.setTag(null);
        this.todayButton.setTag(null);
        // Lets the binding be looked up later from the root view through the R.id.dataBinding tag.
        root.setTag(R.id.dataBinding, this);
        // Source ids 1, 2 and 3 must match the cases in _internalCallbackOnClick: previous month, today and
        // next month.
        this.mCallback22 = new OnClickListener(this, 2);
        this.mCallback21 = new OnClickListener(this, 1);
        this.mCallback23 = new OnClickListener(this, 3);
        // Sets only 0x100, which every mask in executeBindings includes. So the first pass
        // refreshes every view and attaches the click callbacks created just above.
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing under the lock means a change that arrives during this pass
            // sets fresh bits and requests another pass, instead of being wiped out by this one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Read once, so every section in this pass works on the same model even if
        // setCalendarViewModel runs on another thread meanwhile.
        ScheduleCalendarViewModel calendarViewModel = mViewModel;
        // These defaults are what a null model or a null observable produces: null texts, a GONE
        // root, grey tints, no boundaries and a row count of 0.
        String calendarViewModelMonthTitle = null;
        ObservableField<String> calendarViewModelMonthTitleObservableField = null;
        boolean calendarViewModelLoadingVisible = false;
        ObservableBoolean calendarViewModelLoadingVisibleObservableBoolean = null;
        int calendarViewModelLoadingVisibleVisibleGone = 0;
        String calendarViewModelSelectedDateText = null;
        ObservableField<String> calendarViewModelSelectedDateTextObservableField = null;
        boolean calendarViewModelCalendarExpanded = false;
        ObservableBoolean calendarViewModelCalendarExpandedObservableBoolean = null;
        boolean calendarViewModelNextMonthEnabled = false;
        ObservableBoolean calendarViewModelNextMonthEnabledObservableBoolean = null;
        int calendarViewModelNextMonthEnabledTint = 0;
        int calendarViewModelCalendarVisibilityInt = 0;
        ObservableInt calendarViewModelCalendarVisibility = null;
        boolean calendarViewModelPreviousMonthEnabled = false;
        ObservableBoolean calendarViewModelPreviousMonthEnabledObservableBoolean = null;
        int calendarViewModelPreviousMonthEnabledTint = 0;

        // 0x1ff is the union of every bit that a section below tests, so a pass with no known bit
        // set skips all the reads.
        if ((dirtyFlags & 0x1ffL) != 0) {


            // For example, if only the month title observable fired, dirtyFlags is 0x1. Then 0x1 &
            // 0x181 is nonzero here, while every other mask gives zero, so only monthTitle is
            // re-read and set.
            if ((dirtyFlags & 0x181L) != 0) {

                    if (calendarViewModel != null) {
                        // read calendarViewModel.monthTitle
                        calendarViewModelMonthTitleObservableField = calendarViewModel.getMonthTitle();
                    }
                    // Registers a listener on local field slot 0 for this observable, replacing
                    // any earlier one. Passing null drops the registration, which is what happens
                    // with a null model.
                    updateRegistration(0, calendarViewModelMonthTitleObservableField);


                    if (calendarViewModelMonthTitleObservableField != null) {
                        // read calendarViewModel.monthTitle.get()
                        calendarViewModelMonthTitle = calendarViewModelMonthTitleObservableField.get();
                    }
            }
            if ((dirtyFlags & 0x182L) != 0) {

                    // The value of getLoading drives the visibility of the root LinearLayout, not
                    // a separate view.
                    if (calendarViewModel != null) {
                        // read calendarViewModel.loadingVisible
                        calendarViewModelLoadingVisibleObservableBoolean = calendarViewModel.getLoading();
                    }
                    updateRegistration(1, calendarViewModelLoadingVisibleObservableBoolean);


                    if (calendarViewModelLoadingVisibleObservableBoolean != null) {
                        // read calendarViewModel.loadingVisible.get()
                        calendarViewModelLoadingVisible = calendarViewModelLoadingVisibleObservableBoolean.get();
                    }


                if((dirtyFlags & 0x182L) != 0) {
                    if(calendarViewModelLoadingVisible) {
                            dirtyFlags |= 0x1000L;
                    }
                    else {
                            dirtyFlags |= 0x800L;
                    }
                }
                    // read calendarViewModelLoadingVisible ? View.VISIBLE : View.GONE
                    calendarViewModelLoadingVisibleVisibleGone = ((calendarViewModelLoadingVisible) ? (View.VISIBLE) : (View.GONE));
            }
            if ((dirtyFlags & 0x184L) != 0) {

                    // The value of getFilterTitle becomes the text of selectedDateText.
                    if (calendarViewModel != null) {
                        // read calendarViewModel.selectedDateText
                        calendarViewModelSelectedDateTextObservableField = calendarViewModel.getFilterTitle();
                    }
                    updateRegistration(2, calendarViewModelSelectedDateTextObservableField);


                    if (calendarViewModelSelectedDateTextObservableField != null) {
                        // read calendarViewModel.selectedDateText.get()
                        calendarViewModelSelectedDateText = calendarViewModelSelectedDateTextObservableField.get();
                    }
            }
            if ((dirtyFlags & 0x188L) != 0) {

                    // The value of getExpanded is passed to calendar.setHasBoundaries.
                    if (calendarViewModel != null) {
                        // read calendarViewModel.calendarExpanded
                        calendarViewModelCalendarExpandedObservableBoolean = calendarViewModel.getExpanded();
                    }
                    updateRegistration(3, calendarViewModelCalendarExpandedObservableBoolean);


                    if (calendarViewModelCalendarExpandedObservableBoolean != null) {
                        // read calendarViewModel.calendarExpanded.get()
                        calendarViewModelCalendarExpanded = calendarViewModelCalendarExpandedObservableBoolean.get();
                    }
            }
            if ((dirtyFlags & 0x190L) != 0) {

                    // The value of getCanGoForward picks the next-month tint: colorSecondary when
                    // true, and xGrey when false or when the model or observable is null.
                    if (calendarViewModel != null) {
                        // read calendarViewModel.nextMonthEnabled
                        calendarViewModelNextMonthEnabledObservableBoolean = calendarViewModel.getCanGoForward();
                    }
                    updateRegistration(4, calendarViewModelNextMonthEnabledObservableBoolean);


                    if (calendarViewModelNextMonthEnabledObservableBoolean != null) {
                        // read calendarViewModel.nextMonthEnabled.get()
                        calendarViewModelNextMonthEnabled = calendarViewModelNextMonthEnabledObservableBoolean.get();
                    }


                if((dirtyFlags & 0x190L) != 0) {
                    if(calendarViewModelNextMonthEnabled) {
                            dirtyFlags |= 0x400L;
                    }
                    else {
                            dirtyFlags |= 0x200L;
                    }
                }


                    // read calendarViewModelNextMonthEnabled ? @color/colorSecondary : @color/xGrey
                    calendarViewModelNextMonthEnabledTint = ((calendarViewModelNextMonthEnabled) ? (ViewDataBinding.getColorFromResource(nextMonthButton, R.color.colorSecondary)) : (ViewDataBinding.getColorFromResource(nextMonthButton, R.color.xGrey)));
            }
            if ((dirtyFlags & 0x1a0L) != 0) {

                    // The int from getViewMode goes straight to calendar.setMaxRowCount; a null
                    // model gives 0.
                    if (calendarViewModel != null) {
                        // read calendarViewModel.calendarVisibility
                        calendarViewModelCalendarVisibility = calendarViewModel.getViewMode();
                    }
                    updateRegistration(5, calendarViewModelCalendarVisibility);


                    if (calendarViewModelCalendarVisibility != null) {
                        // read calendarViewModel.calendarVisibility.get()
                        calendarViewModelCalendarVisibilityInt = calendarViewModelCalendarVisibility.get();
                    }
            }
            if ((dirtyFlags & 0x1c0L) != 0) {

                    // The value of getCanGoBack picks the previous-month tint by the same rule as
                    // the next-month one.
                    if (calendarViewModel != null) {
                        // read calendarViewModel.previousMonthEnabled
                        calendarViewModelPreviousMonthEnabledObservableBoolean = calendarViewModel.getCanGoBack();
                    }
                    updateRegistration(6, calendarViewModelPreviousMonthEnabledObservableBoolean);


                    if (calendarViewModelPreviousMonthEnabledObservableBoolean != null) {
                        // read calendarViewModel.previousMonthEnabled.get()
                        calendarViewModelPreviousMonthEnabled = calendarViewModelPreviousMonthEnabledObservableBoolean.get();
                    }


                if((dirtyFlags & 0x1c0L) != 0) {
                    if(calendarViewModelPreviousMonthEnabled) {
                            dirtyFlags |= 0x4000L;
                    }
                    else {
                            dirtyFlags |= 0x2000L;
                    }
                }


                    // read calendarViewModelPreviousMonthEnabled ? @color/colorSecondary : @color/xGrey
                    calendarViewModelPreviousMonthEnabledTint = ((calendarViewModelPreviousMonthEnabled) ? (ViewDataBinding.getColorFromResource(previousMonthButton, R.color.colorSecondary)) : (ViewDataBinding.getColorFromResource(previousMonthButton, R.color.xGrey)));
            }

        }


        if ((dirtyFlags & 0x182L) != 0) {

            // The root goes GONE whenever the loading value is false, which includes the case of a
            // null model.
            this.mboundView0.setVisibility(calendarViewModelLoadingVisibleVisibleGone);
        }
        if ((dirtyFlags & 0x100L) != 0) {

            // Listeners are attached only on a full invalidation, because the callback objects
            // never change. A model swap alone (0x80) does not re-attach them; the callbacks read
            // mViewModel when the click happens.
            this.nextMonthButton.setOnClickListener(mCallback23);
            this.previousMonthButton.setOnClickListener(mCallback21);
            this.todayButton.setOnClickListener(mCallback22);
        }
        // image tint lists need API 21
        if ((dirtyFlags & 0x190L) != 0 && ViewDataBinding.getBuildSdkInt() >= 21) {

            // The tint colour is resolved above even on older platforms; it is applied only here,
            // behind the API check.
            this.nextMonthButton.setImageTintList(ColorStateList.valueOf(calendarViewModelNextMonthEnabledTint));
        }
        if ((dirtyFlags & 0x1c0L) != 0 && ViewDataBinding.getBuildSdkInt() >= 21) {

            this.previousMonthButton.setImageTintList(ColorStateList.valueOf(calendarViewModelPreviousMonthEnabledTint));
        }
        if ((dirtyFlags & 0x181L) != 0) {

            // TextViewBindingAdapter.setText leaves the view alone when the new text equals the
            // current one.
            TextViewBindingAdapter.setText(this.monthTitle, calendarViewModelMonthTitle);
        }
        if ((dirtyFlags & 0x184L) != 0) {

            TextViewBindingAdapter.setText(this.selectedDateText, calendarViewModelSelectedDateText);
        }
        if ((dirtyFlags & 0x188L) != 0) {

            // Assigns the result of the getExpanded read above.
            this.calendar.setHasBoundaries(calendarViewModelCalendarExpanded);
        }
        if ((dirtyFlags & 0x1a0L) != 0) {

            this.calendar.setMaxRowCount(calendarViewModelCalendarVisibilityInt);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                // True from any change or invalidation until the next pass clears the bits.
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Assigns rather than ORs: any bits already set add nothing, since 0x100 is in every
            // mask.
            mDirtyFlags = 0x100L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Variable id 15 is the only one accepted. For any other id it returns false, so the
        // caller can tell the value was not applied.
        if (15 == variableId) {
            setCalendarViewModel((ScheduleCalendarViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setCalendarViewModel(@Nullable ScheduleCalendarViewModel ViewModel) {
        // The field is set before the bit, so the pass requested below reads the new model.
        this.mViewModel = ViewModel;
        synchronized(this) {
            // 0x80 is in every section mask, so a new model re-reads and re-registers all seven
            // observables. With null, every registration is dropped and the defaults apply.
            mDirtyFlags |= 0x80L;
        }
        // Notifies this binding's own listeners that variable 15 changed, then requests a pass.
        notifyPropertyChanged(15);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateRegistration in executeBindings. Each case marks
        // that slot's bit, which is 0x1 shifted left by the slot number, so slot 5 sets 0x20.
        switch (localFieldId) {
            case 0 :
                return onChangeCalendarViewModelMonthTitle((ObservableField<String>) object, fieldId);
            case 1 :
                return onChangeCalendarViewModelLoadingVisible((ObservableBoolean) object, fieldId);
            case 2 :
                return onChangeCalendarViewModelSelectedDateText((ObservableField<String>) object, fieldId);
            case 3 :
                return onChangeCalendarViewModelCalendarExpanded((ObservableBoolean) object, fieldId);
            case 4 :
                return onChangeCalendarViewModelNextMonthEnabled((ObservableBoolean) object, fieldId);
            case 5 :
                return onChangeCalendarViewModelCalendarVisibility((ObservableInt) object, fieldId);
            case 6 :
                return onChangeCalendarViewModelPreviousMonthEnabled((ObservableBoolean) object, fieldId);
        }
        return false;
    }
    private boolean onChangeCalendarViewModelMonthTitle(ObservableField<String> CalendarViewModelMonthTitle, int fieldId) {
        // The observable types report a set with field id 0. Only that id marks the bit and
        // returns true, which makes the base class request a rebind; other ids are ignored.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeCalendarViewModelLoadingVisible(ObservableBoolean CalendarViewModelLoadingVisible, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeCalendarViewModelSelectedDateText(ObservableField<String> CalendarViewModelSelectedDateText, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeCalendarViewModelCalendarExpanded(ObservableBoolean CalendarViewModelCalendarExpanded, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeCalendarViewModelNextMonthEnabled(ObservableBoolean CalendarViewModelNextMonthEnabled, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeCalendarViewModelCalendarVisibility(ObservableInt CalendarViewModelCalendarVisibility, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeCalendarViewModelPreviousMonthEnabled(ObservableBoolean CalendarViewModelPreviousMonthEnabled, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, View view) {
        // sourceId is the id each OnClickListener was given in the constructor: 1 previous, 2
        // today, 3 next.
        switch(sourceId) {
            case 2: {
                // calendarViewModel.onTodayClick()
                ScheduleCalendarViewModel calendarViewModel = mViewModel;
                // calendarViewModel != null
                boolean calendarViewModelJavaLangObjectNull = false;



                // A click while no model is set does nothing.
                calendarViewModelJavaLangObjectNull = (calendarViewModel) != (null);
                if (calendarViewModelJavaLangObjectNull) {


                    // The today button's action is goToQueryStart on the model.
                    calendarViewModel.goToQueryStart();
                }
                break;
            }
            case 1: {
                // calendarViewModel.onPreviousMonthClick()
                ScheduleCalendarViewModel calendarViewModel = mViewModel;
                // calendarViewModel != null
                boolean calendarViewModelJavaLangObjectNull = false;



                calendarViewModelJavaLangObjectNull = (calendarViewModel) != (null);
                if (calendarViewModelJavaLangObjectNull) {


                    // The previous-month click moves the model back.
                    calendarViewModel.goToPrevious();
                }
                break;
            }
            case 3: {
                // calendarViewModel.onNextMonthClick()
                ScheduleCalendarViewModel calendarViewModel = mViewModel;
                // calendarViewModel != null
                boolean calendarViewModelJavaLangObjectNull = false;



                calendarViewModelJavaLangObjectNull = (calendarViewModel) != (null);
                if (calendarViewModelJavaLangObjectNull) {


                    // The next-month click moves the model forward.
                    calendarViewModel.goToNext();
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
