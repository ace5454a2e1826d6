/*
 * Checked wrapper, extending Throwable directly, that carries the underlying failure of a Facebook
 * request as its cause.
 */
package com.elrerex.likphoto.facebook;

public final class FacebookRequestException extends Throwable {

    public FacebookRequestException(Throwable cause) {
        super(cause);
    }

}
