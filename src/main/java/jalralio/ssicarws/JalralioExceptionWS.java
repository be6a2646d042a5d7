/*
 * Checked exception for client-side refusals of service calls. It carries only a message, which
 * getMensajeError returns.
 */
package jalralio.ssicarws;

/**
 * Error of a call to the vendor's services that the client itself reports (for instance
 * "SERVICIO NO DISPONIBLE" when a call lacks the licence it needs). A failure of the service or of
 * the connection is a {@link java.rmi.RemoteException} instead.
 */
public class JalralioExceptionWS extends Exception {

    public JalralioExceptionWS(String mensajeError) {
        super(mensajeError);
    }

    /**
     * The message given at construction, such as the licence-missing text.
     */
    public String getMensajeError() {
        return getMessage();
    }
}
