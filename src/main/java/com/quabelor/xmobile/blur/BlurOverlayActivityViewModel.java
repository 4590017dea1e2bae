/*
 * Drives the overlay's countdown from three observable flags: view attached, data loaded and timer
 * started. startCountdown stores a millisecond deadline and formats the phone number, and
 * onViewAttached records the view. Once the combined flags allow it, onTimerStateChanged schedules
 * a delayed close. Closing disposes every subscription, clears the deadline and tells the view to
 * navigate to alerts.
 */
package com.quabelor.xmobile.blur;

import androidx.annotation.VisibleForTesting;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;

import com.google.common.base.Strings;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.quabelor.xmobile.QuabeLorApplication_MembersInjector;
import com.quabelor.xmobile.mvvm.ViewModel;
import com.quabelor.xmobile.utils.rxjava.FieldUtils;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class BlurOverlayActivityViewModel extends ViewModel {

    public final ObservableField<String> phoneNumberField = new ObservableField<>();
    /**
     * Set true only after the formatted number proved non-empty.
     */
    public final ObservableBoolean numberValid = new ObservableBoolean(false);

    private BlurOverlayView view = null;

    private ObservableField<Boolean> viewAttached = new ObservableField<>(false);
    private ObservableField<Boolean> dataLoaded = new ObservableField<>(false);
    private ObservableField<Boolean> timerStarted = new ObservableField<>(false);
    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Field initializers run before the constructor body, so the combined subscription always uses
     * the main thread; replacing this in a test affects only timers scheduled afterwards.
     */
    @VisibleForTesting Scheduler scheduler = AndroidSchedulers.mainThread();

    //Timer start when all 3 conditions are true
    //viewAttached == true && dataLoaded == true && timerStarted == false
    public BlurOverlayActivityViewModel() {
        // The predicate is true only while the view is attached and data is loaded but no timer
        // has started; onTimerStateChanged sets timerStarted, so later emissions are false and
        // only one timer starts.
        disposables.add(
                Observable.combineLatest(FieldUtils.toObservable(viewAttached), FieldUtils.toObservable(dataLoaded), FieldUtils.toObservable(timerStarted), (viewAttached, dataLoaded, timerStarted) -> viewAttached && dataLoaded && !timerStarted)
                        .observeOn(scheduler)
                        .subscribe(this::onTimerStateChanged));
    }

    //countdown value is given in seconds
    public void startCountdown(float countdownValueInSec, String countryCode, String phoneNumber) {
        if(countdownValueInSec <= 0 || (expirationTime > 0 && (System.currentTimeMillis() > expirationTime))) {
            closeOverlay();
        }

        // For example, 3.5 s rounds to 3500 ms, giving a deadline 3500 ms from now.
        long countDown = Math.round(countdownValueInSec * 1000);
        expirationTime = System.currentTimeMillis() + countDown;
        phoneNumberField.set(QuabeLorApplication_MembersInjector.formatPhoneNumber(countryCode, phoneNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL));
        // A null or empty formatted number aborts with IllegalArgumentException before dataLoaded
        // is set, so no timer is armed.
        if(Strings.isNullOrEmpty(phoneNumberField.get())) {
            throw new IllegalArgumentException("Invalid Phone number");
        }
        numberValid.set(true);
        dataLoaded.set(true);
    }

    @Override
    public void onViewAttached(boolean isViewRecreated) {
        this.view = (BlurOverlayView) getView();
        viewAttached.set(true);
    }

    @VisibleForTesting
    public void onTimerStateChanged(Boolean startTimer) throws Exception {
        if(startTimer) {
            // Marked first so the combined predicate turns false and no second timer starts.
            timerStarted.set(true);
            // Remaining time until the stored deadline: a 3500 ms deadline with the view attaching
            // 500 ms later leaves 3000 ms.
            long countDown = expirationTime - System.currentTimeMillis();
            if (countDown > 0) {
                Disposable d = Observable.just(1)
                        .observeOn(scheduler)
                        .delay(countDown, TimeUnit.MILLISECONDS)
                        .doOnNext(integer -> {
                            if (isRunning()) {
                                closeOverlay();
                            }
                        })
                        .subscribe();
                // Tracked so that dispose in closeOverlay cancels a pending close.
                disposables.add(d);
            } else {
                closeOverlay();
            }
        }
    }

    /**
     * Deadline in epoch milliseconds; 0 means none, which the expiry check in startCountdown
     * treats as not expired.
     */
    private long expirationTime;

    private void closeOverlay() {
        // After dispose, the composite disposes anything added later at once, so no timer from
        // this instance survives closing.
        disposables.dispose();
        expirationTime = 0;
        if(view != null) {
            view.navigateToAlerts();
        }
    }

    interface BlurOverlayView {
        void navigateToAlerts();
    }
}
