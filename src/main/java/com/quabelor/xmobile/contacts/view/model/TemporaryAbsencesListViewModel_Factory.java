/*
 * Supplies TemporaryAbsencesListViewModel objects: get() asks the TemporaryAbsencesDataSource
 * provider for a data source and passes it to newInstance, which runs the constructor, and
 * create() wraps a provider in a new factory.
 */
package com.quabelor.xmobile.contacts.view.model;

import com.quabelor.xmobile.contacts.data.TemporaryAbsencesDataSource;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class TemporaryAbsencesListViewModel_Factory implements Factory<TemporaryAbsencesListViewModel> {
  private final Provider<TemporaryAbsencesDataSource> dataSourceProvider;

  public TemporaryAbsencesListViewModel_Factory(
      Provider<TemporaryAbsencesDataSource> dataSourceProvider) {
    this.dataSourceProvider = dataSourceProvider;
  }

  @Override
  public TemporaryAbsencesListViewModel get() {
    // Each call resolves the provider again and builds a separate view model.
    return newInstance(dataSourceProvider.get());
  }

  public static TemporaryAbsencesListViewModel_Factory create(
      Provider<TemporaryAbsencesDataSource> dataSourceProvider) {
    return new TemporaryAbsencesListViewModel_Factory(dataSourceProvider);
  }

  public static TemporaryAbsencesListViewModel newInstance(TemporaryAbsencesDataSource dataSource) {
    return new TemporaryAbsencesListViewModel(dataSource);
  }
}
