/*
 * Shows a blurred, half-transparent copy of a caller's view over a black window for a short
 * countdown, then opens the alerts screen. Callers hand the view over through a static cache keyed
 * by a random id, because a View cannot travel inside an Intent; the id and four alert extras
 * arrive by Intent, and Dart injects the extras. On resume the activity starts its view model's
 * countdown, and the view model calls back into navigateToAlerts when the countdown ends.
 */
package com.quabelor.xmobile.blur;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.collection.LruCache;
import androidx.core.content.ContextCompat;

import com.f2prateek.dart.Dart;
import com.quabelor.xmobile.Henson;
import com.quabelor.xmobile.R;
import com.quabelor.xmobile.activity.XActivityMvvm;
import com.quabelor.xmobile.alerts.AlertsActivityMvvm;

import cz.kinst.jakub.viewmodelbinding.ViewModel;

import eightbitlab.com.blurview.BlurView;
import eightbitlab.com.blurview.RenderScriptBlur;

import java.util.UUID;

public class BlurOverlayActivity extends XActivityMvvm implements BlurOverlayActivityViewModel.BlurOverlayView {
    private static LruCache<String, View> viewCache = new LruCache<>(3); //It stores only 3 views and removes others
    /**
     * Defaults to empty but is overwritten by Dart.inject in onCreate, which fails if the extra is
     * missing.
     */
    String countryCode = "";

    @Override
    public void onViewModelCreated(ViewModel viewModel) {
        // The cast is needed because the callback passes the base ViewModel type; onResume relies
        // on this field being set.
        this.viewModel = (BlurOverlayActivityViewModel) viewModel;
    }

    String phoneNumber = "";
    long alertId;
    String responseCode;
    private BlurOverlayActivityViewModel viewModel;

    public BlurOverlayActivity() {
    }

    /**
     * Stores screenshotView under a fresh random UUID and sends only that key. The key stays valid
     * until any overlay instance reaches onStop other than for a configuration change, which
     * clears the cache.
     */
    public static Intent newIntent(Context context, View screenshotView, String countryCode, String phoneNumber, long alertId, String responseCode) {
        // Rejected up front, because a null response code would reach the overlay as a missing
        // extra and make the injector throw there instead.
        if(responseCode == null) {
            throw new NullPointerException("responseCode");
        }
        final String callerId = UUID.randomUUID().toString();
        viewCache.put(callerId, screenshotView);

        // alertId must be set first, since only the object it returns offers the other setters and
        // build().
        return Henson.with(context)
                .gotoBlurOverlayActivity()
                .alertId(alertId)
                .countryCode(countryCode)
                .phoneNumber(phoneNumber)
                .responseCode(responseCode)
                .build().putExtra("bundle_key_caller_id", callerId);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Throws IllegalStateException if any of the four required extras is missing.
        Dart.inject(this);
        setupViewModel(R.layout.activity_blur_overlay, BlurOverlayActivityViewModel.class);
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        String CALLER_ID = "bundle_key_caller_id";
        final String callerId = intent.getStringExtra(CALLER_ID);
        if(TextUtils.isEmpty(callerId)) {
            throw new IllegalStateException("You didn't pass " + CALLER_ID + " in the invocation intent");
        }

        // Null when the key was never stored, was pushed out by three newer overlays (the cache
        // holds 3), or was cleared by evictAll in onStop.
        View rootView = viewCache.get(callerId);
        if (rootView == null) {
            throw new IllegalStateException("You passed an invalid " + CALLER_ID + " in the invocation intent");
        }

        ViewGroup destination = (ViewGroup) getWindow().getDecorView();
        // The cached view must be a ViewGroup; any other View fails here with ClassCastException.
        ViewGroup rootLayout = (ViewGroup) rootView;

        final float RADIUS = 1.5f;

        final BlurView blurView = new BlurView(this);
        blurView.setupWith(rootLayout)
                .setBlurAlgorithm(new RenderScriptBlur(this)) // Render script algorithm
                .setBlurRadius(RADIUS); // Radius
        blurView.setAlpha(0.5f);
        // Auto update keeps the blur redrawing while the source layout changes.
        blurView.setBlurAutoUpdate(true);

        destination.addView(blurView);
        destination.setBackgroundColor(ContextCompat.getColor(this, R.color.xBlack));
    }

    protected void onResume() {
        super.onResume();
        // Runs on every resume, so each return to the screen gives the view model a fresh 3.5 s
        // window, which it turns into 3500 ms.
        final float TIME_OUT_IN_SECONDS = 3.5f;
        viewModel.startCountdown(TIME_OUT_IN_SECONDS, countryCode, phoneNumber);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clears every cached screenshot, including keys that other pending intents may still
        // hold. A configuration change keeps them, as the recreated overlay reads its key again.
        if (!isChangingConfigurations()) {
            viewCache.evictAll();
        }
    }


    /**
     * Back is swallowed, so the overlay leaves through navigateToAlerts.
     */
    @Override
    public void onBackPressed() {
        //Do nothing
    }

    @Override
    public void navigateToAlerts() {
        Intent intent = new Intent(this, AlertsActivityMvvm.class);
        // CLEAR_TOP with SINGLE_TOP reuses an alerts activity already in the task and removes what
        // sits above it; finish() then drops the overlay as well.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("com.quabelor.xmobile.AlertsActivityMvvm.RespondedAlertId", alertId);
        intent.putExtra("com.quabelor.xmobile.AlertsActivityMvvm.RespondedAlertResponse", responseCode);

        this.startActivity(intent);
        this.finish();
    }
}
