/*
 * Lists the five kinds of object that the graph populates. A caller passes in an instance it has
 * already created, and the graph fills that instance's fields instead of constructing it.
 */
package com.quabelor.xmobile.application;

import com.quabelor.xmobile.QuabeLorApplication;
import com.quabelor.xmobile.contacts.view.TemporaryAbsenceDetailsFragment;
import com.quabelor.xmobile.settings.SettingActivity;
import com.quabelor.xmobile.settings.XPreferenceFragment;
import com.quabelor.xmobile.ui.DaggerInjectableFragment;

/**
 * The application's object graph: fills the injectable fields of its targets.
 */
public interface XMApplicationComponent {

    void injectApplication(QuabeLorApplication application);

    void injectTemporaryAbsenceDetailsFragment(TemporaryAbsenceDetailsFragment fragment);

    void injectSettingActivity(SettingActivity activity);

    void injectXPreferenceFragment(XPreferenceFragment fragment);

    void injectDaggerInjectableFragment(DaggerInjectableFragment fragment);
}
