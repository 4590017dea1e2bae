/*
 * Lets the user pick one conference bridge from a section and, for bridges not of type
 * QUABELOR_BRIDGE, enter its number, then returns the pick to the caller. onCreate reads the
 * section from the launching intent, orders the bridges, finds the earlier pick and hands the list
 * to a ConfBridgeArrayAdapter. That adapter holds the current selection, which the click listener,
 * the number watcher and the save and back actions all share. Row clicks and number edits set the
 * save button's enabled state from hasUnsavedChanges. Save returns the pick as RESULT_OK; back
 * with no change returns RESULT_CANCELED, and back with changes asks before finishing.
 */
package com.quabelor.xmobile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.f2prateek.dart.Dart;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.common.base.Preconditions;
import com.quabelor.xmobile.adapter.ConfBridgeArrayAdapter;
import com.quabelor.xmobile.databinding.DummyBinding;
import com.quabelor.xmobile.model.ConfBridgeDetail;
import com.quabelor.xmobile.model.ConferenceBridgeType;
import com.quabelor.xmobile.model.Section;
import com.quabelor.xmobile.model.section.ConfBridgeSection;
import com.quabelor.xmobile.mvvm.DummyViewModel;
import com.quabelor.xmobile.utils.MiscUtil;

import java.util.ArrayList;

public class ConferenceBridgeDetailsActivity
        extends XActivity<DummyBinding, DummyViewModel>
{
    /**
     * Injected by Dart from the "section" extra in onCreate; holds the bridges and the earlier
     * pick.
     */
    ConfBridgeSection section;
    ConfBridgeArrayAdapter adapter;
    Button saveButton;
    /**
     * Created only on the first onCreate of this instance and reused if onCreate runs again.
     */
    private TextWatcher textWatcher;

    /**
     * Sets the error flag and the selection on the adapter; notifyDataSetChanged is what makes the
     * visible rows redraw with the new state.
     */
    private void updateAdapterSelection(final ConfBridgeDetail selectedConfBridgeDetail, final int position, final boolean showError) {
        adapter.setShowError(showError);
        adapter.setSelection(selectedConfBridgeDetail, position);
        adapter.notifyDataSetChanged();
    }

    /**
     * Puts the section under the same "section" key that the Dart injection reads in onCreate.
     */
    public static Intent createIntent(final Context context, final Section<ConfBridgeDetail> section) {
        Intent intent = new Intent(context, ConferenceBridgeDetailsActivity.class);
        intent.putExtra("section", section);
        return intent;
    }

    /**
     * No pick in the adapter means nothing changed. Otherwise the adapter's current pick is
     * compared with the saved one through equals.
     */
    final boolean hasUnsavedChanges() {
        if (adapter.getSelectedBridge() == null) {
            return false;
        }
        return !adapter.getSelectedBridge().equals(section.getSelectedConferenceBridge());
    }

    @Override
    public void onBackPressed() {
        // With changes, the dialog's Yes finishes without calling setResult, so the caller gets
        // Android's default canceled result; No only dismisses the dialog.
        if (this.hasUnsavedChanges()) {
            final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this, 0);
            builder.setTitle(this.getString(R.string.discard_changes_title));
            builder.setMessage(this.getString(R.string.conf_bridge_discard_changes_message));
            builder.setPositiveButton(R.string.cancel_response_yes, (dialog, which) -> this.finish()).setNegativeButton(R.string.cancel_response_no, (dialog, which) -> {});
            builder.show();
        }
        else {
            // 0 is RESULT_CANCELED, so the caller gets no new pick.
            this.setResult(0, new Intent());
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        setupViewModel(R.layout.dummy, DummyViewModel.class);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conference_bridge_details);
        setupToolbar();
        setTitle(R.string.conf_bridge_section_label);
        getSupportActionBar().setTitle(R.string.conf_bridge_section_label);
        // Fills this.section from the intent extras; this must run before the section is read
        // below.
        Dart.inject(this, getIntent().getExtras());
        final ListView listView = (ListView)findViewById(android.R.id.list);
        final Section<ConfBridgeDetail> section = this.section;
        final ArrayList<ConfBridgeDetail> items = new ArrayList<>();
        final ArrayList<ConfBridgeDetail> otherBridges = new ArrayList<>();
        // Bridges of type QUABELOR_BRIDGE are listed first and all others after. Each group keeps
        // its original order.
        for (final ConfBridgeDetail confBridgeDetail : section.getItems()) {
            if (confBridgeDetail.getType().equals(ConferenceBridgeType.QUABELOR_BRIDGE)) {
                items.add(confBridgeDetail);
            }
            else {
                otherBridges.add(confBridgeDetail);
            }
        }
        final ArrayList<ConfBridgeDetail> allBridges = new ArrayList<>();
        allBridges.addAll(items);
        allBridges.addAll(otherBridges);
        final ConfBridgeDetail selectedConferenceBridge = this.section.getSelectedConferenceBridge();
        // Position of the previously selected bridge in the combined list, or -1
        int position;
        // Matching uses the name (TextUtils.equals, so two null names match) plus the type, not
        // equals; if the list is [A, B, C] and the saved pick has C's name and type, position ends
        // as 2. With no saved pick or no match, the loop finishes and the labelled block falls
        // through to -1.
        search: {
            if (selectedConferenceBridge != null) {
                for (position = 0; position < allBridges.size(); position++) {
                    final ConfBridgeDetail candidate = allBridges.get(position);
                    Preconditions.checkNotNull(candidate, "bridge1");
                    Preconditions.checkNotNull(selectedConferenceBridge, "bridge2");
                    if (TextUtils.equals(candidate.getName(), selectedConferenceBridge.getName()) && candidate.getType() == selectedConferenceBridge.getType()) {
                        break search;
                    }
                }
            }
            position = -1;
        }
        ConfBridgeDetail selectedBridge = null;
        if (position >= 0) {
            // The matched list item takes the saved pick's bridge number, so an earlier number
            // shows again, and that list item becomes the adapter's selection.
            allBridges.get(position).setBridgeNumber(this.section.getSelectedConferenceBridge().getBridgeNumber());
            selectedBridge = allBridges.get(position);
        }
        (this.adapter = new ConfBridgeArrayAdapter(listView.getContext(), allBridges)).setSelection(selectedBridge, position);
        listView.setAdapter(this.adapter);
        // The row index comes from the view tag. Tapping the checked row that is already the
        // selected position does nothing. Any other tap moves the selection, clears the error
        // flag, refreshes the save button and hides the keyboard.
        this.adapter.setItemClickListener(view -> {
            final int intValue = (Integer)view.getTag(R.string.clicked_conf_bridge_position);
            if (((RadioButton)view.findViewById(R.id.conf_bridge_selector_button)).isChecked()) {
                if (intValue == this.adapter.getSelectedPosition()) {
                    return;
                }
            }
            this.updateAdapterSelection((ConfBridgeDetail)this.adapter.getBridges().get(intValue), intValue, false);
            this.saveButton.setEnabled(this.hasUnsavedChanges());
            MiscUtil.toggleKeyboard(this, view, false);
        });
        if (textWatcher == null) {
            textWatcher = new TextWatcher() {
                @Override
                public void afterTextChanged(final Editable editable) {
                    Preconditions.checkNotNull(editable, "Editable s");
                    // The edit is written straight into the selected list item, so
                    // hasUnsavedChanges then compares the edited item with the saved pick, and
                    // ConfBridgeDetail.equals decides whether the number counts as a change.
                    ConferenceBridgeDetailsActivity.this.adapter.getSelectedBridge().setBridgeNumber(editable.toString());
                    if (ConferenceBridgeDetailsActivity.this.hasUnsavedChanges()) {
                        ConferenceBridgeDetailsActivity.this.saveButton.setEnabled(true);
                    }
                    else {
                        ConferenceBridgeDetailsActivity.this.saveButton.setEnabled(false);
                    }
                }

                @Override
                public void beforeTextChanged(final CharSequence charSequence, final int start, final int count, final int after) {
                }

                @Override
                public void onTextChanged(final CharSequence charSequence, final int start, final int before, final int count) {
                }
            };
        }
        this.adapter.setNumberWatcher(textWatcher);
        (this.saveButton = (Button)this.findViewById(R.id.button_save)).setOnClickListener(view -> this.saveSelection(listView, view));
        ((Button)findViewById(R.id.button_cancel)).setOnClickListener(view -> onBackPressed());
    }

    public void saveSelection(final ListView listView, final View view) {
        // A bridge not of type QUABELOR_BRIDGE needs a number. If it is null or empty, the screen
        // stays open, flags that row and scrolls to it.
        final ConfBridgeDetail selectedBridge = adapter.getSelectedBridge();
        if (selectedBridge.getType() != ConferenceBridgeType.QUABELOR_BRIDGE && TextUtils.isEmpty(selectedBridge.getBridgeNumber())) {
            final int position = adapter.getPosition(selectedBridge);
            final ConfBridgeDetail bridgeDetail = adapter.getSelectedBridge();
            adapter.setShowError(true);
            adapter.setSelection(bridgeDetail, position);
            adapter.notifyDataSetChanged();
            listView.smoothScrollToPosition(position);
            return;
        }
        // The pick goes back under this key. -1 is RESULT_OK, and a Toast duration of 0 is the
        // short length.
        final Intent intent = new Intent();
        intent.putExtra("com.quabelor.xmobile.FormDetailsFragment.SelectedConfBridgeObject", selectedBridge);
        Toast.makeText(this, R.string.conf_bridge_saved_message, 0).show();
        this.setResult(-1, intent);
        this.finish();
    }
}
