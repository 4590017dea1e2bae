/*
 * Supplies ContactPickerViewModel objects: get() resolves the ContactPickerDataSource provider and
 * hands the result to newInstance, the single place that calls the constructor, and create() wraps
 * a provider in a new factory.
 */
package com.quabelor.xmobile.contactpicker.view.model;

import com.quabelor.xmobile.contactpicker.data.ContactPickerDataSource;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ContactPickerViewModel_Factory implements Factory<ContactPickerViewModel> {
  private final Provider<ContactPickerDataSource> contactPickerDataSourceProvider;

  public ContactPickerViewModel_Factory(
      Provider<ContactPickerDataSource> contactPickerDataSourceProvider) {
    this.contactPickerDataSourceProvider = contactPickerDataSourceProvider;
  }

  @Override
  public ContactPickerViewModel get() {
    return newInstance(contactPickerDataSourceProvider.get());
  }

  public static ContactPickerViewModel_Factory create(
      Provider<ContactPickerDataSource> contactPickerDataSourceProvider) {
    return new ContactPickerViewModel_Factory(contactPickerDataSourceProvider);
  }

  /**
   * Code that already holds a data source can build the view model here directly, without a
   * provider.
   */
  public static ContactPickerViewModel newInstance(ContactPickerDataSource contactPickerDataSource) {
    return new ContactPickerViewModel(contactPickerDataSource);
  }
}
