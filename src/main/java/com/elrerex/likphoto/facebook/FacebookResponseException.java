/*
 * Checked exception for a Facebook reply that held an error object or could not be parsed as JSON.
 * It takes a message and, optionally, a cause.
 */
package com.elrerex.likphoto.facebook;

public final class FacebookResponseException extends Exception {

    public FacebookResponseException(String message) {
        super(message);
    }

    public FacebookResponseException(String message, Throwable cause) {
        super(message, cause);
    }
}
