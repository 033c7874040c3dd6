package smoke.six.bill;

/**
 * Told when the points for a function were paid.
 */
public interface PointsDialogLister {

  void pointsPaid(int function);

}
