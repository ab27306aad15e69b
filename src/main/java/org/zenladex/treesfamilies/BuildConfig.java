package org.zenladex.treesfamilies;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {

  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "org.zenladex.treesfamilies";

  public static final String BUILD_TYPE = "release";

  public static final int VERSION_CODE = 48;

  public static final String VERSION_NAME = "5.7";
}
