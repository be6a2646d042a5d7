/*
 * Exception type for the start-up and licence checks. It comes with two static text helpers that
 * return their input unchanged and a static activation test. continuar computes
 * JalralioWS.hmacSha512 from the licence key and the device id and compares the result with the
 * stored activation string.
 */
package jalralio.sacciones;

import jalralio.ssicarws.JalralioWS;

/**
 * Error of the start-up and licence checks. Its message is the text given, passed through
 * {@link #check}.
 * <p>
 * {@link #create} and {@link #check} stand where the product hides its texts and licence data. No
 * encoding is part of this project: both hand the text back as given, so
 * {@code check(create(x)).equals(x)} holds for every caller.
 */
public class JalralioException extends Exception {

    public JalralioException(String message) {
        super(check(message));
    }

    public static String create(String text) {
        return text;
    }

    public static String check(String text) {
        return text;
    }

    /**
     * The activation check: only an activation issued for this device and this licence key passes.
     * All three arguments are the stored values.
     */
    public static boolean continuar(String diu, String claveApi, String aktif) {
        // A null activation, a null key or an empty key fails before any hashing; the device id
        // itself is not tested here.
        return aktif != null && claveApi != null && !check(claveApi).isEmpty()
                && check(aktif).equals(JalralioWS.hmacSha512(check(claveApi), check(diu)));
    }
}
