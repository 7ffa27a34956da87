/*
 * MongoDB document in the collection tunnelid2TenantidBase that maps a tunnel id to the tenant
 * that owns it.
 */
package org.lordazo.db;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Document(collection = "tunnelid2TenantidBase")
public class Tunnelid2Tenantid {


    /**
     * The tunnel id is the document _id, so each tunnel maps to at most one tenant, while a tenant
     * may own several tunnels.
     */
    @Id
    private  String tunnelid;
    private  String tenantid;


    public Tunnelid2Tenantid(String tunnelid, String tenantid) {
        this.tunnelid = tunnelid;
        this.tenantid = tenantid;
    }

    public String  getTunnelid() {
        return tunnelid;
    }

    public void setTunnelid(String  tunnelid) {
        this.tunnelid = tunnelid;
    }

    public String getTenantid() {
        return tenantid;
    }

    public void setTenantid(String tenantid) {
        this.tenantid = tenantid;
    }


}
