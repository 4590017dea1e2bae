/*
 * Hosts the starred-contacts picker. On first creation it passes the caller's selected recipients
 * from the launching intent into the arguments of a tagged StarredContactsTabFragment. On back, it
 * asks for confirmation before leaving if that fragment reports changes.
 */
package com.quabelor.xmobile;

import android.app.FragmentTransaction;
import android.app.ListFragment;
import android.os.Bundle;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.quabelor.xmobile.databinding.DummyBinding;
import com.quabelor.xmobile.model.workflow.Recipient;
import com.quabelor.xmobile.mvvm.DummyViewModel;

import java.util.ArrayList;

public class StarredContactsActivity extends XActivity<DummyBinding, DummyViewModel>  {

    @Override
    public void onBackPressed() {
        // The lookup uses the same simple-name tag that onCreate gives the fragment. With a
        // different tag this would be null, and back would always finish without asking.
        StarredContactsTabFragment fragment = (StarredContactsTabFragment) getFragmentManager().findFragmentByTag(StarredContactsTabFragment.class.getSimpleName());
        if(fragment != null && fragment.isResumed() && fragment.hasSelectionChanged()) {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this, 0);
            builder.setMessage(getString(R.string.on_call_reminder_discard_changes_message));
            builder.setTitle(getString(R.string.discard_changes_title));
            // Finishing here never calls setResult, so the caller gets the platform's cancelled
            // result and no updated list.
            builder.setPositiveButton(R.string.ok, (dialog, which) -> StarredContactsActivity.this.finish());
            builder.setNegativeButton(R.string.cancel, null);
            builder.setCancelable(false);
            builder.show();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setupViewModel(R.layout.dummy, DummyViewModel.class);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.starred_contacts_activity);
        setupToolbar();

        setTitle(R.string.starred_contacts);

        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        // This runs only on first creation. After recreation the framework restores the existing
        // fragment with its arguments and saved state, so building a new one would throw away the
        // in-progress selection.
        if (savedInstanceState == null) {
            ArrayList<Recipient> selectedRecipients = getIntent().getParcelableArrayListExtra(StarredContactsTabFragment.EXTRA_SELECTED_RECIPIENTS);

            ListFragment fragment = new StarredContactsTabFragment();
            Bundle args = new Bundle();
            args.putParcelableArrayList(StarredContactsTabFragment.EXTRA_SELECTED_RECIPIENTS, selectedRecipients);
            fragment.setArguments(args);

            transaction.replace(R.id.frame, fragment, StarredContactsTabFragment.class.getSimpleName());
            transaction.commit();
        }
    }
}
