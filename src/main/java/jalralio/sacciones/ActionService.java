/*
 * Static helper that queries the service registry through AccionActivator's context with an LDAP
 * filter on classTag, then casts the first hit to the requested type.
 */
package jalralio.sacciones;

import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;

/**
 * Looks up the services that the program's bundles register, filtered by their {@code classTag}
 * property.
 */
public class ActionService {

    /**
     * The first service registered under the type whose {@code classTag} is the given tag, or null
     * when there is none (or the actions bundle is not started).
     */
    public static <T> T findFirstTagService(Class<T> type, String tag) throws InvalidSyntaxException {
        if (AccionActivator.context == null) {
            return null;
        }
        // The tag is pasted into the filter unescaped, so tags must not hold filter characters
        // such as parentheses or '*'. getServiceReferences gives null, not an empty array, when
        // nothing matches.
        ServiceReference<?>[] refs = AccionActivator.context.getServiceReferences(type.getName(), "(classTag=" + tag + ")");
        // With several matches, refs[0] is whichever reference the framework lists first.
        return refs == null ? null : type.cast(AccionActivator.context.getService(refs[0]));
    }
}
