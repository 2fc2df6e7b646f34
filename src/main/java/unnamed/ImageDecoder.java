package unnamed;

public final class ImageDecoder {

    // The form of a name that the kept item lists are matched against.
    public static String normalizeName(String name) {
        // Only chars up to a space at either end are dropped; case and inner spaces are kept. A
        // null name throws.
        return name.trim();
    }
}
