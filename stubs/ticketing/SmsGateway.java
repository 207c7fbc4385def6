/*
 * Stand-in for the SMS gateway: a message from sender BUSTAYO is printed and kept per number,
 * for tests to read, instead of being sent to a phone.
 */
package ticketing;

import java.util.HashMap;
import java.util.Map;

public class SmsGateway {
    public static final String SENDER = "BUSTAYO";
    private static final Map<String, String> last = new HashMap<>();

    static synchronized void send(String msisdn, String body) {
        System.out.println("sms from " + SENDER + " to " + msisdn + ": " + body);
        last.put(msisdn, body);
    }

    public static synchronized String lastMessage(String msisdn) {
        return last.get(msisdn);
    }
}
