/*
 * Stand-in for the jradiusclient RADIUS client library, which no package registry serves: only the
 * members the controller calls. A RADIUS packet: its code (RFC 2865) and its attributes.
 */
package net.sourceforge.jradiusclient;

import java.util.HashMap;
import java.util.Map;

import net.sourceforge.jradiusclient.exception.InvalidParameterException;

public class RadiusPacket {

    public static final int ACCESS_REQUEST = 1;
    public static final int ACCESS_ACCEPT = 2;
    public static final int ACCESS_REJECT = 3;

    private final int packetType;
    private final Map<Integer, RadiusAttribute> attributes = new HashMap<>();

    public RadiusPacket(int packetType) {
        this.packetType = packetType;
    }

    public void setAttribute(RadiusAttribute attribute) throws InvalidParameterException {
        if (attribute == null) {
            throw new InvalidParameterException("no attribute");
        }
        attributes.put(attribute.getType(), attribute);
    }

    public RadiusAttribute getAttribute(int type) {
        return attributes.get(type);
    }

    public int getPacketType() {
        return packetType;
    }
}
