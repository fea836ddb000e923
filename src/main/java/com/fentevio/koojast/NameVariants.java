/*
 * Builds shortened prefixes of a caller's name by cutting 4, 3 or 7 trailing characters, each only
 * when the name is long enough.
 */
package com.fentevio.koojast;

import java.util.ArrayList;

public final class NameVariants {

    /**
     * Order in the list is -4, -3, -7. A 12-character name gives prefixes of length 8, 9 and 5,
     * while a 9-character name gives only length 6.
     */
    public static ArrayList<String> buildVariants(final String callersName) {
        final ArrayList<String> nameVariantsList = new ArrayList<>();
        if (callersName.length() > 9) {
            nameVariantsList.add(callersName.substring(0,
                    callersName.length() - 4));
        }
        if (callersName.length() > 8) {
            nameVariantsList.add(callersName.substring(0,
                    callersName.length() - 3));
        }
        if (callersName.length() > 10) {
            nameVariantsList.add(callersName.substring(0,
                    callersName.length() - 7));
        }
        return nameVariantsList;
    }
}
