package org.lordazo.db;

import java.math.BigInteger;
import java.security.SecureRandom;

import org.lordazo.util.RestControllerException;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Document(collection = "ipsecCpePeer")
public class IpsecCpePeer {

    @Id
    private String ipsecTunnelId;

    private int ipsecPeerId;

    private String uuid1;
    private String uuid2;

    private int role1;
    private int role2;

    private String isEncrypted;

    private String ikePassword;

    /**
     * No peer id is assigned here; requestPeerId must run before the peer is saved.
     */
    public IpsecCpePeer(String ipsecTunnelId, String uuid1, String uuid2, int role1, int role2, String isEncrypted) throws Exception {
        this.ipsecTunnelId = ipsecTunnelId;

        this.uuid1 = uuid1;
        this.uuid2 = uuid2;
        this.role1 = role1;
        this.role2 = role2;
        this.isEncrypted = isEncrypted;
    }

    /**
     * Requests an ipsec peer id that is free on both cpes, and draws the tunnel's random IKE
     * pre-shared key that both ends are given.
     * @throws Exception
     */
    public void requestPeerId() throws Exception {
        try {
            // find available peer id and request it
            int peerId = IpsecCpePeerIdGenerator.getInstance().getAvailableIpsecCpePeerId(this.uuid1, this.uuid2);
            this.ipsecPeerId = peerId;
            this.ikePassword = String.format("%032x", new BigInteger(128, new SecureRandom()));
        } catch (IndexOutOfBoundsException e) {
            throw new RestControllerException(
                    "too many peers");
        }

    }

    /**
     * Clears this peer's id in the pools of both cpes.
     */
    public void releasePeerId() {
        IpsecCpePeerIdGenerator.getInstance().invalidateIpsecCpePeerId(this.uuid1, this.uuid2, this.ipsecPeerId);
    }

    public String getUuid1() {
        return uuid1;
    }

    public String getUuid2() {
        return uuid2;
    }

    public int getRole1() {
        return role1;
    }

    public int getRole2() {
        return role2;
    }

    /**
     * Any uuid other than uuid1 gets role2, including one that belongs to neither cpe.
     */
    public int getRoleByUuid(String uuid) {
        if (uuid.equals(this.uuid1))
            return role1;
        else
            return role2;
    }

    public String getIpsecTunnelId() {
        return ipsecTunnelId;
    }

    public String getIsEncrypted() {
        return isEncrypted;
    }

    public int getIpsecPeerId() {
        return ipsecPeerId;
    }

    /**
     * A peer stored before the key was kept has none; its ends were given the peer id.
     */
    public String getIkePassword() {
        return ikePassword != null ? ikePassword : String.valueOf(ipsecPeerId);
    }

    public void cfgIsEncrypted(String isEncrypted) {
        this.isEncrypted = isEncrypted;
    }
}
