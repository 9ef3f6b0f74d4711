/*
 * Defines the application's custom permission name as a string constant.
 */
package ralleren.mars;

public final class Manifest {
  public static final class permission {
    /**
     * Prefixed with the application id from BuildConfig.
     */
    public static final String C2D_MESSAGE = "ralleren.mars.mobility.permission.C2D_MESSAGE";
  }
}
