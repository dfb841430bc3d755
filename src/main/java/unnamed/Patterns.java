package unnamed;

import java.util.regex.Pattern;

/**
 * Formats that the settings screen checks its text fields against.
 */
public class Patterns {
    /**
     * The file name pattern of the settings screen: letters, digits, spaces, dots, dashes and
     * underscores only, the characters any file system takes in a name. Empty is no pattern.
     */
    public static final Pattern PATTERN_FORMAT = Pattern.compile("[\\w .-]*");
}
