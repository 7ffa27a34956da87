/*
 * Stand-in for the jradiusclient RADIUS client library, which no package registry serves: only the
 * members the controller calls. A packet, attribute or client built from an unusable value.
 */
package net.sourceforge.jradiusclient.exception;

public class InvalidParameterException extends Exception {

    public InvalidParameterException(String message) {
        super(message);
    }
}
