/*
 * Holds the settings bound from properties under the app prefix. Spring Boot creates it as a bean,
 * fills each field through its setter, and other beans read the values through the getters.
 * Because ignoreUnknownFields is false, any property under app that matches no field makes binding
 * fail at startup instead of being dropped.
 */
package org.lordazo.conf;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Component
@ConfigurationProperties(prefix = "app", ignoreUnknownFields = false)
public class AppConf {
    /**
     * Every field stays null when its property is absent. Nothing here supplies defaults or
     * validation, so readers must expect null, including for the Integer ports.
     */
    private String radiusIp;
    private String mysqlIp;
    /**
     * The bound property key follows this exact spelling, msyql, through the setter name. Renaming
     * the field or its accessors changes which key binds, and the old key then fails startup as an
     * unknown field.
     */
    private Integer msyqlPort;
    private Integer udpPort;
    private Integer tcpPort;
    private String myIp;
    /**
     * The four WAN interface names are plain strings, stored exactly as configured with no
     * checking.
     */
    private String cpeCn2WanInterfaceName;
    private String cpe163WanInterfaceName;
    private String vcpeCn2WanInterfaceName;
    private String vcpe163WanInterfaceName;

    public String getRadiusIp() {
        return radiusIp;
    }

    public void setRadiusIp(String radiusIp) {
        this.radiusIp = radiusIp;
    }

    public String getMysqlIp() {
        return mysqlIp;
    }

    public void setMysqlIp(String mysqlIp) {
        this.mysqlIp = mysqlIp;
    }

    public Integer getMsyqlPort() {
        return msyqlPort;
    }

    public void setMsyqlPort(Integer msyqlPort) {
        this.msyqlPort = msyqlPort;
    }

    public Integer getUdpPort() {
        return udpPort;
    }

    public void setUdpPort(Integer udpPort) {
        this.udpPort = udpPort;
    }

    public Integer getTcpPort() {
        return tcpPort;
    }

    public void setTcpPort(Integer tcpPort) {
        this.tcpPort = tcpPort;
    }

    public String getMyIp() {
        return myIp;
    }

    public void setMyIp(String myIp) {
        this.myIp = myIp;
    }

    public String getCpeCn2WanInterfaceName() {
        return cpeCn2WanInterfaceName;
    }

    public void setCpeCn2WanInterfaceName(String cpeCn2WanInterfaceName) {
        this.cpeCn2WanInterfaceName = cpeCn2WanInterfaceName;
    }

    public String getCpe163WanInterfaceName() {
        return cpe163WanInterfaceName;
    }

    public void setCpe163WanInterfaceName(String cpe163WanInterfaceName) {
        this.cpe163WanInterfaceName = cpe163WanInterfaceName;
    }

    public String getVcpeCn2WanInterfaceName() {
        return vcpeCn2WanInterfaceName;
    }

    public void setVcpeCn2WanInterfaceName(String vcpeCn2WanInterfaceName) {
        this.vcpeCn2WanInterfaceName = vcpeCn2WanInterfaceName;
    }

    public String getVcpe163WanInterfaceName() {
        return vcpe163WanInterfaceName;
    }

    public void setVcpe163WanInterfaceName(String vcpe163WanInterfaceName) {
        this.vcpe163WanInterfaceName = vcpe163WanInterfaceName;
    }
}
