/*
 * Shows the splash screen by binding the launch layout to LaunchActivityViewModel. Once the view
 * model exists, the activity hands it a progress circle, the application object and two
 * Completables that fade the logo in and out. The Completables are only built here, and the view
 * model decides when to subscribe. The free-tier dialog and other dialogs are turned off for this
 * screen.
 */
package com.quabelor.xmobile.launch;

import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.quabelor.xmobile.R;
import com.quabelor.xmobile.QuabeLorApplication;
import com.quabelor.xmobile.activity.ShowFreeTierDialog;
import com.quabelor.xmobile.activity.XActivityMvvm;
import com.quabelor.xmobile.progresscircle.ProgressCircleViewModel;

import cz.kinst.jakub.viewmodelbinding.ViewModel;

import io.reactivex.Completable;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

@ShowFreeTierDialog(show = false)
public class LaunchActivity extends XActivityMvvm {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setupViewModel(R.layout.launch_activity, LaunchActivityViewModel.class);
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean isDialogAllowed() {
        return false;
    }

    /**
     * Returns a lazy Completable: nothing runs until it is subscribed, then the logo animation
     * starts and completion is signalled on the main thread after the animation's duration, for
     * example 300 ms later if the integer resource holds 300.
     */
    private Completable createAnimationCompletable(int animationResId, int durationResId) {
        final Animation animation = AnimationUtils.loadAnimation(this, animationResId);
        final long duration = getResources().getInteger(durationResId);
        final ImageView splashLogo = findViewById(R.id.splash_logo);

        animation.setDuration(duration);
        // Keeps the last frame applied after the animation ends, so a faded-out logo stays hidden
        // instead of snapping back.
        animation.setFillAfter(true);

        // Starts the animation, then completes once its duration has elapsed
        Runnable startAnimation = () -> splashLogo.startAnimation(animation);
        Objects.requireNonNull(startAnimation, "run is null");
        Completable startAnimationCompletable = Completable.fromRunnable(startAnimation);
        TimeUnit unit = TimeUnit.MILLISECONDS;
        Scheduler scheduler = AndroidSchedulers.mainThread();
        Objects.requireNonNull(unit, "unit is null");
        Objects.requireNonNull(scheduler, "scheduler is null");
        // The false argument makes an error from starting the animation pass on at once instead of
        // after the delay.
        return startAnimationCompletable.delay(duration, unit, scheduler, false);
    }

    @Override
    public void onViewModelCreated(ViewModel v) {
        final LaunchActivityViewModel vm = (LaunchActivityViewModel) v;
        final QuabeLorApplication application = (QuabeLorApplication) getApplication();

        vm.progressCircle = new ProgressCircleViewModel();
        vm.application = application;
        vm.splashFadeInAnimation = createAnimationCompletable(R.anim.fade_in, R.integer.splash_logo_fade_in_duration_milliseconds);
        vm.splashFadeOutAnimation = createAnimationCompletable(R.anim.fade_out, R.integer.splash_logo_fade_out_duration_milliseconds);
    }
}
