/*
 * Sends one RADIUS Access-Request and turns the outcome into a boolean. authRequest checks a
 * user's credentials against the host in Conf, while healthCheckerRequest probes a given host with
 * the checker account. Both build a RadiusClient and hand it to basicAuthenticate, which returns
 * true only for an Access-Accept.
 */
package org.lordazo.communication.request;

import net.sourceforge.jradiusclient.RadiusAttribute;
import net.sourceforge.jradiusclient.RadiusClient;
import net.sourceforge.jradiusclient.RadiusPacket;
import net.sourceforge.jradiusclient.exception.InvalidParameterException;
import net.sourceforge.jradiusclient.exception.RadiusException;

import org.lordazo.communication.Conf;

public class JradiusRequestHandler {

    public static boolean authRequest(String userName , String passWord) {
        try{
            // Building the RadiusClient can throw, so those exceptions also become false here. The
            // caller therefore cannot tell a rejected password from an unreachable or
            // misconfigured server.
            RadiusClient radiusClient = new RadiusClient(Conf.FREERADIUS_HOST, Conf.AUTH_PORT, Conf.ACCOUNT_PORT, "RADIUS_SHARED_SECRET");
            return basicAuthenticate(radiusClient, userName, passWord);
        } catch (RadiusException e) {
            return false;
        } catch (InvalidParameterException e) {
            return false;
        }
    }

    public static boolean healthCheckerRequest(String freeradiusHost) {
        try{
            RadiusClient radiusClient = new RadiusClient(freeradiusHost, Conf.AUTH_PORT, Conf.ACCOUNT_PORT, "RADIUS_SHARED_SECRET");
            return basicAuthenticate(radiusClient, Conf.CHECKER_USERNAME, "HEALTH_CHECK_PASSWORD");
        } catch (RadiusException e) {
            return false;
        } catch (InvalidParameterException e) {
            return false;
        }
    }

    private static boolean basicAuthenticate(RadiusClient rc, String userName, String password) {
        try {

            RadiusPacket accessRequest = new RadiusPacket(RadiusPacket.ACCESS_REQUEST);
            // getBytes uses the JVM default charset, so how non-ASCII names or passwords are
            // encoded depends on that setting.
            accessRequest.setAttribute(new RadiusAttribute(RadiusAttribute.USER_NAME_ATTR, userName.getBytes()));
            accessRequest.setAttribute(new RadiusAttribute(RadiusAttribute.USER_PASSWORD_ATTR, password.getBytes()));

            RadiusPacket response = rc.authenticate(accessRequest);

            // Only Access-Accept gives true. Access-Reject, and any other packet type that falls
            // out of the switch, end at the final return false.
            switch (response.getPacketType()) {
                case RadiusPacket.ACCESS_ACCEPT :
                    return true;
                case RadiusPacket.ACCESS_REJECT :
                    return false;
            }
        } catch(InvalidParameterException e) {
            return false;
        } catch(RadiusException e) {
            return false;
        }
        return false;
    }

}
