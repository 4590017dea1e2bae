package com.quabelor.xmobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.view.menu.ActionMenuItem;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.quabelor.xmobile.alerts.AlertsActivityMvvm;
import com.quabelor.xmobile.authentication.OAuth2Token;
import com.quabelor.xmobile.events.view.EventsActivity;
import com.quabelor.xmobile.incidents.view.IncidentsActivity;
import com.quabelor.xmobile.mydevices.MyDevicesActivity;
import com.quabelor.xmobile.schedule.ScheduleActivity;
import com.quabelor.xmobile.settings.AccountsActivity;
import com.quabelor.xmobile.settings.SettingActivity;
import com.quabelor.xmobile.sharedpreferences.model.Account;
import com.quabelor.xmobile.utils.MiscUtil;

import cz.kinst.jakub.viewmodelbinding.ViewModel;

/**
 * Base of every screen with the navigation drawer. The content is the layout x_nav_drawer_activity
 * (DrawerLayout with the xToolbar, the main_content_frame that screens put their fragments in, and
 * the NavigationView with the nav_drawer_menu); a binding layout that is itself a DrawerLayout is
 * used as it is, any other binding layout is put into main_content_frame.
 * The drawer shows only the items the current account may use: Alerts when the server offers the
 * "alerts" function, Send and Events with the messaging menu permission of the access token,
 * Contacts with its users or groups menu permission.
 */
public class XNavDrawerActivity<B extends ViewDataBinding, VM extends ViewModel> extends XActivity<B, VM>
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Listeners the contact, group and schedule screens hand the taps of their rows to; set by the
     * activities that host those screens.
     */
    public XmDeviceClickedListener deviceClickedListener;
    public TemporaryAbsenceClickedListener temporaryAbsenceClickedListener;
    public GroupMemberClickedListener groupMemberClickedListener;

    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private ActionBarDrawerToggle drawerToggle;
    private Menu optionsMenu;
    private boolean optionsMenuVisible = true;
    private boolean drawerContentSet;

    /**
     * Title shown in the toolbar; 0 leaves the title alone.
     */
    @StringRes
    public int getTitleResId() {
        return 0;
    }

    /**
     * Whether the drawer can be opened on this screen.
     */
    public boolean isNavDrawerEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Screens without a binding layout still get the drawer layout.
        if (!drawerContentSet) {
            super.setContentView(R.layout.x_nav_drawer_activity);
            setupNavDrawer();
        }
    }

    @Override
    public void setContentView(View view) {
        if (view instanceof DrawerLayout) {
            super.setContentView(view);
        } else {
            super.setContentView(R.layout.x_nav_drawer_activity);
            ViewGroup contentFrame = findViewById(R.id.main_content_frame);
            contentFrame.addView(view);
        }
        setupNavDrawer();
    }

    private void setupNavDrawer() {
        drawerContentSet = true;
        Toolbar toolbar = findViewById(R.id.xToolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        View content = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        drawerLayout = content instanceof DrawerLayout ? (DrawerLayout) content : null;
        navigationView = findViewById(R.id.nav_view);
        if (navigationView == null) {
            navigationView = findViewById(R.id.navigation_view);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null && getTitleResId() != 0) {
            actionBar.setTitle(getTitleResId());
        }

        if (drawerLayout != null) {
            drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.open_drawer, R.string.close_drawer) {
                @Override
                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                    refreshNavDrawer();
                    setOptionsMenuVisible(false);
                }

                @Override
                public void onDrawerClosed(View drawerView) {
                    super.onDrawerClosed(drawerView);
                    setOptionsMenuVisible(true);
                }
            };
            // With the drawer indicator off, the Up arrow acts as the home item.
            drawerToggle.setToolbarNavigationClickListener(v ->
                    onOptionsItemSelected(new ActionMenuItem(this, 0, android.R.id.home, 0, 0, null)));
            drawerLayout.addDrawerListener(drawerToggle);
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
            drawerToggle.syncState();
            setDrawerEnabled(isNavDrawerEnabled());
        }

        if (navigationView != null) {
            if (navigationView.getMenu().size() == 0) {
                navigationView.inflateMenu(R.menu.nav_drawer_menu);
            }
            navigationView.setNavigationItemSelectedListener(this);
            refreshNavDrawer();
        }
    }

    /**
     * Hook for screens that put their content (e.g. a fragment in main_content_frame) into the
     * drawer layout. Runs once per creation, after the subclass's onCreate has finished, so the
     * fields it sets there are ready.
     */
    protected void setupContent() {
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setupContent();
        if (drawerToggle != null) {
            drawerToggle.syncState();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshNavDrawer();
    }

    public ActionBarDrawerToggle getDrawerToggle() {
        return drawerToggle;
    }

    /**
     * Shows the drawer (hamburger) icon when enabled, the Up arrow otherwise.
     */
    public void setDrawerIndicatorEnabled(boolean enabled) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        if (drawerToggle != null) {
            drawerToggle.setDrawerIndicatorEnabled(enabled);
        }
    }

    /**
     * Shows the drawer icon when visible, the Up arrow otherwise (screens reached from another
     * screen hide it).
     */
    public void setStatusIndicatorVisible(boolean visible) {
        setDrawerIndicatorEnabled(visible);
    }

    /**
     * Toolbar of a screen reached from another one: with false the drawer icon gives way to the Up
     * arrow, with true the drawer icon comes back.
     */
    public void setBackArrowToolBar(boolean drawerIndicator) {
        setDrawerIndicatorEnabled(drawerIndicator);
    }

    /**
     * Locks the drawer closed when disabled, so it cannot be swiped open.
     */
    public void setDrawerEnabled(boolean enabled) {
        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(enabled ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    /**
     * Closes the drawer if it is open; returns whether it was.
     */
    public boolean closeDrawerIfOpen() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return true;
        }
        return false;
    }

    /**
     * True while the toolbar shows the Up arrow instead of the drawer icon.
     */
    public boolean isUpNavigationEnabled() {
        return drawerToggle == null || !drawerToggle.isDrawerIndicatorEnabled();
    }

    /**
     * Adds the menu items every drawer screen offers (refresh) to a menu being built.
     */
    public void addDefaultMenuItems(Menu menu) {
        inflateRefreshMenu(menu);
    }

    /**
     * Puts the toolbar back to this screen's own look: the drawer icon on its first content (the Up
     * arrow below it) and the screen's title.
     */
    public void resetToolbar() {
        setDrawerIndicatorEnabled(isRootScreen());
        if (getTitleResId() != 0) {
            setToolbarTitle(getString(getTitleResId()));
        }
    }

    /**
     * Adds the options every screen of this kind offers (refresh) to a menu being built.
     */
    public void populateMenu(Menu menu) {
        inflateRefreshMenu(menu);
    }

    /**
     * Toolbar of a screen shown below the first content: the Up arrow instead of the drawer icon.
     */
    public void setupActionBar() {
        setDrawerIndicatorEnabled(false);
    }

    /** Stops the toolbar's request indicator (true), or leaves it running (false), for screens that poll. */
    public void stopTimer(boolean stop) {
        if (stop) {
            onRequestFinished();
        }
    }

    /**
     * Closes the drawer and keeps it closed (it can no longer be swiped open).
     */
    public void hideNavDrawer() {
        closeDrawerIfOpen();
        setDrawerEnabled(false);
    }

    /**
     * Shows the Up arrow instead of the drawer icon while the screen builds its menu.
     */
    public void setBackIcon(Menu menu) {
        setDrawerIndicatorEnabled(false);
    }

    /**
     * True when no fragment is on the back stack, i.e. the screen shows its first content.
     */
    public boolean isRootScreen() {
        return getSupportFragmentManager().getBackStackEntryCount() == 0;
    }

    /**
     * Brings the toolbar and the drawer in line with the current account: this screen's title and
     * icon, and the drawer items the account may use.
     */
    public void updateActionBar() {
        resetToolbar();
        refreshNavDrawer();
    }

    public void setToolbarTitle(CharSequence title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    /**
     * Shows or hides every item of the options menu (they are hidden while the drawer is open).
     */
    public void setOptionsMenuVisible(boolean visible) {
        optionsMenuVisible = visible;
        if (optionsMenu != null) {
            for (int i = 0; i < optionsMenu.size(); i++) {
                optionsMenu.getItem(i).setVisible(visible);
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        optionsMenu = menu;
        if (!optionsMenuVisible) {
            setOptionsMenuVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home && drawerToggle != null && drawerToggle.isDrawerIndicatorEnabled()
                && drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (closeDrawerIfOpen()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Shows the drawer items the current account may use and checks the one of this screen.
     */
    public void refreshNavDrawer() {
        if (navigationView == null) {
            return;
        }
        Menu menu = navigationView.getMenu();
        Account account = ((QuabeLorApplication) getApplication()).getSharedPreferencesManager().getCurrentAccount();
        OAuth2Token token = account != null ? account.getOAuth2Token() : null;
        boolean messaging = token != null && token.isViewMenuMessagingGranted();
        boolean contacts = token != null && (token.isViewMenuUsersGranted() || token.isViewMenuGroupsGranted());

        setItemVisible(menu, R.id.nav_alerts, MiscUtil.isFunctionAvailable(this, "alerts"));
        setItemVisible(menu, R.id.nav_send, messaging);
        setItemVisible(menu, R.id.nav_events, messaging);
        setItemVisible(menu, R.id.nav_contacts, contacts);

        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            Class<? extends Activity> destination = destinationOf(item.getItemId());
            item.setChecked(destination != null && destination.isInstance(this));
        }
    }

    private static void setItemVisible(Menu menu, int itemId, boolean visible) {
        MenuItem item = menu.findItem(itemId);
        if (item != null) {
            item.setVisible(visible);
        }
    }

    /**
     * The screen each drawer item opens.
     */
    private static Class<? extends Activity> destinationOf(int itemId) {
        if (itemId == R.id.nav_alerts) {
            return AlertsActivityMvvm.class;
        } else if (itemId == R.id.nav_send) {
            return SendActivity.class;
        } else if (itemId == R.id.nav_events) {
            return EventsActivity.class;
        } else if (itemId == R.id.nav_incidents) {
            return IncidentsActivity.class;
        } else if (itemId == R.id.nav_contacts) {
            return ContactActivity.class;
        } else if (itemId == R.id.nav_schedule) {
            return ScheduleActivity.class;
        } else if (itemId == R.id.nav_my_devices) {
            return MyDevicesActivity.class;
        } else if (itemId == R.id.nav_accounts) {
            return AccountsActivity.class;
        } else if (itemId == R.id.nav_settings) {
            return SettingActivity.class;
        } else if (itemId == R.id.nav_about) {
            return AboutActivity.class;
        }
        return null;
    }

    /**
     * Opens the screen of the tapped item. The main screens replace this one; accounts, settings
     * and about open on top of it.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        closeDrawerIfOpen();
        Class<? extends Activity> destination = destinationOf(item.getItemId());
        if (destination == null) {
            return false;
        }
        if (destination.isInstance(this)) {
            return true;
        }
        Intent intent = new Intent(this, destination);
        int itemId = item.getItemId();
        startActivity(intent);
        if (itemId != R.id.nav_accounts && itemId != R.id.nav_settings && itemId != R.id.nav_about) {
            finish();
        }
        return true;
    }
}
