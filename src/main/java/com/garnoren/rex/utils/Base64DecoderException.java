/*
 * Checked exception that only carries a message, passed straight to Exception.
 */
package com.garnoren.rex.utils;

public class Base64DecoderException extends Exception {

    public Base64DecoderException(String s) {
        super(s);
    }

}
