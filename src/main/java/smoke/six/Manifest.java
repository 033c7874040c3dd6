/*
 * Declares the package's C2D_MESSAGE permission name as a constant.
 */
package smoke.six;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "smoke.six.permission.C2D_MESSAGE";
  }
}
