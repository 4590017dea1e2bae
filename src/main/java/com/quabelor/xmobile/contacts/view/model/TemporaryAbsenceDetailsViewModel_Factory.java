/*
 * Creates TemporaryAbsenceDetailsViewModel instances from three providers, for shared preferences,
 * temporary absences and people. get() resolves each provider once per call and passes the three
 * results to newInstance in constructor order. create() builds the factory from the same three
 * providers.
 */
package com.quabelor.xmobile.contacts.view.model;

import com.quabelor.xmobile.contacts.data.PeopleDataSource;
import com.quabelor.xmobile.contacts.data.TemporaryAbsencesDataSource;
import com.quabelor.xmobile.sharedpreferences.XSharedPreferencesManager;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class TemporaryAbsenceDetailsViewModel_Factory implements Factory<TemporaryAbsenceDetailsViewModel> {
  private final Provider<XSharedPreferencesManager> sharedPreferencesManagerProvider;

  private final Provider<TemporaryAbsencesDataSource> temporaryAbsencesDataSourceProvider;

  private final Provider<PeopleDataSource> peopleDataSourceProvider;

  // The three providers are stored unchanged; none of them is resolved until get() runs.
  public TemporaryAbsenceDetailsViewModel_Factory(
      Provider<XSharedPreferencesManager> sharedPreferencesManagerProvider,
      Provider<TemporaryAbsencesDataSource> temporaryAbsencesDataSourceProvider,
      Provider<PeopleDataSource> peopleDataSourceProvider) {
    this.sharedPreferencesManagerProvider = sharedPreferencesManagerProvider;
    this.temporaryAbsencesDataSourceProvider = temporaryAbsencesDataSourceProvider;
    this.peopleDataSourceProvider = peopleDataSourceProvider;
  }

  @Override
  public TemporaryAbsenceDetailsViewModel get() {
    // Java evaluates the arguments left to right, so the preferences provider is resolved first,
    // then the absences provider, then the people provider, on every call.
    return newInstance(sharedPreferencesManagerProvider.get(),
        temporaryAbsencesDataSourceProvider.get(), peopleDataSourceProvider.get());
  }

  public static TemporaryAbsenceDetailsViewModel_Factory create(
      Provider<XSharedPreferencesManager> sharedPreferencesManagerProvider,
      Provider<TemporaryAbsencesDataSource> temporaryAbsencesDataSourceProvider,
      Provider<PeopleDataSource> peopleDataSourceProvider) {
    return new TemporaryAbsenceDetailsViewModel_Factory(sharedPreferencesManagerProvider,
        temporaryAbsencesDataSourceProvider, peopleDataSourceProvider);
  }

  // Takes dependencies that are already resolved, so code holding the three objects can build the
  // view model without going through providers.
  public static TemporaryAbsenceDetailsViewModel newInstance(
      XSharedPreferencesManager sharedPreferencesManager,
      TemporaryAbsencesDataSource temporaryAbsencesDataSource, PeopleDataSource peopleDataSource) {
    return new TemporaryAbsenceDetailsViewModel(sharedPreferencesManager, temporaryAbsencesDataSource,
        peopleDataSource);
  }
}
