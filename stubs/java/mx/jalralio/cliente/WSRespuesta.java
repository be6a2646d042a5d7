/*
 * Stand-in for the web-service bean mx.jalralio.cliente.WSRespuesta, generated from the vendor's
 * client service (not available): the answer to a support request. Called members only.
 */
package mx.jalralio.cliente;

import java.math.BigInteger;

public class WSRespuesta {

    private final BigInteger ID;

    public WSRespuesta(BigInteger ID) {
        this.ID = ID;
    }

    public BigInteger getID() {
        return ID;
    }
}
