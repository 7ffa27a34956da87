/*
 * Checked exception carrying a message meant for the client; GlobalExceptionHandler maps it to
 * HTTP 400.
 */
package org.lordazo.util;

public class RestControllerException extends Exception {

    public RestControllerException(String message) {
        super(message);
    }
}
