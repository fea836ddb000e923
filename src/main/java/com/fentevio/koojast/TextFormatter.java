package com.fentevio.koojast;

final class TextFormatter {

    /**
     * The address as the notification shows it: "state city" with its spaces tidied, since the
     * lookup leaves a trailing space when the city is empty.
     */
    static String format(String address) {
        return address.trim().replaceAll("\\s+", " ");
    }
}
