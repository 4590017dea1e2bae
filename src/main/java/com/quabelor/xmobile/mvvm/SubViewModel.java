package com.quabelor.xmobile.mvvm;

import android.content.Intent;

import cz.kinst.jakub.viewmodelbinding.ViewInterface;

/**
 * onActivityResult has an empty body, so the superclass version never runs for sub view models.
 */
public class SubViewModel extends ViewModel {

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void bindView(ViewInterface<?, ? extends cz.kinst.jakub.viewmodelbinding.ViewModel> viewInterface) {
        super.bindView(viewInterface);
    }
}
