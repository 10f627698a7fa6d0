/*
 * Each of the length characters is drawn uniformly with SecureRandom from the pool of enabled
 * classes; with all four classes on, the pool holds 64 characters.
 */
package com.garnoren.rex.utils;

import java.security.SecureRandom;

/**
 * Random strings of a fixed length drawn from the chosen character classes.
 */
public class RandomStringGenerator {

    private final SecureRandom random = new SecureRandom();
    private final int length;
    private final String symbols;

    /**
     * Enable at least one class: with an empty pool, nextInt(0) throws IllegalArgumentException,
     * unless length is 0, which gives an empty string.
     */
    public RandomStringGenerator(int length, boolean upperCase, boolean lowerCase, boolean digits, boolean specials) {
        this.length = length;
        this.symbols = (upperCase ? "ABCDEFGHIJKLMNOPQRSTUVWXYZ" : "")
                + (lowerCase ? "abcdefghijklmnopqrstuvwxyz" : "")
                + (digits ? "0123456789" : "")
                + (specials ? "-_" : "");
    }

    public String nextString() {
        StringBuilder text = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            text.append(symbols.charAt(random.nextInt(symbols.length())));
        }
        return text.toString();
    }
}
