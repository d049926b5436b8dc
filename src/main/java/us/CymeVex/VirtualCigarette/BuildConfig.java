package us.CymeVex.VirtualCigarette;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "us.CymeVex.VirtualCigarette";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 991;
  public static final String VERSION_NAME = "991.0";
}
