package ralleren.mars;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String SERVER_URL = "http://server.example";
  public static final Boolean SIGNATURE_REQUIRED = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "ralleren.mars.mobility";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "mobility";
  public static final int VERSION_CODE = 154;
  public static final String VERSION_NAME = "1.2.14";
}
