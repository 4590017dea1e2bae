package com.quabelor.xmobile.utils;

import dagger.internal.Factory;

/**
 * Dagger factory: each get() builds a new BuildMetadataUtil (it has no dependencies).
 */
public final class BuildMetadataUtil_Factory implements Factory<BuildMetadataUtil> {
  @Override
  public BuildMetadataUtil get() {
    return newInstance();
  }

  public static BuildMetadataUtil_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static BuildMetadataUtil newInstance() {
    return new BuildMetadataUtil();
  }

  private static final class InstanceHolder {
    private static final BuildMetadataUtil_Factory INSTANCE = new BuildMetadataUtil_Factory();
  }
}
