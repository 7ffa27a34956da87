/*
 * Tests of the device registration REST API and its RADIUS side against the running program. A
 * registered device is stored "Down", with configuration and VPN neighbour records and a RADIUS
 * login. Access types are validated or mapped, stored states are translated into reported
 * statuses, and deletion is refused while L3 VPN neighbours remain. Other tests save RADIUS users
 * directly, and one repoints the shared RADIUS host to check that no answer counts as a refusal.
 */
package org.lordazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.Test;
import org.lordazo.communication.Conf;
import org.lordazo.communication.request.JradiusRequestHandler;
import org.lordazo.db.CpeBase;

public class RegistrationTest extends ControllerTestSupport {

    @Test
    public void registersADeviceThatRadiusThenAccepts() throws Exception {
        String uuid = newUuid();
        register(uuid, "pw-a", 17);

        CpeBase cpe = db().getCpe(uuid);
        assertEquals("Down", cpe.getState());
        // Access type 17 is stored unchanged as the device type.
        assertEquals(17, cpe.getDevType());
        assertNotNull(db().getCpeConf(uuid));
        assertNotNull(db().getCpeL2vpnNeighbors(uuid));
        assertNotNull(db().getCpeL3vpnNeighbors(uuid));
        // Registration creates the RADIUS credentials, so the right password authenticates and a
        // different one does not.
        assertTrue(JradiusRequestHandler.authRequest(uuid, "pw-a"));
        assertFalse(JradiusRequestHandler.authRequest(uuid, "pw-b"));
    }

    @Test
    public void checksTheAccessType() throws Exception {
        String refused = newUuid();
        // `call` is used instead of `ok` because a 400 is expected here.
        Response response = call("POST", "/resmgr/v1/dev",
                "{'dev_esn':'" + refused + "','dev_authpw':'pw','dev_vendor':'test','access_type':18}");
        assertEquals(400, response.status);
        assertEquals("{\"message\":\"illegal dev_type: 18\"}", response.body);
        // A refused registration stores nothing.
        assertNull(db().getCpe(refused));

        String vcpe = newUuid();
        register(vcpe, "pw", 48);
        assertEquals(3, db().getCpe(vcpe).getDevType());
    }

    @Test
    public void reportsADeviceAndItsStatus() throws Exception {
        String uuid = newUuid();
        register(uuid, "pw", 32);
        // The whole body is compared, so field order and the ID appearing as both `dev_id` and
        // `dev_esn` are part of the contract.
        assertEquals("{\"dev_id\":\"" + uuid + "\",\"dev_esn\":\"" + uuid + "\",\"dev_type\":32,\"status\":\"Down\"}",
                call("GET", "/resmgr/v1/dev?dev_id=" + uuid, null).body);
        db().updateCpeState(uuid, "Reset");
        // A stored state of "Reset" is reported as status "Error".
        assertTrue(call("GET", "/resmgr/v1/dev?dev_id=" + uuid, null).body.contains("\"status\":\"Error\""));
        // A device that never reported its interfaces gives an empty array, not an error.
        assertEquals("[]", call("GET", "/resmgr/v1/dev/if?dev_id=" + uuid, null).body);
    }

    @Test
    public void removesADeviceOnlyWithoutVpnNeighbours() throws Exception {
        String uuid = newUuid();
        String neighbour = newUuid();
        register(uuid, "pw-c", 16);
        register(neighbour, "pw-d", 16);
        String tenant = "tenant-" + uuid;
        db().addL3vpn(tenant, 0);
        // An L3 VPN peer record between the two CPEs makes the second one a neighbour of the
        // first.
        db().addL3vpnCpePeer(tenant, uuid, neighbour, "tunnel-" + uuid);

        Response refused = call("DELETE", "/resmgr/v1/dev?dev_id=" + uuid, null);
        assertEquals(400, refused.status);
        // The refusal names the CPE that still has neighbours.
        assertEquals("{\"message\":\"There are still neighbors of CPE " + uuid + "\"}", refused.body);

        // Once the peer record is gone, the same DELETE succeeds.
        db().deleteL3vpnCpePeer(tenant, uuid, neighbour);
        ok("DELETE", "/resmgr/v1/dev?dev_id=" + uuid, null);
        assertNull(db().getCpe(uuid));
        assertNull(db().getCpeConf(uuid));
        assertNull(db().getCpeL3vpnNeighbors(uuid));
        assertFalse(JradiusRequestHandler.authRequest(uuid, "pw-c"));
        // Reads the RADIUS database directly, because the reply rows it checks are not reachable
        // through the controller's API.
        try (Connection sql = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/radius", "radius", "radpass");
             PreparedStatement replies = sql.prepareStatement("select count(*) from radreply where username = ?")) {
            replies.setString(1, uuid);
            ResultSet count = replies.executeQuery();
            count.next();
            assertEquals(0, count.getInt(1));
        }
    }

    @Test
    public void savesARadiusUser() throws Exception {
        String user = "user-" + newUuid();
        ok("POST", "/radius/save", "{'username':'" + user + "','pwd':'pw-e'}");
        assertTrue(JradiusRequestHandler.authRequest(user, "pw-e"));
    }

    @Test(timeout = 30000)
    public void refusesWhenNoRadiusServerAnswers() {
        String host = Conf.FREERADIUS_HOST;
        // Points the shared static host at a loopback address where no RADIUS server listens. The
        // 30 s timeout fails the test if `authRequest` never gives up.
        Conf.FREERADIUS_HOST = "127.0.0.2";
        try {
            assertFalse(JradiusRequestHandler.authRequest("radius-test", "radius-test"));
        } finally {
            // The host is restored even on failure, because every test class in this JVM reads the
            // same static field.
            Conf.FREERADIUS_HOST = host;
        }
    }
}
