/*
 * Keeps the installer's fixed texts in one array and returns one by index, either as written or
 * with its numbered marks filled in from arguments.
 */
package napi;

/**
 * The enabler installer's user texts by index. In a text, {0}, {1}, ... stand for the arguments
 * given to format.
 */
public final class Texts {
    private static final String[] texts = {
        "Downloading {0} of {1} kB",
        "Installing the notifications service failed.",
        "The notifications service is being installed.",
        "Downloading the notifications service...",
        "Not enough memory to install the notifications service.",
        "The notifications service is not available for this phone.",
        "Cancel"
    };

    private Texts() {
    }

    public static String get(final int index) {
        // An index outside 0 to 6 throws ArrayIndexOutOfBoundsException.
        return texts[index];
    }

    public static String format(final int index, final String[] args) {
        final StringBuffer sb = new StringBuffer(texts[index]);
        for (int i = 0; i < args.length; i++) {
            final String mark = "{" + i + "}";
            // Only the first copy of each mark is replaced, and a mark with no argument stays as
            // written; for example, format(0, {"3", "10"}) gives "Downloading 3 of 10 kB".
            final int at = sb.toString().indexOf(mark);
            if (at != -1) {
                sb.delete(at, at + mark.length());
                sb.insert(at, args[i]);
            }
        }
        return sb.toString();
    }
}
