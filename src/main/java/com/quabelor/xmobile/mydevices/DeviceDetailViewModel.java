/*
 * Holds a PhoneEntryViewModel as a sub view model and as the target of its listener, checks the
 * entered device phone number, and reports problems through the View interface.
 * validatePhoneNumber runs its checks in a fixed order and returns a Single, either at once for
 * clear outcomes or after a user dialog. savePendingPhone and restorePhoneNumber work as a pair
 * that keeps the entered number until the screen is shown again, and hasPendingPhone tells whether
 * the pair is currently filled.
 */
package com.quabelor.xmobile.mydevices;

import com.google.common.base.Strings;
import com.google.i18n.phonenumbers.NumberParseException;
import com.quabelor.xmobile.XLog;
import com.quabelor.xmobile.component.phone.PhoneEntryViewModel;
import com.quabelor.xmobile.component.phone.PhoneEntryViewModel.PhoneNumberValidity;
import com.quabelor.xmobile.mvvm.AggregateViewModel;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class DeviceDetailViewModel extends AggregateViewModel implements PhoneEntryViewModel.PhoneEntryViewModelListener {

    private final PhoneEntryViewModel phoneEntryViewModel = new PhoneEntryViewModel();

    private String pendingPhoneNumber = null;
    private Boolean pendingPhoneValid = null;

    public DeviceDetailViewModel() {
        this.addSubViewModels(this.phoneEntryViewModel);
        this.phoneEntryViewModel.setListener(this);
    }

    private View getDetailView() {
        return (View) getView();
    }

    public PhoneEntryViewModel getPhoneEntryViewModel() {
        return phoneEntryViewModel;
    }

    public boolean hasPendingPhone() {
        return this.pendingPhoneNumber != null && this.pendingPhoneValid != null;
    }

    public void notifyViewChanged() {
        if (getDetailView() != null) {
            getDetailView().onFieldsChanged();
        }
    }

    /**
     * Requires an earlier savePendingPhone: with nothing saved, unboxing pendingPhoneValid throws
     * NullPointerException, so callers check hasPendingPhone first. A parse failure is only
     * logged, and both pending fields are cleared afterwards in either case.
     */
    public void restorePhoneNumber() {
        try {
            this.phoneEntryViewModel.setCombinedPhoneNumber(pendingPhoneNumber);
        } catch (NumberParseException e) {
            XLog.logWarning("DeviceDetailViewModel", "Unable to set device phone number on returning to the fragment.");
        }

        if (!pendingPhoneValid) {
            this.phoneEntryViewModel.saveCurrentState();
        }

        this.pendingPhoneNumber = null;
        this.pendingPhoneValid = null;
    }

    /**
     * The checks stop at the first failure, which shows its error and emits false, in this order:
     * no country selected, an empty unformatted number, an INVALID number, then a premium-rate
     * number.
     */
    public Single<Boolean> validatePhoneNumber() {
        if (!this.phoneEntryViewModel.hasSelectedCountry()) {
            getDetailView().showCountryCodeError();
            return Single.just(Boolean.FALSE);
        }

        if (Strings.isNullOrEmpty(this.phoneEntryViewModel.getUnformattedPhoneNumber())) {
            getDetailView().showPhoneEmptyError();
            return Single.just(Boolean.FALSE);
        }

        PhoneNumberValidity numberValidity = this.phoneEntryViewModel.hasSelectedCountry() ? this.phoneEntryViewModel.getPhoneNumberValidity() : PhoneNumberValidity.INVALID;

        if (numberValidity == PhoneNumberValidity.INVALID) {
            getDetailView().showInvalidPhoneError();
            return Single.just(Boolean.FALSE);
        }

        if (this.phoneEntryViewModel.isPremiumRate()) {
            getDetailView().showPremiumNumberError();
            return Single.just(Boolean.FALSE);
        }

        // Any validity other than VALID or INVALID goes on to the dialog below, where the view
        // gets two runnables that each hold the emitter, and the Single's value comes from
        // whichever one runs. subscribeOn keeps the dialog call on the main thread.
        if (numberValidity == PhoneNumberValidity.VALID) {
            return Single.just(true);
        }

        // Let the user decide whether to keep a number that could not be fully verified
        return Single
                .create(emitter -> getDetailView().showInvalidPhoneDialog(new EmitTrueRunnable(emitter), new EmitFalseRunnable(emitter)))
                .subscribeOn(AndroidSchedulers.mainThread())
                .cast(Boolean.class);
    }

    public void savePendingPhone() {
        this.pendingPhoneNumber = this.phoneEntryViewModel.getFullPhoneNumber();
        // Stores the result of isPhoneNumberChanged, not a validity check, in pendingPhoneValid.
        // restorePhoneNumber calls saveCurrentState only when this value is false.
        this.pendingPhoneValid = this.phoneEntryViewModel.isPhoneNumberChanged();
    }

    public interface View {
        void onFieldsChanged();

        void showCountryCodeError();

        void showPhoneEmptyError();

        void showInvalidPhoneError();

        void showInvalidPhoneDialog(Runnable positiveAction, Runnable negativeAction);

        void showPremiumNumberError();
    }
}
