/*
 * Subtype of SentireApiException that is built from a message only, with no cause.
 */
package com.garnoren.rex.api.exceptions;

public class ClientException extends SentireApiException {

    public ClientException(String message) {
        super(message);
    }

}
