/*
 * Shows each stored account as a list row with an active-account radio, a settings cog, an
 * unread-message counter and a swipe-to-reveal logout button. getView binds the row whose id
 * equals selectedAccountId as the active one. Clicks on a row go through handleAccountClick, which
 * hands the switch to the hosting AccountsActivity. The adapter's Context must therefore be that
 * activity, and its application context a QuabeLorApplication. Swipe state is kept per position in
 * stateByPosition, so recycled row views reopen in the state the user left them.
 */
package com.quabelor.xmobile.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.strings.StringHelpers;

import com.google.android.material.radiobutton.MaterialRadioButton;
import com.quabelor.xmobile.R;
import com.quabelor.xmobile.QuabeLorApplication;
import com.quabelor.xmobile.service.retrofit.AccountsUtil;
import com.quabelor.xmobile.settings.AccountsActivity;
import com.quabelor.xmobile.settings.SettingActivity;
import com.quabelor.xmobile.settings.SwipeableLogoutButtonLayout;
import com.quabelor.xmobile.sharedpreferences.model.Account;

import java.util.HashMap;
import java.util.List;

public class AccountsListAdapter extends ArrayAdapter {
    private final Context context;
    /**
     * getView and getItem index into this list directly instead of going through the superclass.
     */
    private final List<Account> accounts;
    /**
     * Id of the active account, compared with Account.getId() in getView, handleAccountClick and
     * the cog listener. After the constructor it changes only through setSelectedAccountId, so the
     * caller must update it and refresh the list after a switch.
     */
    private String selectedAccountId;
    private final AccountsUtil accountsUtil;
    /**
     * Swipe state per row position, filled in by each row's state listener. The keys are
     * positions, not account ids, so a stored state stays with a position rather than with an
     * account.
     */
    private final HashMap<Integer, SwipeableLogoutButtonLayout.State> stateByPosition = new HashMap<>();


    public AccountsListAdapter(Context context, List<Account> accounts, String selectedAccountId) {
        super(context, R.layout.accounts_list_item, accounts);
        this.context = context;
        this.accounts = accounts;
        this.selectedAccountId = selectedAccountId;
        // The application context must be an QuabeLorApplication.
        this.accountsUtil = ((QuabeLorApplication) context.getApplicationContext()).getAccountsUtil();
    }

    /**
     * Does nothing when the clicked account is already active. For any other account it logs an
     * XmChangeAccount event and passes both the currently stored account and the clicked one to
     * AccountsActivity.onAccountChanged. It then asks the activity to select the clicked account.
     * The item view is not used.
     */
    public void handleAccountClick(Account account, View item) {
        if (!account.getId().equals(selectedAccountId)) {
            QuabeLorApplication app = (QuabeLorApplication) context.getApplicationContext();
            app.trackEvent("XmChangeAccount");

            // The previous account is read from the stored preferences, not from
            // selectedAccountId, and before selectAccount is called.
            Account selectedAccount = ((QuabeLorApplication) context.getApplicationContext()).getSharedPreferencesManager().getCurrentAccount();
            ((AccountsActivity) context).onAccountChanged(selectedAccount, account);
            ((AccountsActivity) context).selectAccount(account);
        }
    }

    /**
     * Holds a row's child views in the row's tag, so a recycled row does not repeat the
     * findViewById calls.
     */
    private static class ViewHolder {
        MaterialRadioButton activeToggle;
        ImageView settingsIcon;
        LinearLayout infoLayout;
        TextView companyName;
        TextView username;
        TextView messageCounter;
        SwipeableLogoutButtonLayout swipeLayout;
        View sideBorder;
    }

    public void setSelectedAccountId(String selectedAccountId) {
        this.selectedAccountId = selectedAccountId;
    }

    /**
     * Returns the Account at that position from the adapter's own list.
     */
    @Override
    public Object getItem(int position) {
        return accounts.get(position);
    }

    /**
     * Inflates a row only when no recycled view is given; otherwise it reuses the ViewHolder from
     * the tag. Every call rebinds each state and listener, because a recycled view may have shown
     * another account.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View retView = convertView;
        final Account account = accounts.get(position);

        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            retView = inflater.inflate(R.layout.accounts_list_item, parent, false);

            // The swipe layout is looked up first, and the info layout with its company and
            // username views is found inside it. The remaining views are found from the row root.
            holder.swipeLayout = retView.findViewById(R.id.list_item);
            LinearLayout myLayout = holder.swipeLayout.findViewById(R.id.account_info_layout);
            holder.infoLayout = myLayout;
            TextView text = myLayout.findViewById(R.id.company);
            holder.companyName = text;
            text = holder.infoLayout.findViewById(R.id.username);
            holder.username = text;
            holder.messageCounter = retView.findViewById(R.id.message_counter);
            holder.settingsIcon = retView.findViewById(R.id.settings_cog_icon);
            holder.sideBorder = retView.findViewById(R.id.settings_side_border);
            holder.activeToggle = retView.findViewById(R.id.active_account_toggle);
            retView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The toggle's parent is cast to RelativeLayout; its background is tinted for the active
        // row and set transparent otherwise.
        RelativeLayout radioButtonParent = (RelativeLayout) holder.activeToggle.getParent();
        // Both branches set icon visibility, drawable, border, check state and background, so
        // nothing carries over from a previously shown account. Only the active row gets a
        // settings drawable, and the cog click handler below tests for exactly that.
        if (account.getId().equals(this.selectedAccountId)) {
            holder.settingsIcon.setVisibility(View.VISIBLE);
            holder.sideBorder.setVisibility(View.VISIBLE);
            holder.settingsIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_settings_green));

            holder.activeToggle.setChecked(true);
            radioButtonParent.setBackgroundColor(context.getResources().getColor(R.color.xBlue20, context.getTheme()));
        } else {
            holder.settingsIcon.setVisibility(View.VISIBLE);
            holder.sideBorder.setVisibility(View.GONE);
            holder.settingsIcon.setImageDrawable(null);

            holder.activeToggle.setChecked(false);
            radioButtonParent.setBackgroundColor(context.getResources().getColor(android.R.color.transparent, context.getTheme()));
        }

        // Remember each row's swipe state so recycled views restore it
        SwipeableLogoutButtonLayout.State layoutState = stateByPosition.get(position);
        // Positions that were never swiped start closed.
        if (layoutState == null) {
            layoutState = SwipeableLogoutButtonLayout.State.CLOSED;
        }

        final int finalPosition = position;
        // A new listener is installed on each bind, so a recycled view records changes under its
        // current position rather than the one it was created for.
        holder.swipeLayout.setOnStateChangeListener(newState -> stateByPosition.put(finalPosition, newState));
        holder.swipeLayout.setState(layoutState);

        final ViewHolder finalHolder = holder;
        // The logout button tracks XmLogoutByUserSwipe, asks the activity to log out this row's
        // account and then closes the swipe layout.
        holder.swipeLayout.setLogoutClickListener(v -> {
            ((QuabeLorApplication) context.getApplicationContext()).trackEvent("XmLogoutByUserSwipe");
            ((AccountsActivity) context).logout(account.getId());
            finalHolder.swipeLayout.setState(SwipeableLogoutButtonLayout.State.CLOSED);
        });

        holder.companyName.setText(account.getDisplayCompanyName());
        holder.username.setText(accountsUtil.getUserIdentifier(account));

        ((RelativeLayout) holder.settingsIcon.getParent()).setOnClickListener(v -> {
            // A non-null drawable marks the active row, so the cog opens settings. On any other
            // row the cog area selects the account directly, without the onAccountChanged call
            // that handleAccountClick makes.
            if (finalHolder.settingsIcon.getDrawable() != null) {
                Intent intent = new Intent(this.context, SettingActivity.class);
                this.context.startActivity(intent);
            } else if (!account.getId().equals(selectedAccountId)) {
                AccountsActivity act = (AccountsActivity) this.context;
                act.selectAccount(account);
            }
        });

        // Counts of zero or below hide the badge. For a count of 3 the text becomes "3", built by
        // appending the number to a builder started from an empty string.
        if (account.getMessageCount() > 0) {
            holder.messageCounter.setText(StringHelpers.newBuilderFromString("").append(account.getMessageCount()).toString());
            holder.messageCounter.setVisibility(View.VISIBLE);
        } else {
            holder.messageCounter.setVisibility(View.GONE);
        }

        // One listener is shared by the radio, the info area and the counter, so a tap on any of
        // them goes through handleAccountClick.
        View.OnClickListener lis = v -> handleAccountClick(account, v);
        holder.activeToggle.setOnClickListener(lis);
        holder.infoLayout.setOnClickListener(lis);
        holder.messageCounter.setOnClickListener(lis);

        return retView;
    }
}
