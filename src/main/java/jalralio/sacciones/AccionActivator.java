/*
 * Bundle activator that publishes the framework's BundleContext in a static field on start and
 * clears it on stop, so ActionService can find services only while this bundle runs. The class
 * also carries public static, non-final text fields that other code reads by name.
 */
package jalralio.sacciones;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Activator of the actions bundle. Its start keeps the bundle context through which
 * {@link ActionService} finds the services of the other bundles.
 * <p>
 * The static fields stand for the product's hidden texts (file names and messages). Their values
 * are not part of this project, so each field holds its own name: the trial files are {@code e11},
 * {@code e12} and {@code s2} in the working folder, and the messages read as their codes.
 */
public class AccionActivator implements BundleActivator {

    /**
     * Package-private, and null outside the span from start to stop. ActionService checks it for
     * null before every lookup.
     */
    static BundleContext context;

    /**
     * These fields are not final, so any code may reassign them; readers see whatever was last
     * assigned.
     */
    public static String s2 = "s2";
    public static String e4 = "e4";
    public static String e5 = "e5";
    public static String e7 = "e7";
    public static String e8 = "e8";
    public static String e10 = "e10";
    public static String e11 = "e11";
    public static String e12 = "e12";
    public static String e17 = "e17";
    public static String e18 = "e18";
    public static String e19 = "e19";
    public static String e20 = "e20";
    public static String e21 = "e21";
    public static String e22 = "e22";
    public static String e23 = "e23";
    public static String e25 = "e25";
    public static String e26 = "e26";
    public static String e27 = "e27";

    @Override
    public void start(BundleContext bundleContext) {
        context = bundleContext;
    }

    @Override
    public void stop(BundleContext bundleContext) {
        context = null;
    }
}
