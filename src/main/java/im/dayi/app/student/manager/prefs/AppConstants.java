package im.dayi.app.student.manager.prefs;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Fixed values shared by the ask, question detail and question book screens.
 */
public class AppConstants {

    /**
     * Longest recording, in seconds.
     */
    public static final int DefaultTimeoutSeconds = 60;

    /**
     * How long a question waits, in milliseconds, before its teacher can be changed.
     */
    public static final long DefaultTimeoutMillis = 180000L;

    /**
     * Add-coin choices used when the server sent fewer than two ("pref_ask_coin_list").
     */
    public static final List<Integer> AskCoinOptions = Collections.unmodifiableList(Arrays.asList(5, 10, 20));
}
