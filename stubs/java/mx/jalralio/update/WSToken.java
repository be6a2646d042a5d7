/*
 * Stand-in for the web-service bean mx.jalralio.update.WSToken, generated from the vendor's update
 * service (not available): the answer to a token update. Called members only.
 */
package mx.jalralio.update;

public class WSToken {

    private final boolean isActive;
    private final boolean isDeviceActive;
    private final String status;
    private final String token;

    public WSToken(boolean isActive, boolean isDeviceActive, String status, String token) {
        this.isActive = isActive;
        this.isDeviceActive = isDeviceActive;
        this.status = status;
        this.token = token;
    }

    public boolean isIsActive() {
        return isActive;
    }

    public boolean isIsDeviceActive() {
        return isDeviceActive;
    }

    public String getStatus() {
        return status;
    }

    public String getToken() {
        return token;
    }
}
