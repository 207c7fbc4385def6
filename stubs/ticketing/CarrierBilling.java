/*
 * Stand-in for the carrier's billing: it answers unpaid, so no charge goes through, unless a
 * test's own call to setPaid says otherwise. No request can set it.
 */
package ticketing;

public class CarrierBilling {
    private static boolean paid;

    public static synchronized void setPaid(boolean value) {
        paid = value;
    }

    static synchronized boolean charge(String msisdn, double amount) {
        System.out.println("billing: charge " + amount + " to " + msisdn + (paid ? ": paid" : ": refused, unpaid"));
        return paid;
    }
}
