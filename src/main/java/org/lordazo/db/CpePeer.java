/*
 * Records a pair of cpes as a peering, with an integer id drawn from CpePeerIdGenerator and
 * per-pair evpn and ipsec counters that start at zero.
 */
package org.lordazo.db;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Document(collection = "cpePeer")
public class CpePeer {

    /**
     * Stays 0 after construction until requestPeerId is called; the generator hands out ids
     * starting from 1.
     */
    @Id
    private int cpePeerId;
    private String uuid1;
    private String uuid2;

    private int evpnPeerNum;
    private int ipsecPeerNum;

    public CpePeer(String uuid1, String uuid2) {
        this.uuid1 = uuid1;
        this.uuid2 = uuid2;
        this.evpnPeerNum = 0;
        this.ipsecPeerNum = 0;
    }

    public void requestPeerId() {
        int peerId = CpePeerIdGenerator.getInstance().getAvailableCpePeerId();
        this.cpePeerId = peerId;
    }

    /**
     * Frees the id passed in, which need not be this object's own id.
     */
    public void releasePeerId(int peerId) {
        CpePeerIdGenerator.getInstance().invalidateCpePeerId(peerId);
    }

    public int getPeerId() {
        return cpePeerId;
    }

    public String getUuid1() {
        return uuid1;
    }

    public String getUuid2() {
        return uuid2;
    }

    public int getEvpnPeerNum() {
        return evpnPeerNum;
    }

    public void setEvpnPeerNum(int evpnPeerNum) {
        this.evpnPeerNum = evpnPeerNum;
    }

    public int getIpsecPeerNum() {
        return ipsecPeerNum;
    }

    public void setIpsecPeerNum(int ipsecPeerNum) {
        this.ipsecPeerNum = ipsecPeerNum;
    }

}
