/*
 * Dagger factory that creates a TextInputViewModel from an injected Context.
 */
package com.quabelor.xmobile.textinput.view.model;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TextInputViewModel_Factory implements Factory<TextInputViewModel> {
  private final Provider<Context> contextProvider;

  public TextInputViewModel_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public TextInputViewModel get() {
    // Builds a new view model on each call, reading the Context from the provider at that moment.
    return new TextInputViewModel(contextProvider.get());
  }
}
