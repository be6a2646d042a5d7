/*
 * Stand-in for the web-service bean mx.jalralio.update.WSRespuesta, generated from the vendor's
 * update service (not available): a plain answer, "aktif|epyt" for updateUUID. Called members only.
 */
package mx.jalralio.update;

public class WSRespuesta {

    private final String msj;

    public WSRespuesta(String msj) {
        this.msj = msj;
    }

    public String getMsj() {
        return msj;
    }
}
