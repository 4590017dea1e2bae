/*
 * Static setters that each assign one dependency to a package-visible field of an
 * XPreferenceFragment, one method per field. Nothing is checked, so a null argument is stored as
 * given, and each field stays unset until its method is called.
 */
package com.quabelor.xmobile.settings;

import com.quabelor.xmobile.application.viewmodel.ViewModelFactory;
import com.quabelor.xmobile.sharedpreferences.AnalyticsHelper;
import com.quabelor.xmobile.sharedpreferences.AppLevelSharedPreferencesManager;
import com.quabelor.xmobile.sharedpreferences.XSharedPreferencesManager;
import com.quabelor.xmobile.utils.AccountLogoutUtil;

public final class XPreferenceFragment_MembersInjector {
  public static void injectViewModelFactory(XPreferenceFragment instance,
      ViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }

  public static void injectSharedPreferencesManager(XPreferenceFragment instance,
      XSharedPreferencesManager sharedPreferencesManager) {
    instance.sharedPreferencesManager = sharedPreferencesManager;
  }

  public static void injectAppLevelPreferencesManager(XPreferenceFragment instance,
      AppLevelSharedPreferencesManager appLevelPreferencesManager) {
    // The parameter name differs from the field it fills, appLevelSharedPreferencesManager.
    instance.appLevelSharedPreferencesManager = appLevelPreferencesManager;
  }

  public static void injectAccountLogoutUtil(XPreferenceFragment instance,
      AccountLogoutUtil accountLogoutUtil) {
    instance.accountLogoutUtil = accountLogoutUtil;
  }

  public static void injectAnalyticsHelper(XPreferenceFragment instance,
      AnalyticsHelper analyticsHelper) {
    instance.analyticsHelper = analyticsHelper;
  }
}
