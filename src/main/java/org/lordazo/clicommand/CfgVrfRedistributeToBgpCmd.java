/*
 * Builds the BGP lines that, under the given AS, open the IPv4 address family of "VRF-" plus the
 * given name and turn on EVPN advertisement for it. makeCmd frames the block with enable, conf t
 * and end.
 */
package org.lordazo.clicommand;

public class CfgVrfRedistributeToBgpCmd {
    //parameters
    private String VRF_NAME;
    private int AS_NUMBER;

    // flags
    private String ENABLE="enable";
    private String CONF="conf t";
    private String EXIT="exit";
    private String END="end";
    private String ENTER="\r\n";
    private String WRITE="write";

    public CfgVrfRedistributeToBgpCmd(String vrf_name,int as ){ this.VRF_NAME= vrf_name; this.AS_NUMBER=as;}

    public String enable(){return ENABLE+ENTER; }

    public String conf(){return CONF+ENTER;}

    public String end(){return END+ENTER;}

    public String write(){return WRITE+ENTER;}

    public String vrfRedistributeToBgpCfg(){
        // Only one exit follows the two nested lines. The end added in makeCmd closes whatever
        // remains open.
        String cmd="router bgp "+AS_NUMBER+ENTER+
                "address-family ipv4 vrf VRF-"+VRF_NAME+ENTER+
                "advertise l2vpn evpn"+ENTER+
                EXIT+ENTER;
        return cmd;
    }

    public String makeCmd(){
        StringBuilder sb = new StringBuilder();
        StringBuilder str = sb.append(enable()+conf()+vrfRedistributeToBgpCfg()+end());
        return str.toString();
    }
}
