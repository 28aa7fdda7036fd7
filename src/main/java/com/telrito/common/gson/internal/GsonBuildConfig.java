/*
 * Exposes one version string constant; the private constructor blocks instantiation.
 */
package com.telrito.common.gson.internal;

public final class GsonBuildConfig {

  public static final String VERSION = "${project.version}";

  private GsonBuildConfig() {
  }
}
