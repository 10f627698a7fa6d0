/*
 * Subtype of SentireApiException that is built from a message alone, without a cause.
 */
package com.garnoren.rex.api.exceptions;

public class ServerException extends SentireApiException {

    public ServerException(String message) {
        super(message);
    }

}
