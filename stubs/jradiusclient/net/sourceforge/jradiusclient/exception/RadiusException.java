/*
 * Stand-in for the jradiusclient RADIUS client library, which no package registry serves: only the
 * members the controller calls. A RADIUS exchange that failed or got no answer.
 */
package net.sourceforge.jradiusclient.exception;

public class RadiusException extends Exception {

    public RadiusException(String message) {
        super(message);
    }
}
