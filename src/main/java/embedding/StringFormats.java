/*
 * Joins any mix of values into one string, for messages.
 */
package embedding;

/** Builds messages out of several parts. */
public abstract class StringFormats {

    /** Joins the string forms of the parts in order; for example "index: ", 5 gives "index: 5". */
    public static String concat(Object... parts) {
        // With no parts the result is the empty string.
        final StringBuilder sb = new StringBuilder();
        for (final Object part : parts) {
            // append(Object) writes a null part as "null".
            sb.append(part);
        }
        return sb.toString();
    }
}
