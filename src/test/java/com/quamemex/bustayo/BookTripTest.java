/*
 * Drives the booking flow through the real screens: from a trip's details to the reservation
 * screen, then reserving by mobile number, carrier sign-in when it is needed, PIN confirmation and
 * the final screen. The helpers chain screens by tapping buttons and taking the next started
 * activity from Host. signIn requests the sign-in URL for a number ahead of time, so reserving
 * with that number goes straight to confirmation. PIN texts are read back from SmsGateway and can
 * be delivered to the app as incoming SMS broadcasts built by pdu. CarrierBilling is set back to
 * refusing charges after each test.
 */
package com.quamemex.bustayo;

import android.Manifest;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.quamemex.bustayo.base.Constants;
import com.quamemex.bustayo.model.Reservation;
import com.quamemex.bustayo.util.HelperFunctions;

import host.Host;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

import ticketing.CarrierBilling;
import ticketing.SmsGateway;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Booking a trip, from the trip details to the end. */
public class BookTripTest extends ScreenTest {
    /**
     * Start of each PIN text; the PIN is the rest of the message.
     */
    static final String PIN_PREFIX = "Your one-time PIN is ";

    /**
     * Charging is turned off after each test, so a test that sets it to paid cannot make a later
     * test's charge succeed.
     */
    @After
    public void unpaid() {
        CarrierBilling.setPaid(false);
    }

    /** Goes from the schedules' second row (40 seats) or first row (4 seats) to the reservation screen. */
    static ReservationActivity reservationScreen(int seats, int row) throws Exception {
        TripDetailsActivity details = details(search(seats), row);
        tap(details, R.id.btn_ok);
        // Returns the activity started by the tap, typed as the caller expects.
        return Host.next();
    }

    /**
     * Types the number and taps OK. It returns whichever screen opens: confirmation when the
     * number was signed in, otherwise the carrier sign-in screen, as the tests show.
     */
    static <T extends android.app.Activity> T reserve(ReservationActivity screen, String number) throws Exception {
        ((EditText) screen.findViewById(R.id.edit_txt_mobile_number)).setText(number);
        tap(screen, R.id.btn_ok);
        return Host.next();
    }

    /**
     * Only requests the carrier sign-in URL for the number and reads the response code, so the
     * reservation screen can skip the sign-in page for it later.
     */
    static void signIn(String number) throws Exception {
        ((HttpURLConnection) new URL(Constants.GLOBELABS_OAUTH_URL + number).openConnection()).getResponseCode();
    }

    @Test
    public void reserveWithTokenOpensConfirmation() throws Exception {
        signIn("9171234567");
        ReservationActivity screen = reservationScreen(2, 1);
        // The reservation screen asks for the SMS-receive permission, which lets an incoming PIN
        // text fill the PIN field.
        assertArrayEquals(new String[]{Manifest.permission.RECEIVE_SMS}, shadowOf(screen).getLastRequestedPermission().requestedPermissions);
        // The price is the row's fare times the seats: 2 × 800 gives 1,600.00. The reservation fee
        // stays 50.00.
        assertEquals("1,600.00", text(screen, R.id.txt_view_price));
        assertEquals("50.00", text(screen, R.id.txt_view_reservation_fee));
        tap(screen, R.id.btn_ok);
        assertEquals("Mobile number is required.", dialogMessage());
        // The number is typed with 63 in front. The reservation that reaches confirmation holds it
        // without that prefix, carries an id and keeps the seat count.
        ConfirmationActivity confirmation = reserve(screen, "639171234567");
        Reservation reservation = (Reservation) new HelperFunctions().stringToObject(confirmation.getIntent().getStringExtra("reservation"), Reservation.class);
        assertEquals("9171234567", reservation.mobTel);
        assertNotNull(reservation.id);
        assertEquals(2, reservation.seats);
        assertTrue(SmsGateway.lastMessage("9171234567").startsWith(PIN_PREFIX));
    }

    @Test
    public void tooFewSeatsLeftShowsServerError() throws Exception {
        signIn("9170000001");
        // Row 0 has only 4 seats, so asking for 10 makes the request fail. The generic server
        // error is shown once the reply arrives, which is why the test waits for it.
        ReservationActivity screen = reservationScreen(10, 0);
        ((EditText) screen.findViewById(R.id.edit_txt_mobile_number)).setText("9170000001");
        tap(screen, R.id.btn_ok);
        Host.waitFor(() -> screen.getString(R.string.server_error).equals(dialogMessage()));
    }

    @Test
    public void numberWithoutTokenSignsInWithCarrierThenReserves() throws Exception {
        // This number was never signed in, so reserving opens the carrier sign-in screen instead
        // of confirmation.
        GlobelabsOauthActivity oauth = reserve(reservationScreen(1, 1), "9175550000");
        // The sign-in screen's content holds a single WebView as its first child.
        WebView web = (WebView) ((android.view.ViewGroup) oauth.findViewById(android.R.id.content)).getChildAt(0);
        String page = shadowOf(web).getLastLoadedUrl();
        assertEquals(Constants.GLOBELABS_OAUTH_URL + "9175550000", page);
        HttpURLConnection middleware = (HttpURLConnection) new URL(page).openConnection();
        // Redirects are not followed, so the 302's Location can be handed to the WebView client,
        // as the page would hand it after sign-in.
        middleware.setInstanceFollowRedirects(false);
        assertEquals(302, middleware.getResponseCode());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, middleware.getHeaderField("Location"));
        ConfirmationActivity confirmation = Host.next();
        // Confirmation shows the number with a leading 0.
        assertEquals("09175550000", text(confirmation, R.id.txt_view_mobile));
    }

    @Test
    public void pinConfirmsOnlyWhenRightAndPaid() throws Exception {
        signIn("9171112222");
        ConfirmationActivity screen = reserve(reservationScreen(1, 1), "9171112222");
        assertEquals("09171112222", text(screen, R.id.txt_view_mobile));
        tap(screen, R.id.btn_ok);
        assertEquals("PIN is required.", dialogMessage());
        String pin = SmsGateway.lastMessage("9171112222").substring(PIN_PREFIX.length());
        // Any six digits other than the real PIN: 000000, or 111111 when the PIN is 000000.
        enterPin(screen, pin.equals("000000") ? "111111" : "000000");
        Host.waitFor(() -> "Wrong PIN".equals(dialogMessage()));
        // Asking again texts a new PIN, which becomes the last message read below.
        tap(screen, R.id.btn_request);
        Host.waitFor(() -> "PIN send successful".equals(ShadowToast.getTextOfLatestToast()));
        pin = SmsGateway.lastMessage("9171112222").substring(PIN_PREFIX.length());
        enterPin(screen, pin);
        // The right PIN still fails while the carrier refuses the charge. Once charging is
        // allowed, the same PIN reaches the success screen.
        Host.waitFor(() -> "The charge was refused by the carrier".equals(dialogMessage()));
        CarrierBilling.setPaid(true);
        enterPin(screen, pin);
        assertTrue(Host.next() instanceof SuccessActivity);
    }

    private static void enterPin(ConfirmationActivity screen, String pin) {
        ((EditText) screen.findViewById(R.id.edit_txt_pin)).setText(pin);
        tap(screen, R.id.btn_ok);
    }

    @Test
    public void smsFromBustayoFillsAndSubmitsPin() throws Exception {
        signIn("9173334444");
        ConfirmationActivity screen = reserve(reservationScreen(1, 1), "9173334444");
        String body = SmsGateway.lastMessage("9173334444");
        // A text from another sender leaves the PIN field empty. Only a text from the app's sender
        // name fills it, and the PIN is then submitted on its own, ending at the refused charge.
        receiveSms("OTHER", body);
        assertEquals("", text(screen, R.id.edit_txt_pin));
        receiveSms("BUSTAYO", body);
        assertEquals(body.substring(PIN_PREFIX.length()), text(screen, R.id.edit_txt_pin));
        Host.waitFor(() -> "The charge was refused by the carrier".equals(dialogMessage()));
    }

    /**
     * Broadcasts SMS_RECEIVED with one PDU, then runs the main looper so the receivers and
     * whatever they post finish before the test continues.
     */
    static void receiveSms(String sender, String body) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{pdu(sender, body)}).putExtra("format", "3gpp"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** A 3GPP SMS-DELIVER PDU with an alphanumeric sender and a 7-bit body. */
    static byte[] pdu(String sender, String body) {
        byte[] from = septets(sender);
        byte[] text = septets(body);
        // 14 fixed bytes plus the packed sender and body. The bytes not set below stay zero.
        byte[] pdu = new byte[14 + from.length + text.length];
        pdu[0] = 0; // no SMSC
        pdu[1] = 4; // SMS-DELIVER
        // The address length counts 4-bit digits. Each 7-bit character is 7/4 of a digit, rounded
        // up: 7 characters give 49/4 = 12 remainder 1, so 13.
        pdu[2] = (byte) (sender.length() * 7 / 4 + (sender.length() * 7 % 4 == 0 ? 0 : 1));
        pdu[3] = (byte) 0xD0; // alphanumeric
        System.arraycopy(from, 0, pdu, 4, from.length);
        int i = 4 + from.length;
        pdu[i + 2] = 0x62; pdu[i + 3] = 0x21; pdu[i + 4] = 0x71; // PID, DCS 0, time stamp
        // The user data length counts characters, not packed bytes.
        pdu[i + 9] = (byte) body.length();
        System.arraycopy(text, 0, pdu, i + 10, text.length);
        return pdu;
    }

    private static byte[] septets(String s) {
        // Enough bytes for length × 7 bits, rounded up: 8 characters take 56 bits, which is 7
        // bytes, and 3 characters take 21 bits, which is 3 bytes.
        byte[] out = new byte[(s.length() * 7 + 7) / 8];
        for (int i = 0; i < s.length(); i++) {
            for (int bit = 0; bit < 7; bit++) {
                // Only the low 7 bits of each character are kept. Bit b of character i lands at
                // overall bit i×7+b, low bits first, so bit 0 of character 1 is the top bit of
                // byte 0.
                if ((s.charAt(i) >> bit & 1) != 0) {
                    out[(i * 7 + bit) / 8] |= 1 << ((i * 7 + bit) % 8);
                }
            }
        }
        return out;
    }

    @Test
    public void doneReturnsToMainClosingTheBookingScreens() throws Exception {
        // Opened directly, since only its Done button is tested here.
        SuccessActivity success = Host.open(new Intent(RuntimeEnvironment.getApplication(), SuccessActivity.class));
        assertEquals("BUSTAYO", title(success));
        tap(success, R.id.btn_ok);
        Intent next = shadowOf(success).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Done starts the main screen with the task cleared and finishes itself, so Back cannot
        // return to the booking screens.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        assertTrue(success.isFinishing());
    }
}
