/*
 * Exercises the BFD discriminator and IPsec peer ID generators, and the L3 and L2 VPN peer lists,
 * against the database of the running program. That is why the class extends the test support even
 * though it makes no HTTP calls.
 */
package org.lordazo.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.ArrayList;

import org.junit.Test;
import org.lordazo.ControllerTestSupport;
import org.lordazo.util.RestControllerException;

/** The per-CPE number pools and the tenant peer lists that the tunnel jobs store. */
public class PoolTest extends ControllerTestSupport {

    /**
     * Stores a CPE straight through DbService, because the generators look up values per stored
     * CPE.
     */
    private static String storedCpe() throws Exception {
        String uuid = newUuid();
        db().addCpe(uuid, "pw", "test", 16);
        return uuid;
    }

    @Test
    public void handsOutDistinctValuesBeforeTheyAreSaved() throws Exception {
        String x = storedCpe();
        String y = storedCpe();
        // Two calls with nothing saved in between must still differ, so a value counts as taken as
        // soon as it is handed out.
        assertNotEquals(BfdDiscGenerator.getInstance().getAvailableBfdDisc(x),
                BfdDiscGenerator.getInstance().getAvailableBfdDisc(x));
        assertNotEquals(IpsecCpePeerIdGenerator.getInstance().getAvailableIpsecCpePeerId(x, y),
                IpsecCpePeerIdGenerator.getInstance().getAvailableIpsecCpePeerId(x, y));
    }

    @Test
    public void givesDiscriminatorsBackToTheirOwnSide() throws Exception {
        String x = storedCpe();
        String y = storedCpe();
        String z = storedCpe();
        // The pair in tenant t1 takes the first discriminator on x, so the pair in t2 gets 2 on x.
        new L3vpnBase("t1", 0, 0, new ArrayList<>()).addCpePeer(x, y, "tunnel-1");
        L3vpnBase tenant = new L3vpnBase("t2", 0, 0, new ArrayList<>());
        tenant.addCpePeer(x, z, "tunnel-2");
        assertEquals(2, tenant.getCpePeer(x, z).get("bfdDisc1"));
        // Removing with the CPEs in reverse order still finds the pair. Each discriminator goes
        // back to its own CPE, so x offers 2 again and z offers 1.
        tenant.removeCpePeer(z, x);
        assertEquals(2, BfdDiscGenerator.getInstance().getAvailableBfdDisc(x));
        assertEquals(1, BfdDiscGenerator.getInstance().getAvailableBfdDisc(z));
    }

    @Test
    public void findsL2PeersByTheirTunnelId() throws Exception {
        L2vpnBase tenant = new L2vpnBase("t3", 0, 0, new ArrayList<>());
        tenant.addCpePeer("x", "y", "5");
        tenant.addCpePeer("x", "z", "6");
        // Sets the VXLAN tunnel ID 7 on the pair x, y, which is then found under that ID.
        tenant.cfgCpePeerVxlan("x", "y", 7);
        assertNotNull(tenant.getCpePeerByVxLanTunnelid("7"));
        tenant.addCpePeer("x", "y", "7");

        // Removing the VXLAN setting of x, y also removes the lookup under tunnel ID 7.
        tenant.noCpePeerVxlan("x", "y");
        assertNull(tenant.getCpePeerByVxLanTunnelid("7"));
        // The CIR is set by tunnel ID and read back through the same lookup.
        tenant.cfgCpePeerCar("6", 100);
        assertEquals(100, tenant.getCpePeerByVxLanTunnelid("6").get("cir"));
        try {
            // The pair x, y is still stored, so adding it again throws, with the tenant ID
            // directly followed by "already".
            tenant.addCpePeer("x", "y", "8");
            fail("the pair is still stored");
        } catch (RestControllerException e) {
            assertEquals("CPE peer (x, y) in tenant t3already exists!", e.getMessage());
        }
    }
}
