/*
 * Shows the alert inbox list and acts as the view for AlertsInboxFragmentViewModel. The fragment
 * creates the adapter and passes it, AlertsUtil, the preferences manager, the empty-list messages
 * and its arguments to the view model. The view model then drives the fragment through toasts,
 * dialogs, polling and a spinning refresh icon. Polling is a Handler loop that reloads every 30
 * seconds until stopPolling or onPause. A refresh animation requested before the options menu
 * exists is held by a pending flag until the menu creates the animator.
 */
package com.quabelor.xmobile.alerts;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.f2prateek.dart.Dart;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.common.base.Preconditions;
import com.quabelor.xmobile.HasData;
import com.quabelor.xmobile.Henson;
import com.quabelor.xmobile.R;
import com.quabelor.xmobile.XActivity;
import com.quabelor.xmobile.QuabeLorApplication;
import com.quabelor.xmobile.XNavDrawerActivity;
import com.quabelor.xmobile.adapter.AlertArrayAdapter;
import com.quabelor.xmobile.login.LoggedOutDialog;
import com.quabelor.xmobile.model.Alert;
import com.quabelor.xmobile.service.retrofit.AlertsUtil;
import com.quabelor.xmobile.sharedpreferences.XSharedPreferencesManager;

import cz.kinst.jakub.viewmodelbinding.ViewModel;
import cz.kinst.jakub.viewmodelbinding.ViewModelListFragment;

import java.net.URL;
import java.util.List;

public class AlertsInboxFragment extends ViewModelListFragment implements HasData, AlertsInboxFragmentViewModel.AlertsInboxFragmentView {

    /**
     * The hosting activity must implement this. onAttach enforces it, and list clicks are
     * forwarded to it.
     */
    public interface AlertClickedListener {
        public void onAlertClicked(Alert alert);
    }

    private ArrayAdapter<Alert> adapter;
    private AlertClickedListener clickListener;
    private XSharedPreferencesManager preferencesManager;
    private final Handler handler = new Handler();
    /**
     * Loads without forcing, which shows the cached list and then fetches. It then reschedules
     * itself 30000 ms later, so a single post keeps the loop running until its callbacks are
     * removed.
     */
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            ((AlertsInboxFragmentViewModel) getViewModel()).loadAlerts(false);
            handler.postDelayed(refreshRunnable, 30000);
        }
    };
    /**
     * While this is false, the animator's repeat listener cancels it at the end of the current
     * turn.
     */
    boolean refreshing;
    ObjectAnimator refreshAnimator;
    /**
     * Set when startRefreshAnimation runs before onCreateOptionsMenu has built the animator; the
     * menu setup then starts the animation.
     */
    private boolean pendingAnimationStart;
    /**
     * The open-link dialog that is showing, or null. Its dismiss listener and hideDialog both
     * clear it.
     */
    private AlertDialog dialog = null;

    public static AlertsInboxFragment newInstance(Context context, Long respondedAlertId, String respondedAlertResponse, String redirectUrl) {
        // The id and the response must be both null or both non-null, else
        // IllegalArgumentException; redirectUrl is independent of them. The builder's extras
        // become the fragment arguments that onViewModelCreated injects into the view model.
        Preconditions.checkArgument((respondedAlertId == null && respondedAlertResponse == null)
                || (respondedAlertId != null && respondedAlertResponse != null));

        AlertsInboxFragment alertsInboxFragment = new AlertsInboxFragment();
        alertsInboxFragment.setArguments(
                Henson.with(context)
                        .gotoAlertsInboxFragment().respondedAlertId(respondedAlertId)
                        .respondedAlertResponse(respondedAlertResponse)
                        .redirectUrl(redirectUrl)
                        .build().getExtras());
        return alertsInboxFragment;
    }

    @Override
    public void showLoggedOutDialog() {
        new LoggedOutDialog().show(preferencesManager.getCurrentAccount(), requireActivity());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement AlertClickedListener fails here with a message that
            // names it, rather than later on a click.
            clickListener = (AlertClickedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement AlertClickedListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate. onViewModelCreated later hands this field to the view model.
        preferencesManager = ((QuabeLorApplication) requireActivity().getApplication()).getSharedPreferencesManager();
        setupViewModel(R.layout.alerts_inbox_fragment, AlertsInboxFragmentViewModel.class);
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();

        XNavDrawerActivity activity = (XNavDrawerActivity) requireActivity();
        activity.enableRefresh();
        activity.inflateRefreshMenu(menu);
        activity.setDrawerIndicatorEnabled(true);
        activity.getSupportActionBar().setDisplayOptions(10);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        SharedPreferences drawerPrefs = requireActivity().getSharedPreferences("NavDrawerSettings", 0);
        // The title is set only when auto-opening of the drawer is turned off; that setting
        // defaults to true.
        boolean autoOpenNavDrawer = drawerPrefs.getBoolean("optionShouldAutoOpenNavDrawer", true);
        if (!autoOpenNavDrawer) {
            activity.getSupportActionBar().setTitle(R.string.xm_my_alerts_title);
        }

        final MenuItem refreshItem = menu.findItem(R.id.refresh_link_item);
        refreshItem.setActionView(R.layout.refresh_action_view);
        final ImageView refreshImage = (ImageView) refreshItem.getActionView();
        // Tapping the refresh icon forces a reload, so the cached list is skipped.
        refreshImage.setOnClickListener(view -> ((AlertsInboxFragmentViewModel) getViewModel()).loadAlerts(true));
        // One turn goes from 360 to 0 degrees in 2000 ms and repeats forever. Stopping is left to
        // the repeat listener, so once refreshing goes false the icon finishes its turn and then
        // stops.
        refreshAnimator = ObjectAnimator.ofFloat(refreshImage, "rotation", 360, 0);
        refreshAnimator.setDuration(2000);
        refreshAnimator.setRepeatCount(Animation.INFINITE);
        refreshAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animation) {
                if (!refreshing) {
                    refreshAnimator.cancel();
                }
            }
        });
        if (pendingAnimationStart) {
            pendingAnimationStart = false;
            startRefreshAnimation();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewModelCreated(ViewModel viewModel) {
        // The adapter is shared: the list displays it and the view model fills it. Dart.inject
        // copies the redirect URL, the responded alert id and the response from the arguments into
        // the view model's fields.
        AlertsInboxFragmentViewModel avm = (AlertsInboxFragmentViewModel) viewModel;
        adapter = new AlertArrayAdapter(getContext());
        setListAdapter(adapter);
        avm.setAdapter(adapter);
        avm.setAlertsUtil(new AlertsUtil(getContext()));
        avm.setPreferencesManager(preferencesManager);
        avm.setActiveEmptyMessage(getString(R.string.no_active_alerts_in_inbox));
        avm.setEmptyMessage(getString(R.string.no_alerts_in_inbox));

        Dart.inject(avm, getArguments());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the pending runnable ends the polling loop while paused; startPolling begins it
        // again.
        handler.removeCallbacks(refreshRunnable);
    }

    @Override
    public void onStart() {
        super.onStart();
        ((AlertsInboxFragmentViewModel) getViewModel()).reloadAlerts();
    }

    @Override
    public void showToast(String text) {
        Toast.makeText(requireActivity().getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Only non-negative ids reach the listener, and the id is used as the adapter position.
        if (id >= 0 && clickListener != null) {
            clickListener.onAlertClicked(adapter.getItem((int) id));
        }
    }

    @Override
    public void startRefreshAnimation() {
        // If the menu has not created the animator yet, the request is kept for
        // onCreateOptionsMenu.
        if (refreshAnimator == null) {
            pendingAnimationStart = true;
        } else {
            refreshing = true;
            refreshAnimator.start();
        }
    }

    @Override
    public void stopPolling() {
        refreshing = false;
        handler.removeCallbacks(refreshRunnable);
    }

    @Override
    public void startPolling() {
        // Posts with no delay, so the first poll runs at once; the runnable schedules each later
        // poll.
        handler.post(refreshRunnable);
    }

    @Override
    public void showToastResource(int id) {
        Toast.makeText(requireActivity().getApplicationContext(), getString(id), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showNavDrawer() {
        XActivity activity = (XActivity) requireActivity();
        activity.enableRefresh();
    }

    @Override
    public void showOpenLinkDialog(String url, Runnable open, Runnable cancel) {
        String shownUrl = url;
        try {
            URL parsedUrl = new URL(url);
            shownUrl = parsedUrl.getProtocol() + "://" + parsedUrl.getHost();
        } catch (Exception e) {
            // not a parseable link, show it as given
        }
        // The dismiss listener fires however the dialog closes, including after the positive
        // button, so cancel also runs after open. setCancelable(false) disables closing by back
        // press or by tapping outside.
        dialog = new MaterialAlertDialogBuilder(getContext(), 0)
                .setTitle(R.string.open_link)
                .setMessage(getString(R.string.open_link_leave_quabelor, shownUrl))
                .setPositiveButton(R.string.cancel_response_yes, (di, which) -> open.run())
                .setNegativeButton(R.string.cancel_response_no, null)
                .setOnDismissListener((di) -> {
                    dialog = null;
                    cancel.run();
                })
                .setCancelable(false)
                .create();
        dialog.show();
    }

    @Override
    public boolean hasData() {
        return adapter != null && adapter.getCount() > 0;
    }

    @Override
    public void openLink(String url) {
        Intent openLinkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Only activities that match MATCH_DEFAULT_ONLY count. When there are none, a dialog is
        // shown in place of startActivity, which would throw ActivityNotFoundException.
        List<ResolveInfo> activities = getContext().getPackageManager().queryIntentActivities(openLinkIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (activities.size() > 0) {
            getContext().startActivity(openLinkIntent);
        } else {
            new MaterialAlertDialogBuilder(getContext(), 0)
                    .setTitle(R.string.unable_to_open_link)
                    .setMessage(R.string.no_app_handles_link)
                    .setPositiveButton(R.string.ok, null)
                    .create()
                    .show();
        }
    }

    @Override
    public void hideDialog() {
        // Clearing the reference keeps a later call from touching a dialog that is already dismissed.
        if (dialog != null) {
            // The listener is removed first so that the cancel runnable does not run. The view
            // model therefore keeps its redirect URL and offers the dialog again on the next
            // onResume.
            dialog.setOnDismissListener(null);
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void cancelRefreshAnimation() {
        // Unlike stopPolling, this stops the animation at once and also drops a pending start.
        if (refreshAnimator != null) {
            refreshAnimator.cancel();
        }
        pendingAnimationStart = false;
        refreshing = false;
    }
}
