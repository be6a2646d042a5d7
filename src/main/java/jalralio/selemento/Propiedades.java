/*
 * Loads jalralio.properties from the working directory and adds the JDBC driver and class loader
 * entries, giving the map handed to the persistence unit.
 */
package jalralio.selemento;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.eclipse.persistence.config.PersistenceUnitProperties;

/**
 * Connection settings of the persistence unit.
 */
public class Propiedades {

    private static final String ARCHIVO = "jalralio.properties";

    /**
     * The settings of jalralio.properties (javax.persistence.jdbc.url, .user, .password), plus the
     * JDBC driver class and the class loader EclipseLink is to use.
     */
    public static Properties getLocalProperties(String driverClassName, ClassLoader loader) throws IOException {
        Properties prop = new Properties();
        // A missing or unreadable file ends in an IOException for the caller; nothing is given a
        // default.
        try (InputStream in = new FileInputStream(ARCHIVO)) {
            prop.load(in);
        }
        // These are put after load, so they override any same-named keys in the file.
        prop.put(PersistenceUnitProperties.JDBC_DRIVER, driverClassName);
        prop.put(PersistenceUnitProperties.CLASSLOADER, loader);
        return prop;
    }
}
