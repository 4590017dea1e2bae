/*
 * Declares the typed fields for the join-conference layout: two buttons, two included layouts
 * (phone entry and progress circle), and three view model variables. Only the phone entry and
 * progress circle models get abstract setters here.
 */
package com.quabelor.xmobile.databinding;

import android.view.View;
import android.widget.Button;

import androidx.databinding.ViewDataBinding;

import com.quabelor.xmobile.component.phone.PhoneEntryViewModel;
import com.quabelor.xmobile.progresscircle.ProgressCircleViewModel;
import com.quabelor.xmobile.widget.joinconference.JoinConferenceViewModel;

public abstract class FragmentJoinConferenceBinding extends ViewDataBinding {
    public final Button joinButton;

    public final PhoneEntryBinding phoneEntry;

    public final ProgressCircleBindableBinding progressCircle;

    public final Button cancelButton;

    protected PhoneEntryViewModel mPhoneEntryViewModel;
    protected ProgressCircleViewModel mProgressCircleViewModel;
    /**
     * No setter for this model is declared in this class.
     */
    protected JoinConferenceViewModel mJoinConferenceViewModel;

    /**
     * @param bindingComponent The bindable component
     * @param root             The view that contains this layout, and the views with {@code android:tag}
     * @param localFieldCount  The number of fields, including those that don't have fields
     *                         but have variables.
     */
    protected FragmentJoinConferenceBinding(Object bindingComponent, View root, int localFieldCount
        , Button joinButton
        , PhoneEntryBinding phoneEntry
        , ProgressCircleBindableBinding progressCircle
        , Button cancelButton
        ) {
        super(bindingComponent, root, localFieldCount);
        this.joinButton = joinButton;
        this.phoneEntry = phoneEntry;
        // Each included binding is registered as contained right after it is stored, which ties it
        // to this binding as its parent.
        setContainedBinding(phoneEntry);
        this.progressCircle = progressCircle;
        setContainedBinding(progressCircle);
        this.cancelButton = cancelButton;
    }
    public abstract void setPhoneEntryViewModel(PhoneEntryViewModel phoneEntryViewModel);

    public abstract void setProgressCircleViewModel(ProgressCircleViewModel progressCircleViewModel);
}
