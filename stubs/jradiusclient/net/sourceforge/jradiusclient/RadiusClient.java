/*
 * Stand-in for the jradiusclient RADIUS client library, which no package registry serves: only the
 * members the controller calls. It sends an Access-Request with a PAP User-Password over UDP and
 * returns the code of the answer; the served org.tinyradius library does the packet work.
 */
package net.sourceforge.jradiusclient;

import java.io.IOException;

import net.sourceforge.jradiusclient.exception.InvalidParameterException;
import net.sourceforge.jradiusclient.exception.RadiusException;

import org.tinyradius.packet.AccessRequest;

public class RadiusClient {

    private final org.tinyradius.util.RadiusClient client;

    public RadiusClient(String hostName, int authPort, int acctPort, String sharedSecret)
            throws RadiusException, InvalidParameterException {
        if (hostName == null || sharedSecret == null) {
            throw new InvalidParameterException("RADIUS host and shared secret are required");
        }
        client = new org.tinyradius.util.RadiusClient(hostName, sharedSecret);
        client.setAuthPort(authPort);
        client.setAcctPort(acctPort);
    }

    public RadiusPacket authenticate(RadiusPacket accessRequest) throws RadiusException, InvalidParameterException {
        RadiusAttribute user = accessRequest.getAttribute(RadiusAttribute.USER_NAME_ATTR);
        RadiusAttribute password = accessRequest.getAttribute(RadiusAttribute.USER_PASSWORD_ATTR);
        if (accessRequest.getPacketType() != RadiusPacket.ACCESS_REQUEST || user == null || password == null) {
            throw new InvalidParameterException("an Access-Request needs a user name and a password");
        }
        AccessRequest request = new AccessRequest(new String(user.getValue()), new String(password.getValue()));
        request.setAuthProtocol(AccessRequest.AUTH_PAP);
        try {
            return new RadiusPacket(client.authenticate(request).getPacketType());
        } catch (IOException | org.tinyradius.util.RadiusException e) {
            throw new RadiusException(e.toString());
        } finally {
            client.close();
        }
    }
}
