/*
 * Hosts the contact screens inside the navigation-drawer shell. On start it either opens one
 * contact's absences directly or shows a people/groups tab fragment. Clicked contacts or groups
 * then replace the main content frame, and each is pushed onto the back stack. Group stars are
 * stored through the application's preferences manager. The star dialogs, back navigation and the
 * home button all use the fragment back stack count to decide whether to go back, and the
 * absencesOnly flag, set once in onCreate, changes how home and the drawer indicator behave.
 */
package com.quabelor.xmobile;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.quabelor.xmobile.databinding.DummyBinding;
import com.quabelor.xmobile.model.StarredGroup;
import com.quabelor.xmobile.model.groups.XMGroup;
import com.quabelor.xmobile.model.xm.XMPerson;
import com.quabelor.xmobile.mvvm.DummyViewModel;
import com.quabelor.xmobile.sharedpreferences.XSharedPreferencesManager;

/**
 * Serves as the click listener for both search lists and implements StarredItemActivity, whose
 * methods build, check and change group stars.
 */
public class ContactActivity extends XNavDrawerActivity<DummyBinding, DummyViewModel> implements ContactSearchFragment.ContactClickedListener,
        GroupSearchFragment.GroupClickedListener, StarredItemActivity {

    /**
     * Intent extra keys read in onCreate and written again on save; the view extra must hold the
     * exact name of a ContactViewType constant.
     */
    private final static String CONTACT_ID_TAG = "com.quabelor.mobile.ContactId";
    private final static String CONTACT_VIEW_TAG = "com.quabelor.mobile.ContactView";

    /**
     * Parsed with valueOf in onCreate, so a view extra that is not exactly DETAILS or ABSENCES
     * throws IllegalArgumentException.
     */
    public enum ContactViewType {
        DETAILS, ABSENCES
    }

    private String contactId;
    private String contactView;
    /**
     * True once onCreate opened the absences view directly; it makes home always go back and keeps
     * the drawer indicator off in onStart.
     */
    private Boolean absencesOnly = false;
    /**
     * The star dialog last created; addStar and removeStar return early while it is showing, so a
     * second dialog never stacks on top of it.
     */
    private AlertDialog dialog;

    /**
     * Source of the starred groups; assigned in onCreate, so the star methods depend on onCreate
     * having run.
     */
    private XSharedPreferencesManager preferencesManager;

    /**
     * Set when a screen changed the starred items before going back, so the menu of the screen
     * returned to (its star) is built again.
     */
    private boolean refreshNeeded;

    /**
     * The listeners are built here, before onCreate, because onCreate reads and sets the selected
     * id on groupMemberClickedListener.
     */
    public ContactActivity() {
        deviceClickedListener = new XMDeviceClickedListenerImpl(this);
        temporaryAbsenceClickedListener = new TemporaryAbsenceClickedListenerImpl(this);
        groupMemberClickedListener = new GroupMemberClickedListenerImpl(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setupViewModel(R.layout.dummy, DummyViewModel.class);

        super.onCreate(savedInstanceState);

        preferencesManager = ((QuabeLorApplication) getApplicationContext()).getPreferencesManager();

        contactId = getIntent().getStringExtra(CONTACT_ID_TAG);

        contactView = getIntent().getStringExtra(CONTACT_VIEW_TAG);

        // The excluded contact id, if any, becomes the group member listener's selected id, which
        // is later passed on to the tab fragment and to group details.
        groupMemberClickedListener.setSelectedId(getIntent().getStringExtra("com.quabelor.mobile.ExcludeContactId"));

        // A missing view extra falls back to DETAILS; for example, an intent carrying only a
        // contact id shows the tab fragment, not the absences.
        ContactViewType contactViewType = contactView != null ?
                ContactViewType.valueOf(contactView) : ContactViewType.DETAILS;

        // Absences open directly only when both the id and ABSENCES are given; ABSENCES without an
        // id falls through to the tab fragment.
        if (contactId != null && contactViewType == ContactViewType.ABSENCES) {
            temporaryAbsenceClickedListener.showAbsencesForMember(contactId, null, false);
            absencesOnly = true;
        } else {
            // On recreation the fragment manager restores the existing tab fragment, so adding
            // another here would put a second one in the frame.
            if (savedInstanceState == null) {
                //new fragment
                ContactTabFragment contactTabFragment = new ContactTabFragment();

                // Only a non-null excluded id is passed on; ContactTabFragment picks it up in its
                // own setArguments override.
                if (groupMemberClickedListener.getSelectedId() != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("com.quabelor.mobile.ExcludeContactId", groupMemberClickedListener.getSelectedId());
                    contactTabFragment.setArguments(bundle);
                }

                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

                ft.add(R.id.main_content_frame, contactTabFragment,
                        ContactTabFragment.class.getSimpleName());
                ft.commit();
            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onContactClicked(XMPerson contact) {

        ContactDetailsTimelineFragment fragment = new ContactDetailsTimelineFragment();

        Bundle bundle = new Bundle();
        // The clicked contact is handed to the timeline fragment as a Parcelable under the key
        // contact.
        bundle.putParcelable("contact", contact);
        fragment.setArguments(bundle);

        //new fragment
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.main_content_frame, fragment,
                ContactDetailsTimelineFragment.class.getSimpleName());
        // Being on the back stack lets back restore the list, and onBackPressed turns the drawer
        // indicator on again once the stack is empty.
        ft.addToBackStack(ContactDetailsTimelineFragment.class.getSimpleName());
        ft.commit();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onGroupClicked(XMGroup group) {

        // Group name and id come from the clicked group, and the third argument is the excluded
        // contact id taken from the intent.
        GroupDetailsFragment fragment = GroupDetailsFragment.newInstance(group.getTargetName(), group.getId(),
                groupMemberClickedListener.getSelectedId());

        //new fragment
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.main_content_frame, fragment,
                GroupDetailsFragment.class.getSimpleName());
        ft.addToBackStack(GroupDetailsFragment.class.getSimpleName());
        ft.commit();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Used when a starred group is no longer available. OK unstars the group and goes back only if
     * a back stack entry exists; with an empty stack, OK just closes the dialog and the star
     * stays.
     */
    @Override
    public void removeStar(final String groupId, final String groupName) {
        if (dialog != null && dialog.isShowing()) {
            return;
        }

        MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(this, 0);

        alertDialogBuilder
                .setMessage(getString(R.string.group_not_available_message))
                .setTitle(getString(R.string.group_not_available));

        alertDialogBuilder.setPositiveButton(R.string.ok, (dialog, id) -> {

            if (getSupportFragmentManager().getBackStackEntryCount() >= 1) {
                setStarred(false, groupId, groupName);
                onBackPressed();
            }

        });

        // Not cancelable, so back or an outside tap cannot dismiss it without pressing a button.
        alertDialogBuilder.setCancelable(false);
        dialog = alertDialogBuilder.create();
        dialog.show();
    }

    @Override
    public boolean isStarred(String groupId, String groupName) {
        if (TextUtils.isEmpty(groupName)) {
            return false;
        } else {
            // Membership is tested with a new StarredGroup built from both id and name, so the
            // result depends on StarredGroup's equality; an empty or null name is never starred.
            return preferencesManager.getStarredGroups().contains(new StarredGroup(groupId, groupName));
        }
    }

    @Override
    public int getTitleResId() {
        return R.string.contact_search_title;
    }

    @Override
    public View createStarView(String groupId, String groupName) {
        CheckBox checkBox = new CheckBox(this);
        checkBox.setButtonDrawable(R.drawable.star_checkbox_selector);
        checkBox.setPadding(0, 0, (int) getResources().getDimension(R.dimen.star_checkbox_padding), 0);
        // Every check change is written straight to preferences, including changes made by
        // setChecked in handleMenuItem, which write back the state just read.
        checkBox.setOnCheckedChangeListener((compoundButton, isChecked) -> setStarred(isChecked, groupId, groupName));

        return checkBox;
    }

    /**
     * The menu item's action view must be a CheckBox, such as one from createStarView, or the cast
     * throws.
     */
    @Override
    public void handleMenuItem(MenuItem menuItem, String groupId, String groupName) {
        menuItem.setVisible(true);
        ((CheckBox)menuItem.getActionView()).setChecked(isStarred(groupId, groupName));
    }

    /**
     * Uses the same one-dialog guard and non-cancelable builder as removeStar, with an
     * unauthorized-access message.
     */
    @Override
    public void addStar(final String groupId, final String groupName) {
        if (dialog != null && dialog.isShowing()) {
            return;
        }

        MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(this, 0);

        alertDialogBuilder
                .setMessage(getString(R.string.unauthorized_access_group))
                .setTitle(getString(R.string.group_not_available));

        // Yes removes the star and goes back, and No only goes back. Both are gated by the same
        // getSupportFragmentManager().getBackStackEntryCount() check as removeStar.
        alertDialogBuilder.setPositiveButton(R.string.cancel_response_yes, (dialog, id) -> {

            if (getSupportFragmentManager().getBackStackEntryCount() >= 1) {
                setStarred(false, groupId, groupName);
                onBackPressed();
            }

        })
                .setNegativeButton(R.string.cancel_response_no, (dialog, id) -> {

                    if (getSupportFragmentManager().getBackStackEntryCount() >= 1) {
                        onBackPressed();
                    }
                });

        alertDialogBuilder.setCancelable(false);
        dialog = alertDialogBuilder.create();
        dialog.show();
    }

    /**
     * Single write path for stars: true adds the id/name pair and false removes it.
     */
    private void setStarred(boolean isStarred, String groupId, String groupName) {
        if (isStarred) {
            preferencesManager.addStarredGroup(groupId, groupName);
        } else {
            preferencesManager.removeStarredGroup(groupId, groupName);
        }
    }

    /**
     * The flag stays set until the next onBackPressed, which consumes it.
     */
    public void setRefreshNeeded(boolean refreshNeeded) {
        this.refreshNeeded = refreshNeeded;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        if (refreshNeeded) {
            // Cleared before the menu is invalidated, so each request causes one rebuild, in which
            // the screen now showing recreates its menu and star.
            refreshNeeded = false;
            invalidateOptionsMenu();
        }

        // The drawer indicator comes back only when getSupportFragmentManager().getBackStackEntryCount() reports zero after going back.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            setDrawerIndicatorEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // While the drawer indicator is on, home goes to the drawer toggle first; only if the
        // toggle does not consume it does the switch below run.
        if (item.getItemId() == android.R.id.home && getDrawerToggle() != null && getDrawerToggle().isDrawerIndicatorEnabled()
                && getDrawerToggle().onOptionsItemSelected(item)) return true;

        switch (item.getItemId()) {

            case android.R.id.home:

                // In absences-only mode, home always goes back, whatever getSupportFragmentManager().getBackStackEntryCount() reports.
                if (absencesOnly) {
                    onBackPressed();

                    return true;
                }

                // Outside absences-only mode, home goes back only when a fragment can be popped;
                // at the root it falls through to the superclass.
                if (getSupportFragmentManager().getBackStackEntryCount() >= 1) {
                    onBackPressed();

                    return true;
                }

                break;

            case R.id.refresh_link_item:

                // Returning false leaves the refresh item unhandled here, so a fragment's
                // onOptionsItemSelected can handle it.
                return false;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

    }

    /**
     * Saves the three values the intent carried, under the same keys onCreate reads them from.
     */
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);

        //store contact details
        outState.putString(CONTACT_ID_TAG, contactId);
        outState.putString(CONTACT_VIEW_TAG, contactView);
        outState.putString("com.quabelor.mobile.ExcludeContactId", groupMemberClickedListener.getSelectedId());
    }

    @Override
    public void onStart() {
        super.onStart();

        // Applied on every start so the drawer indicator stays hidden in the absences-only view,
        // for example after returning from another activity.
        if (absencesOnly) {
            setDrawerIndicatorEnabled(false);
        }
    }
}
