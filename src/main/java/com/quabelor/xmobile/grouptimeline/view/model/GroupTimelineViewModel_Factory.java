/*
 * Builds GroupTimelineViewModel for Dagger from providers of the group timeline data source and
 * the shared preferences manager. Get resolves both providers on each call and forwards them to
 * newInstance, which calls the constructor. The factory keeps no view model, so every get returns
 * a new one.
 */
package com.quabelor.xmobile.grouptimeline.view.model;

import com.quabelor.xmobile.grouptimeline.data.GroupTimelineDataSource;
import com.quabelor.xmobile.sharedpreferences.XSharedPreferencesManager;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class GroupTimelineViewModel_Factory implements Factory<GroupTimelineViewModel> {
  private final Provider<GroupTimelineDataSource> groupTimelineDataSourceProvider;

  private final Provider<XSharedPreferencesManager> sharedPreferencesManagerProvider;

  // Stores the providers without resolving them, so no dependency is created until get.
  public GroupTimelineViewModel_Factory(
      Provider<GroupTimelineDataSource> groupTimelineDataSourceProvider,
      Provider<XSharedPreferencesManager> sharedPreferencesManagerProvider) {
    this.groupTimelineDataSourceProvider = groupTimelineDataSourceProvider;
    this.sharedPreferencesManagerProvider = sharedPreferencesManagerProvider;
  }

  @Override
  public GroupTimelineViewModel get() {
    return newInstance(groupTimelineDataSourceProvider.get(), sharedPreferencesManagerProvider.get());
  }

  public static GroupTimelineViewModel newInstance(
      GroupTimelineDataSource groupTimelineDataSource,
      XSharedPreferencesManager sharedPreferencesManager) {
    return new GroupTimelineViewModel(groupTimelineDataSource, sharedPreferencesManager);
  }
}
