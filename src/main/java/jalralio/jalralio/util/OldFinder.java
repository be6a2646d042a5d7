/*
 * Declares an empty class with no fields or methods.
 */
package jalralio.jalralio.util;

public class OldFinder {
}
