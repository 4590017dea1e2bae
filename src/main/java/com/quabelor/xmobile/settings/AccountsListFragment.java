package com.quabelor.xmobile.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quabelor.xmobile.R;
import com.quabelor.xmobile.QuabeLorApplication;
import com.quabelor.xmobile.adapter.AccountsListAdapter;
import com.quabelor.xmobile.sharedpreferences.XSharedPreferences;
import com.quabelor.xmobile.sharedpreferences.XSharedPreferencesManager;
import com.quabelor.xmobile.sharedpreferences.model.Account;

import java.util.List;

/**
 * Lists active accounts with a combined unread count. A shared-preferences listener keeps it
 * current while its view exists.
 */
public class AccountsListFragment
        extends Fragment {

    private AccountsListAdapter accountsAdapter;
    private View fragmentView;
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;
    private XSharedPreferencesManager preferencesManager;

    /**
     * The combined row shows only with more than one active account and a positive total. For
     * example, counts 2 and 3 show "5", while a single account with 4 shows nothing. The top
     * border is visible exactly when the row is hidden.
     */
    private void updateMessageCount() {
        List<Account> accounts = preferencesManager.getActiveAccounts();
        RelativeLayout allMessages = (RelativeLayout) fragmentView.findViewById(R.id.all_messages);
        View topBorder = fragmentView.findViewById(R.id.top_border);
        TextView allCount = (TextView) fragmentView.findViewById(R.id.all_message_count);

        int totalMessages = 0;

        if (accounts.size() > 1) {
            for (Account account : accounts) {
                totalMessages += account.getMessageCount();
            }
        }

        if (totalMessages > 0) {
            allCount.setText(totalMessages + "");
            allMessages.setVisibility(View.VISIBLE);
            topBorder.setVisibility(View.GONE);
        } else {
            allCount.setText("");
            allMessages.setVisibility(View.GONE);
            topBorder.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replaces the adapter contents with the current active accounts. This needs onCreateView to
     * have run, because the adapter is created there.
     */
    public void refreshAccounts() {
        this.accountsAdapter.clear();
        this.accountsAdapter.addAll(preferencesManager.getActiveAccounts());
        accountsAdapter.notifyDataSetChanged();
        updateMessageCount();
    }

    public void selectAccount(String accountId) {
        this.accountsAdapter.setSelectedAccountId(accountId);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Set here because onCreateView reads it before anything else.
        preferencesManager = ((QuabeLorApplication) context.getApplicationContext()).getSharedPreferencesManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.accounts_list_fragment_layout, container, false);
        Account currentAccount = preferencesManager.getCurrentAccount();
        ListView list = (ListView) fragmentView.findViewById(R.id.list);

        RelativeLayout footer = (RelativeLayout) inflater.inflate(R.layout.accounts_list_footer_layout, list, false);

        accountsAdapter = new AccountsListAdapter(
                requireActivity(),
                preferencesManager.getActiveAccounts(),
                currentAccount != null ? currentAccount.getId() : null
        );
        list.addFooterView(footer);
        list.setAdapter(accountsAdapter);

        final QuabeLorApplication application;
        application = (QuabeLorApplication) requireActivity().getApplication();

        Button addAccountButton = (Button) fragmentView.findViewById(R.id.add_account_button);
        addAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                application.trackEvent("XmAddAccount");

                ((QuabeLorApplication) requireActivity().getApplication()).getNavigationController().showLogin(false, false, null, null);
            }
        });

        //create and register the listener for our preferences
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(requireActivity().getApplicationContext());
        this.updateMessageCount();

        // A new view is built each time, so a listener from an earlier view is unregistered first
        // to avoid duplicate callbacks.
        if (this.preferenceListener != null) {
            prefs.unregisterOnSharedPreferenceChangeListener(this.preferenceListener);
        }
        // Held in a field because SharedPreferences keeps listeners only weakly. Only the
        // last-message-check timestamp key triggers a recount.
        this.preferenceListener = (sharedPreferences, key) -> {
            if (key.equals(XSharedPreferences.PREF_KEY_LAST_MESSAGE_CHECK_TIMESTAMP.getKeyString(getContext()))) {
                updateMessageCount();
                accountsAdapter.notifyDataSetChanged();
            }
        };
        prefs.registerOnSharedPreferenceChangeListener(this.preferenceListener);

        return fragmentView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // With no current account, nothing is selected.
        String currentAccountId = preferencesManager.getCurrentAccount() != null ? preferencesManager.getCurrentAccount().getId() : null;
        accountsAdapter.setSelectedAccountId(currentAccountId);
        this.refreshAccounts();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Undoes the registration made in onCreateView.
        if (this.preferenceListener != null) {
            PreferenceManager.getDefaultSharedPreferences(requireActivity().getApplicationContext()).unregisterOnSharedPreferenceChangeListener(this.preferenceListener);
        }
    }

}
