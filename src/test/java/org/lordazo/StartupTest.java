/*
 * Smoke tests that the program started by the base class answers over HTTP: adding a tenant
 * creates both of its L3 VPN records, and an unknown device ID gives 400 with its message as JSON.
 */
package org.lordazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class StartupTest extends ControllerTestSupport {

    @Test
    public void addsATenantThroughTheStartedProgram() throws Exception {
        String tenant = "tenant-" + newUuid();
        ok("POST", "/tenant/v1", "{'tenant_id':'" + tenant + "'}");
        assertNotNull(db().getL3vpn(tenant));
        assertNotNull(db().getL3vpnCpeConf(tenant));
    }

    @Test
    public void answersAKnownErrorWith400AndItsMessage() throws Exception {
        Response response = call("GET", "/resmgr/v1/dev?dev_id=" + newUuid(), null);
        assertEquals(400, response.status);
        assertEquals("{\"message\":\"no such cpe\"}", response.body);
    }
}
