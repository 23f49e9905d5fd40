/*
 * Null check that throws NullPointerException with the given message and otherwise returns its
 * argument unchanged.
 */
package app.util.check;

public final class Preconditions {
    public Preconditions() {
    }

    public static <T> T requireNonNull(T reference, String errorMessage) {
        if (reference == null) {
            throw new NullPointerException(errorMessage);
        } else {
            return reference;
        }
    }
}
