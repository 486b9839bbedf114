package com.jalreren.s40.util;

/**
 * Orders Country objects alphabetically by display name. The registry passed to the constructor is
 * ignored and not stored.
 */
final class CountryNameComparator implements ObjectComparator {

    CountryNameComparator(final CountryRegistry registry) {
    }

    /**
     * Compares two objects and returns:
     * <ul>
     * <li>0 when objects are same;</li>
     * <li>negative value when left item lower than right one;</li>
     * <li>positive value when left item bigger than right one.</li>
     * </ul>
     *
     * @param left  left object to compare.
     * @param right right object to compare.
     * @return 0 when equaled, negative value is left < right, positive value if left > right;
     */
    public final int compare(Object left, Object right) {
        Country rLeft = (Country) left;
        Country rRight = (Country) right;
        // Both arguments must be Country instances with non-null names, or this throws.
        // String.compareTo is case-sensitive and compares by character code, so it does not follow
        // any locale collation.
        return rLeft.getCountryName().compareTo(rRight.getCountryName());
    }
}
