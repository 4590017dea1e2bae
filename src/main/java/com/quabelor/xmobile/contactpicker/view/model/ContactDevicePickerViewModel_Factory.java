/*
 * Builds ContactDevicePickerViewModel instances for Dagger: each get() pulls a
 * ContactPickerDataSource from the stored provider and passes it to newInstance, which calls the
 * constructor, while create() is the static way to wrap a provider in a new factory.
 */
package com.quabelor.xmobile.contactpicker.view.model;

import com.quabelor.xmobile.contactpicker.data.ContactPickerDataSource;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ContactDevicePickerViewModel_Factory implements Factory<ContactDevicePickerViewModel> {
  private final Provider<ContactPickerDataSource> contactPickerDataSourceProvider;

  public ContactDevicePickerViewModel_Factory(
      Provider<ContactPickerDataSource> contactPickerDataSourceProvider) {
    this.contactPickerDataSourceProvider = contactPickerDataSourceProvider;
  }

  @Override
  public ContactDevicePickerViewModel get() {
    // The provider is asked on every call, so whether view models share one data source depends on
    // how that provider is scoped.
    return newInstance(contactPickerDataSourceProvider.get());
  }

  public static ContactDevicePickerViewModel_Factory create(
      Provider<ContactPickerDataSource> contactPickerDataSourceProvider) {
    return new ContactDevicePickerViewModel_Factory(contactPickerDataSourceProvider);
  }

  public static ContactDevicePickerViewModel newInstance(ContactPickerDataSource contactPickerDataSource) {
    return new ContactDevicePickerViewModel(contactPickerDataSource);
  }
}
