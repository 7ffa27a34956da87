/*
 * Builds the CLI text for a DHCP pool that serves one interface inside a VRF, wrapped in enable,
 * conf t and end. The pool's network and mask are derived from a CIDR segment. The default gateway
 * is both handed to clients and excluded from the pool.
 */
package org.lordazo.clicommand;

import org.lordazo.util.NetworkUtil;

//例子
// ip dhcp pool 365_Ethernet1/4
//   vrf VRF-365
//   network 203.0.113.0 255.255.255.0
//   default-route 203.0.113.1
//   dns-server 202.96.134.133
//   exit
//   excluded-address vrf VRF-365 203.0.113.1
public class CfgInterfaceVrfDhcpCmd {
    private String VRF_NAME;
    private String interface_name;
    private String segment;
    private String default_gateway;
    private String dns_server;


    public CfgInterfaceVrfDhcpCmd(String VRF_NAME, String interface_name, String segment, String default_gateway, String dns_server){
        this.VRF_NAME = VRF_NAME;
        this.interface_name = interface_name;
        this.segment = segment;
        this.default_gateway = default_gateway;
        this.dns_server = dns_server;
    }

    private String ENABLE = "enable";
    private String CONF = "conf t";
    private String EXIT = "exit";
    private String END = "end";
    private String ENTER = "\r\n";
    private String WRITE = "write";

    public String enable(){
        return ENABLE + ENTER;
    }
    public String conf(){
        return CONF + ENTER;
    }
    public String end(){
        return END + ENTER;
    }
    public String write(){
        return WRITE + ENTER;
    }

    public String vrfDhcpCfg(){
        String subnets = "";
        String mask = "";
        // Example: VRF 365 on Ethernet1/4 gives the pool name 365_Ethernet1/4.
        String pool_name = VRF_NAME+"_"+interface_name;

        String[] addrs = segment.split("\\/");
        if(addrs.length==2){
            try {
                subnets = NetworkUtil.getNetworkSegment(addrs[0], addrs[1]);
                mask = NetworkUtil.getNetworkMask(Integer.parseInt(addrs[1]));
            }catch (Exception e){

            }
        }
        String cmd =
                "ip dhcp pool " + pool_name + ENTER +
                        "vrf VRF-" + VRF_NAME + ENTER +
                        "network " + subnets + " " + mask +ENTER +
                        "default-route " + default_gateway + ENTER +
                        "dns-server " + dns_server + ENTER +
                        EXIT + ENTER +
                        "excluded-address vrf VRF-" + VRF_NAME + " " + default_gateway + ENTER;
        return cmd;
    }
    public String makeCmd(){
        StringBuilder sb = new StringBuilder();
        StringBuilder str = sb.append(
                enable() +
                        conf() +
                        vrfDhcpCfg() +
                        end()
                );
        return str.toString();
    }
}
