/*
 * Produces AffectedGroupListViewModel instances from a PeopleDataSource provider: get() resolves
 * the provider on each call and delegates construction to newInstance, while create() wraps a
 * provider in a new factory.
 */
package com.quabelor.xmobile.contacts.view.model;

import com.quabelor.xmobile.contacts.data.PeopleDataSource;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AffectedGroupListViewModel_Factory implements Factory<AffectedGroupListViewModel> {
  private final Provider<PeopleDataSource> dataSourceProvider;

  public AffectedGroupListViewModel_Factory(Provider<PeopleDataSource> dataSourceProvider) {
    this.dataSourceProvider = dataSourceProvider;
  }

  @Override
  public AffectedGroupListViewModel get() {
    // A new view model is built on every call; the factory keeps no instance of its own.
    return newInstance(dataSourceProvider.get());
  }

  public static AffectedGroupListViewModel_Factory create(
      Provider<PeopleDataSource> dataSourceProvider) {
    return new AffectedGroupListViewModel_Factory(dataSourceProvider);
  }

  public static AffectedGroupListViewModel newInstance(PeopleDataSource dataSource) {
    return new AffectedGroupListViewModel(dataSource);
  }
}
