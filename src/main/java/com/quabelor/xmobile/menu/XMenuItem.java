/*
 * Pairs a MenuItem with either a text label or an Account. Each constructor sets one of the two
 * and leaves the other null, so a caller can tell the kinds apart by which getter returns
 * non-null.
 */
package com.quabelor.xmobile.menu;

import android.view.MenuItem;

import com.quabelor.xmobile.sharedpreferences.model.Account;

public class XMenuItem {
    private final MenuItem menuItem;
    private final String label;
    private final Account account;

    public XMenuItem(MenuItem menuItem, String label) {
        this.menuItem = menuItem;
        this.label = label;
        this.account = null;
    }

    public XMenuItem(MenuItem menuItem, Account account) {
        this.menuItem = menuItem;
        this.account = account;
        this.label = null;
    }

    public Account getAccount() {
        return account;
    }

    public String getLabel() {
        return label;
    }

    public MenuItem getMenuItem() {
        return menuItem;
    }
}
