/*
 * Resets the shared stamp count to 0 when the stamping client starts. Bound listeners are notified
 * only if the count was not already 0.
 */
package jalralio.sstamp;

import jalralio.ssicarws.JalralioWS;

/**
 * Start of the stamping (CFDI) client. The count of stamps left belongs to the licence of the
 * session being started, so it starts at none until {@link JalralioWS#actualizarTimbres} has the
 * service's answer.
 */
public class StampWS {

    public static void init() {
        JalralioWS.jalralioWS.setTimbres(0);
    }
}
