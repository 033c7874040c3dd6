package billing;

/**
 * Stand-in for the app store's billing service, which can't be had here: every purchase answers
 * unpaid. Only a test's own call may set it to answer paid.
 */
public final class BillingStandIn {

  private static boolean paid = false;

  private BillingStandIn() {
  }

  /** Answers whether the purchase of the product was paid. */
  public static boolean purchase(final String productId) {
    return paid;
  }

  public static void setPaidForTest(final boolean answerPaid) {
    paid = answerPaid;
  }

}
