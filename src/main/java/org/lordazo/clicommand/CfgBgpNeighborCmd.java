/*
 * Builds the CLI text that configures one BGP neighbor with the l2vpn evpn address family, each
 * line ending in CRLF. makeCmd wraps the router block from bgpNeighborCfg in enable, conf t and
 * end; write is not part of the sequence.
 */
package org.lordazo.clicommand;

/**
 *
 * 例子：
 *  enable
 *  conf t
 *  router bgp 365
 *  max-paths ibgp 5
 *  strict ecmp check disable
 *  timers bgp 30 90
 *  neighbor 192.168.2.2 remote-as 365
 *  neighbor 192.168.2.2 update-source loopback0
 *  neighbor 192.168.2.2 next-hop-self
 *  address-family l2vpn evpn
 *  neighbor 192.168.2.2 activate
 *  exit
 *  exit
 *  end
 */
public class CfgBgpNeighborCmd {
    /**
     * Used both as the local AS in router bgp and as the neighbor's remote-as, so the peer is
     * always placed in the same AS.
     */
    private int AS_NUMBER;
    private String SOURCE_IP;
    private String NEIGHBOR_IP;

    private String ENABLE = "enable";
    private String CONF = "conf t";
    private String EXIT = "exit";
    private String END = "end";
    private String ENTER = "\r\n";
    private String WRITE = "write";

    public CfgBgpNeighborCmd(int as, String source_ip, String neighbor_ip){
        this.AS_NUMBER = as;
        this.SOURCE_IP = source_ip;
        this.NEIGHBOR_IP = neighbor_ip;
    }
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

    public String bgpNeighborCfg(){
        String cmd =
                "router bgp "+ AS_NUMBER + ENTER +
                        "max-paths ibgp 5" + ENTER +
                        "strict ecmp check disable" + ENTER +
                        "timers bgp 30 90" + ENTER +
                        "neighbor "+ NEIGHBOR_IP + " remote-as " + AS_NUMBER + ENTER +
                        "neighbor "+ NEIGHBOR_IP + " update-source " + SOURCE_IP + ENTER +
                        "neighbor "+ NEIGHBOR_IP + " next-hop-self" + ENTER +
                        "address-family l2vpn evpn" + ENTER +
                        "neighbor "+ NEIGHBOR_IP + " activate " + ENTER +
                        EXIT + ENTER + EXIT + ENTER;
        return cmd;
    }

    public String makeCmd(){
        StringBuilder sb = new StringBuilder();
        StringBuilder str = sb.append(
                enable() +
                conf() +
                bgpNeighborCfg() +
                end()
                );
        return str.toString();
    }


}
