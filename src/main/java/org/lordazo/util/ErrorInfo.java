package org.lordazo.util;

/**
 * JSON body of a rejected northbound request.
 */
public class ErrorInfo<T> {

    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
