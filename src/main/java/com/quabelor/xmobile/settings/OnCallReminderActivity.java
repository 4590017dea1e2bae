/*
 * Hosts the on-call reminder settings fragment on a screen locked to portrait. The soft keyboard
 * is hidden on every touch. Back navigation asks before discarding changes whenever the fragment
 * reports unsaved ones. The fragment is added under its class-name tag on first creation only, and
 * onBackPressed finds it again by that same tag.
 */
package com.quabelor.xmobile.settings;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.quabelor.xmobile.R;
import com.quabelor.xmobile.XActivity;
import com.quabelor.xmobile.databinding.DummyBinding;
import com.quabelor.xmobile.mvvm.DummyViewModel;

public class OnCallReminderActivity
        extends XActivity<DummyBinding, DummyViewModel> {

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Runs before each touch is dispatched, so tapping anywhere dismisses the keyboard. The
        // event is then delivered as usual.
        hideKeyboard();
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onBackPressed() {

        // If we have changes, ask if they're sure.
        final Fragment fragment = getSupportFragmentManager().findFragmentByTag(OnCallReminderFragment.class.getSimpleName());
        // Closes at once when the fragment is missing, not resumed, or has no changes. Only a
        // resumed fragment with changes gets the prompt.
        if (fragment == null || !fragment.isResumed() || !((OnCallReminderFragment) fragment).hasChanges()) {
            finish();
            return;
        }

        final MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(this);
        dialog.setMessage(getString(R.string.on_call_reminder_discard_changes_message))
                .setTitle(getString(R.string.discard_changes_title));

        // OK closes the screen. Cancel only dismisses the dialog, keeping the edits.
        dialog.setPositiveButton(R.string.ok, (dialogInterface, i) -> finish());
        dialog.setNegativeButton(R.string.cancel, null);

        // Not cancelable, so tapping outside or pressing back cannot dismiss the prompt without a
        // choice.
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setupViewModel(R.layout.dummy, DummyViewModel.class);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.on_call_reminder_activity);

        setupToolbar();
        setTitle(R.string.on_call_reminder);

        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Only on first creation. After recreation the fragment manager restores the fragment
        // under the same tag, and replacing it would throw away its state.
        if (savedInstanceState == null) {
            transaction.replace(R.id.frame, new OnCallReminderFragment(), OnCallReminderFragment.class.getSimpleName());
            transaction.commit();
        }
    }

    public void hideKeyboard() {
        // The content layout must contain the dummy view, or view is null here. Moving focus to it
        // pulls focus away from any text field before the keyboard is hidden with the window
        // token.
        View view = findViewById(R.id.dummy_view);
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
