/*
 * Holds references to the temporary-absence form's views: title, start date and time, end date and
 * time with a clear button, a reason input and the form's root layout. A subclass finds the views
 * and passes them to the constructor, which keeps sixteen of them in public fields and discards
 * the rest. The view model and the fragment are handed in through two abstract setters that
 * subclasses implement.
 */
package com.quabelor.xmobile.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.quabelor.xmobile.contacts.view.TemporaryAbsenceDetailsFragment;
import com.quabelor.xmobile.contacts.view.model.TemporaryAbsenceDetailsViewModel;

public abstract class FragmentTemporaryAbsenceDetailsBinding extends ViewDataBinding {
    public final TextView titleText;

    public final TextInputLayout titleInput;

    public final Button startDateButton;

    public final TextInputEditText startDateInput;

    public final TextInputLayout startTimeInputLayout;

    public final TextInputEditText startTimeInput;

    public final TextInputLayout endDateInputLayout;

    public final ImageButton clearButton;

    public final TextView endDateText;

    public final TextInputLayout endDateInputLayoutAlt;

    public final Button endTimeButton;

    public final TextInputEditText endTimeInput;

    public final TextInputLayout endTimeInputLayout;

    public final TextInputEditText reasonInput;

    public final TextInputLayout reasonInputLayout;

    public final ConstraintLayout rootLayout;

    /**
     * Left for subclasses to assign, since this class never writes it or mFragment.
     */
    protected TemporaryAbsenceDetailsViewModel mViewModel;

    protected TemporaryAbsenceDetailsFragment mFragment;

    /**
     * Each kept parameter goes to the field of the same name. startTimeLayout, the three icon
     * views, tItleText, guideline, view, view1 and view2 are accepted but not stored, so they
     * cannot be reached through this binding.
     */
    protected FragmentTemporaryAbsenceDetailsBinding(Object _bindingComponent, View _root, int _localFieldCount
            , TextView titleText
            , TextInputLayout titleInput
            , Button startDateButton
            , ConstraintLayout startTimeLayout
            , TextInputEditText startDateInput
            , TextInputLayout startTimeInputLayout
            , TextInputEditText startTimeInput
            , TextInputLayout endDateInputLayout
            , ImageView startTimeIcon
            , ImageView startDateIcon
            , ImageView endDateIcon
            , ImageButton clearButton
            , TextView endDateText
            , TextInputLayout endDateInputLayoutAlt
            , Button endTimeButton
            , TextInputEditText endTimeInput
            , TextInputLayout endTimeInputLayout
            , TextInputEditText reasonInput
            , TextInputLayout reasonInputLayout
            , ConstraintLayout rootLayout
            , TextView tItleText
            , Guideline guideline
            , View view
            , View view1
            , View view2
            ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.titleText = titleText;
        this.titleInput = titleInput;
        this.startDateButton = startDateButton;
        this.startDateInput = startDateInput;
        this.startTimeInputLayout = startTimeInputLayout;
        this.startTimeInput = startTimeInput;
        this.endDateInputLayout = endDateInputLayout;
        this.clearButton = clearButton;
        this.endDateText = endDateText;
        this.endDateInputLayoutAlt = endDateInputLayoutAlt;
        this.endTimeButton = endTimeButton;
        this.endTimeInput = endTimeInput;
        this.endTimeInputLayout = endTimeInputLayout;
        this.reasonInput = reasonInput;
        this.reasonInputLayout = reasonInputLayout;
        this.rootLayout = rootLayout;
    }

    /**
     * Declared abstract, so every concrete binding decides how the view model is stored and
     * applied.
     */
    public abstract void setViewModel(TemporaryAbsenceDetailsViewModel viewModel);

    public abstract void setFragment(TemporaryAbsenceDetailsFragment fragment);

}
