/*
 * Checked base exception for API errors, built from a message and optionally a wrapped cause.
 */
package com.garnoren.rex.api.exceptions;

public class SentireApiException extends Exception {

    public SentireApiException(String message) {
        super(message);
    }

    public SentireApiException(String message, Throwable cause) {
        super(message, cause);
    }

}
