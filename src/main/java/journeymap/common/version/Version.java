/*
 * Holds a three-part version number, parses it from dotted text and prints it back as either
 * major.minor or the full major.minor.micro.
 */
package journeymap.common.version;

/**
 * A mod version, major.minor.micro.
 */
public record Version(int major, int minor, int micro) {
    /** Parses "6.0.9"; missing or unreadable parts count as 0. */
    public static Version from(String text) {
        String[] parts = text.split("\\.");
        int[] numbers = new int[3];
        for (int i = 0; i < 3 && i < parts.length; i++) {
            try {
                numbers[i] = Integer.parseInt(parts[i].trim());
            } catch (NumberFormatException e) {
                numbers[i] = 0;
            }
        }
        return new Version(numbers[0], numbers[1], numbers[2]);
    }

    public String toMajorMinorString() {
        return major + "." + minor;
    }

    @Override
    public String toString() {
        return major + "." + minor + "." + micro;
    }
}
