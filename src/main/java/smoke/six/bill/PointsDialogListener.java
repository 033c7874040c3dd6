package smoke.six.bill;

/**
 * Told when the points for a function were paid.
 */
public interface PointsDialogListener {

  void pointsPaid(int function);

}
