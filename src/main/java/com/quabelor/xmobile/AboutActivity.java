/*
 * Shows the about screen with a toolbar and title; the view model is set up before super.onCreate,
 * and this screen asks for no passcode.
 */
package com.quabelor.xmobile;

import android.os.Bundle;

import com.quabelor.xmobile.databinding.DummyBinding;
import com.quabelor.xmobile.mvvm.DummyViewModel;

public class AboutActivity
        extends XActivity<DummyBinding, DummyViewModel>
{

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        setupViewModel(R.layout.dummy, DummyViewModel.class);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        setupToolbar();
        setTitle(R.string.xm_about_summary);
    }

    @Override
    public boolean isPasscodeRequired() {
        return false;
    }
}
