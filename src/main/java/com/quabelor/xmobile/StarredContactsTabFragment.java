/*
 * Lets the user toggle recipients across two tabs, starred people and starred groups, which are
 * read from shared preferences and turned into Recipient objects. The starting selection comes
 * from the fragment arguments. A working copy is handed to the adapter, changed on each row click,
 * and compared with the original to drive the save button and the host activity's discard prompt.
 * The tab position and the working list survive recreation through the saved-instance bundle. Save
 * sends the working list back in a result intent and finishes the activity.
 */
package com.quabelor.xmobile;

import android.app.ListFragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.google.android.material.tabs.TabLayout;
import com.quabelor.xmobile.adapter.StarredItemsAdapter;
import com.quabelor.xmobile.model.RecipientType;
import com.quabelor.xmobile.model.StarredContact;
import com.quabelor.xmobile.model.StarredGroup;
import com.quabelor.xmobile.model.workflow.Recipient;
import com.quabelor.xmobile.sharedpreferences.XSharedPreferencesManager;

import java.util.ArrayList;
import java.util.List;

public class StarredContactsTabFragment extends ListFragment implements TabLayout.OnTabSelectedListener {

    public static final String EXTRA_SELECTED_RECIPIENTS = "EXTRA_SELECTED_RECIPIENTS";
    public static final String EXTRA_UPDATED_SELECTED_RECIPIENTS = "EXTRA_UPDATED_SELECTED_RECIPIENTS";
    private static final String TAG = "StarredContactsTabFragment";

    private StarredItemsAdapter adapter;
    private TabLayout tabLayout;
    private Button saveButton;
    private ImageView starIcon;
    private TextView headerName;
    private TextView emptyView;

    /**
     * Both lists are rebuilt from preferences in every onViewCreated. They are cleared in place
     * when they already exist.
     */
    private List<Recipient> people;
    private List<Recipient> groups;

    /**
     * originalSelection is re-read from the arguments and never edited. selectedRecipients is the
     * editable copy and is the list passed to the adapter constructor.
     */
    private List<Recipient> originalSelection;
    private List<Recipient> selectedRecipients;
    private XSharedPreferencesManager preferencesManager;

    /**
     * -1 means no tab has been chosen yet. onViewCreated replaces it with 0 (people).
     */
    private int selectedTab = -1;

    /**
     * Positions other than 0 and 1 leave the adapter's items unchanged, but still clear the empty
     * text and notify the adapter.
     */
    private void showTab(int position){
        // Cleared first so an empty-list message from the other tab does not linger when this tab
        // has items.
        emptyView.setText("");
        switch (position) {
            case 0:
                adapter.setFilteredItems(people);
                starIcon.setImageResource(R.drawable.ic_person_green);
                headerName.setText(getString(R.string.select_starred_people));
                if(people.size() == 0) {
                    emptyView.setText(R.string.no_starred_contacts);
                }
                break;
            case 1:
                adapter.setFilteredItems(groups);
                starIcon.setImageResource(R.drawable.ic_group_blue);
                headerName.setText(getString(R.string.select_starred_groups));
                if(groups.size() == 0) {
                    emptyView.setText(R.string.no_starred_groups);
                }
                break;
        }
        adapter.notifyDataSetChanged();
    }

    private void saveSelection() {
        Intent intent = new Intent();
        // The cast holds because the working list is always an ArrayList: either built at 252 or
        // read back from the bundle at 228.
        intent.putParcelableArrayListExtra(EXTRA_UPDATED_SELECTED_RECIPIENTS, (ArrayList<? extends Parcelable>) selectedRecipients);
        getActivity().setResult(12, intent);
        getActivity().finish();
    }

    // TabLayout.OnTabSelectedListener

    @Override public void onTabSelected(TabLayout.Tab tab) {
        selectedTab = tab.getPosition();
        showTab(selectedTab);
    }

    @Override public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override public void onTabReselected(TabLayout.Tab tab) {
    }

    /**
     * Compares the sizes, then membership, so order does not count. Example: original [A,B]; the
     * user removes A and adds it back, giving [B,A], which is unchanged; removing A and adding C
     * gives [B,C], which is changed because C is missing from the original. Both lists are set in
     * onViewCreated, so calls must come after it, as the host's isResumed check ensures.
     */
    public boolean hasSelectionChanged() {
        return originalSelection.size() != selectedRecipients.size() ||
                ! originalSelection.containsAll(selectedRecipients);
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QuabeLorApplication app = (QuabeLorApplication)getContext().getApplicationContext();
        preferencesManager = app.getSharedPreferencesManager();
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.starred_contacts_tab_fragment, container, false);

        // No elevation for the toolbar
        ActionBar toolbar = ((XActivity)getActivity()).getSupportActionBar();
        if(toolbar != null) {
            toolbar.setElevation(0);
        }

        return view;
    }

    @Override public void onDestroyView() {
        super.onDestroyView();

        // Only the ListView link is dropped. The adapter stays in its field and is reused when the
        // view is created again.
        setListAdapter(null);
    }

    @Override public void onListItemClick(ListView l, View v, int position, long id) {
        // Position 0 is the list header.
        if(position==0)
            return;

        // The header takes list position 0, so list row n shows filtered item n - 1 (e.g. row 3 is
        // item 2).
        Recipient item = adapter.getFilteredItems().get(position - 1);
        // The clicked row's checkbox is set directly, so it updates without rebinding the list.
        CheckBox checkBox = (CheckBox)v.findViewById(R.id.starred_item_selector);
        // contains and remove depend on Recipient equality. remove(Object) drops the first equal
        // entry.
        if(selectedRecipients.contains(item)) {
            selectedRecipients.remove(item);
            checkBox.setChecked(false);
        } else {
            selectedRecipients.add(item);
            checkBox.setChecked(true);
        }
        saveButton.setEnabled(hasSelectionChanged());
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt  (TAG + ".selectedTabPosition",    selectedTab);
        // The keys are prefixed with TAG so they stay apart from keys the superclass writes to the
        // same bundle.
        outState.putParcelableArrayList(TAG + ".selectedRecipientsList", (ArrayList)selectedRecipients);
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tabLayout = (TabLayout)view.findViewById(R.id.tabs);

        // Create header shown at the top of the list.
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View headerView = inflater.inflate(R.layout.contact_search_header, null);
        starIcon = (ImageView)headerView.findViewById(R.id.star_icon);
        headerName = (TextView)headerView.findViewById(R.id.header_name);
        headerName.setText(getString(R.string.starred_contacts));
        emptyView = (TextView)view.findViewById(android.R.id.empty);

        saveButton = (Button)view.findViewById(R.id.button_save);
        saveButton.setOnClickListener(v -> saveSelection());

        Button cancelButton = (Button)view.findViewById(R.id.button_cancel);
        cancelButton.setOnClickListener(v -> getActivity().onBackPressed());

        getListView().addHeaderView(headerView);

        originalSelection = getArguments().getParcelableArrayList(EXTRA_SELECTED_RECIPIENTS);
        // On restore, the working list and tab come from the bundle rather than the copy at 252,
        // and the save button state is worked out again at once.
        if (savedInstanceState != null) {
            selectedTab                 = savedInstanceState.getInt   (TAG + ".selectedTabPosition");
            selectedRecipients          = savedInstanceState.getParcelableArrayList(TAG + ".selectedRecipientsList");
            saveButton.setEnabled(hasSelectionChanged());
        }

        if(people == null)
            people             = new ArrayList<>();
        else
            people.clear();

        for(StarredContact starredContact : preferencesManager.getStarredContacts() ) {
            people.add(new Recipient.Builder().setTargetName(starredContact.getIdentifier()).setFirstName2(starredContact.getFirstName()).setLastName2(starredContact.getLastName()).setType(RecipientType.USER).build());
        }

        if(groups == null)
            groups             = new ArrayList<>();
        else
            groups.clear();

        for(StarredGroup starredGroup : preferencesManager.getStarredGroups() ) {
            groups.add(new Recipient.Builder().setTargetName(starredGroup.getGroupName()).setType(RecipientType.GROUP).build());
        }


        // Starts as a copy, so edits never touch originalSelection, which hasSelectionChanged
        // compares against.
        if (selectedRecipients == null) {
            selectedRecipients = new ArrayList<>(originalSelection);
        }

        // Built once per fragment instance. After the instance is recreated, it receives the list
        // restored at 228.
        if(adapter == null) {
            adapter = new StarredItemsAdapter(getActivity(), selectedRecipients);
        }

        // Tabs are added every time, because each onCreateView inflates a new TabLayout.
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.people_label)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.group_label)));

        if(selectedTab == -1){
            selectedTab = 0;
        }

        // select() runs before the listener is registered, so this selection does not go through
        // onTabSelected; showTab is called directly instead.
        tabLayout.getTabAt(selectedTab).select();
        showTab(selectedTab);
        tabLayout.addOnTabSelectedListener(this);

        // Set last, after addHeaderView at 223. Older Android versions require the header to be
        // added before the adapter is set.
        setListAdapter(adapter);
    }
}
