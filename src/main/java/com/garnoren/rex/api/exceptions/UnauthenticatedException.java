/*
 * Narrower ClientException, so handlers that catch ClientException also receive it.
 */
package com.garnoren.rex.api.exceptions;

public class UnauthenticatedException extends ClientException {

    public UnauthenticatedException(String message) {
        super(message);
    }
}
