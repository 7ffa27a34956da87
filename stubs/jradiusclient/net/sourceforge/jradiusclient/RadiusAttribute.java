/*
 * Stand-in for the jradiusclient RADIUS client library, which no package registry serves: only the
 * members the controller calls. One attribute of a RADIUS packet (RFC 2865).
 */
package net.sourceforge.jradiusclient;

import net.sourceforge.jradiusclient.exception.InvalidParameterException;

public class RadiusAttribute {

    public static final int USER_NAME_ATTR = 1;
    public static final int USER_PASSWORD_ATTR = 2;

    private final int type;
    private final byte[] value;

    public RadiusAttribute(int type, byte[] value) throws InvalidParameterException {
        if (value == null) {
            throw new InvalidParameterException("attribute " + type + " has no value");
        }
        this.type = type;
        this.value = value;
    }

    public int getType() {
        return type;
    }

    public byte[] getValue() {
        return value;
    }
}
