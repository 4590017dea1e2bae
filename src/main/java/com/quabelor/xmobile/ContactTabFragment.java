/*
 * Shows a two-tab screen for people and groups and swaps the matching search list into its child
 * content frame whenever a tab is selected. An excluded contact id arrives through setArguments or
 * saved state and is forwarded to both search lists as an argument. selectedTab holds the chosen
 * index, with 0 for people and any other value for groups, and it lasts as long as the fragment
 * instance.
 */
package com.quabelor.xmobile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;

import com.google.android.material.tabs.TabLayout;

public class ContactTabFragment extends Fragment {

    private ContactSearchFragment contactSearchFragment;
    private GroupSearchFragment groupSearchFragment;
    private TabLayout tabLayout;
    /**
     * Index of the chosen tab; it is not written to the saved state, so a recreated fragment
     * starts at 0.
     */
    int selectedTab;
    private String excludeContactId;

    final void showSelectedTab() {
        // Groups is the default, and only index 0 picks the people list.
        ListFragment contentFragment = groupSearchFragment;

        if (selectedTab == 0) {
            contentFragment = contactSearchFragment;
        }

        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // replace removes whichever list was shown before; the tag is the list's class name.
        ft.replace(R.id.tab_content_frame, contentFragment, contentFragment.getClass().getSimpleName());
        ft.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            excludeContactId = savedInstanceState.getString("com.quabelor.mobile.ExcludeContactId", "");
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // Drops menu items added earlier, so this screen shows no items of its own and only sets
        // up the action bar.
        menu.clear();

        XNavDrawerActivity xNavDrawerActivity = (XNavDrawerActivity)requireActivity();

        xNavDrawerActivity.getSupportActionBar().setDisplayOptions(10);
        xNavDrawerActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        xNavDrawerActivity.getSupportActionBar().setTitle(R.string.contact_search_title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        setHasOptionsMenu(true);

        View view = inflater.inflate(R.layout.tab_fragment, container, false);

        tabLayout = view.findViewById(R.id.tabs);

        // Each child list is created once per fragment instance and reused when the view is
        // rebuilt, so its arguments are set only when it is first created.
        if (contactSearchFragment == null) {
            contactSearchFragment = new ContactSearchFragment();

            if (excludeContactId != null) {
                Bundle bundle = new Bundle();
                bundle.putString("com.quabelor.xmobile.ContactSearchFragment.ExcludeUserId", excludeContactId);
                contactSearchFragment.setArguments(bundle);
            }
        }

        if (groupSearchFragment == null) {
            groupSearchFragment = new GroupSearchFragment();

            if (excludeContactId != null) {
                Bundle bundle = new Bundle();
                // Both lists receive the id under the same key string.
                bundle.putString("com.quabelor.xmobile.ContactSearchFragment.ExcludeUserId", excludeContactId);
                groupSearchFragment.setArguments(bundle);
            }
        }

        // Tabs are added in the order people then groups, matching the index test in
        // showSelectedTab.
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.people_label)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.group_label)));

        // The tab is selected before the listener is attached, so selection does not trigger
        // showSelectedTab; the explicit call below shows the list.
        tabLayout.getTabAt(selectedTab).select();

        showSelectedTab();

        tabLayout.setOnTabSelectedListener(new TabLayout.BaseOnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                selectedTab = tab.getPosition();

                showSelectedTab();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        ((AppCompatActivity)requireActivity()).getSupportActionBar().setElevation(0f);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("com.quabelor.mobile.ExcludeContactId", excludeContactId);
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);

        if (args != null && args.containsKey("com.quabelor.mobile.ExcludeContactId")) {
            excludeContactId = args.getString("com.quabelor.mobile.ExcludeContactId");
        }
    }
}
