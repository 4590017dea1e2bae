/*
 * Creates IncidentListViewModel instances from four providers: incidents, send, incident filter
 * and the shared preferences manager. The constructor only stores the providers, and they are not
 * read until get() runs, so dependency lookup waits until a view model is actually requested.
 */
package com.quabelor.xmobile.incidents.view.model;

import com.quabelor.xmobile.feature.send.view.data.SendDataSource;
import com.quabelor.xmobile.incidents.data.IncidentFilterDataSource;
import com.quabelor.xmobile.incidents.data.IncidentsDataSource;
import com.quabelor.xmobile.sharedpreferences.XSharedPreferencesManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class IncidentListViewModel_Factory implements Factory<IncidentListViewModel> {
  private final Provider<IncidentsDataSource> incidentsDataSourceProvider;

  private final Provider<SendDataSource> sendDataSourceProvider;

  private final Provider<IncidentFilterDataSource> incidentFilterDataSourceProvider;

  private final Provider<XSharedPreferencesManager> xSharedPreferencesManagerProvider;

  public IncidentListViewModel_Factory(Provider<IncidentsDataSource> incidentsDataSourceProvider,
      Provider<SendDataSource> sendDataSourceProvider,
      Provider<IncidentFilterDataSource> incidentFilterDataSourceProvider,
      Provider<XSharedPreferencesManager> xSharedPreferencesManagerProvider) {
    this.incidentsDataSourceProvider = incidentsDataSourceProvider;
    this.sendDataSourceProvider = sendDataSourceProvider;
    this.incidentFilterDataSourceProvider = incidentFilterDataSourceProvider;
    this.xSharedPreferencesManagerProvider = xSharedPreferencesManagerProvider;
  }

  @Override
  public IncidentListViewModel get() {
    // Providers are resolved in the constructor's parameter order, and each call returns a new
    // view model; whether the four dependencies are shared across calls depends on what each
    // provider returns.
    return new IncidentListViewModel(incidentsDataSourceProvider.get(), sendDataSourceProvider.get(), incidentFilterDataSourceProvider.get(), xSharedPreferencesManagerProvider.get());
  }
}
