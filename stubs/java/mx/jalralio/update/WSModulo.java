/*
 * Stand-in for the web-service bean mx.jalralio.update.WSModulo, generated from the vendor's update
 * service (not available): one file of an update. Called members only.
 */
package mx.jalralio.update;

import java.math.BigInteger;

public class WSModulo {

    private final String version;
    private final BigInteger update;
    private final String name;
    private final String md5;
    private final String url;
    private final String fecha;

    public WSModulo(String version, BigInteger update, String name, String md5, String url, String fecha) {
        this.version = version;
        this.update = update;
        this.name = name;
        this.md5 = md5;
        this.url = url;
        this.fecha = fecha;
    }

    public String getVersion() {
        return version;
    }

    public BigInteger getUpdate() {
        return update;
    }

    public String getName() {
        return name;
    }

    public String getMd5() {
        return md5;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Date of the file, yyMMdd.
     */
    public String getFecha() {
        return fecha;
    }
}
