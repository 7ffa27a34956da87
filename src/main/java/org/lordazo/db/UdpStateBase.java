/*
 * Maps one CPE's UDP session to a Mongo document through Spring Data, with uuid as the document
 * id. Only the constructor sets uuid; each of the other eight fields has both a getter and a
 * setter, so a stored session is changed by setting fields on the loaded object and saving it
 * again.
 */
package org.lordazo.db;

import java.util.Date;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * UDP session of a CPE, one document per uuid: its state, the time of its last message, the
 * address it sends from, and the WAN addresses and next hops learned from it.
 */
@Document(collection = "udpStateBase")
public class UdpStateBase {

    @Id
    private String uuid;
    private Integer state;
    private Date timestamp;
    private String ip;
    private Integer port;
    private String originIp;
    private String nexthopIp;
    private String originIp2;
    private String nexthopIp2;

    /**
     * Stores all nine arguments exactly as given, with no checks, and the boxed Integer fields may
     * be null.
     */
    public UdpStateBase(String uuid, Integer state, Date timestamp, String ip, Integer port, String originIp,
                        String nexthopIp, String originIp2, String nexthopIp2) {
        this.uuid = uuid;
        this.state = state;
        this.timestamp = timestamp;
        this.ip = ip;
        this.port = port;
        this.originIp = originIp;
        this.nexthopIp = nexthopIp;
        this.originIp2 = originIp2;
        this.nexthopIp2 = nexthopIp2;
    }

    public String getUuid() {
        return uuid;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    public String getOriginIp() {
        return originIp;
    }

    public void setOriginIp(String originIp) {
        this.originIp = originIp;
    }

    public String getNexthopIp() {
        return nexthopIp;
    }

    public void setNexthopIp(String nexthopIp) {
        this.nexthopIp = nexthopIp;
    }

    public String getOriginIp2() {
        return originIp2;
    }

    public void setOriginIp2(String originIp2) {
        this.originIp2 = originIp2;
    }

    public String getNexthopIp2() {
        return nexthopIp2;
    }

    public void setNexthopIp2(String nexthopIp2) {
        this.nexthopIp2 = nexthopIp2;
    }
}
