/*
 * Dagger factory for SuppressedEventDetailsViewModel, which needs no dependencies. create returns
 * one shared factory kept in a nested holder class and built on first use, while get still builds
 * a new view model on each call.
 */
package com.quabelor.xmobile.events.view.model;

import dagger.internal.Factory;

public final class SuppressedEventDetailsViewModel_Factory implements Factory<SuppressedEventDetailsViewModel>
{
  private static final class InstanceHolder
  {
    private static final SuppressedEventDetailsViewModel_Factory INSTANCE = new SuppressedEventDetailsViewModel_Factory();
  }

  public static SuppressedEventDetailsViewModel_Factory create()
  {
    return SuppressedEventDetailsViewModel_Factory.InstanceHolder.INSTANCE;
  }

  @Override
  public SuppressedEventDetailsViewModel get()
  {
    return new SuppressedEventDetailsViewModel();
  }
}
