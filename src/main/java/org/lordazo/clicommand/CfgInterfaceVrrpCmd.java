/*
 * Builds the CLI text that enables VRRP on a LAN interface. It advertises a virtual IP with the
 * given role and tracks a pair of local and remote discriminators. The constructor stores the
 * parameters, interfaceVrrpCfg renders the router vrrp block, and makeCmd wraps it between enable,
 * conf t and end. write() is not part of that sequence.
 */
package org.lordazo.clicommand;

public class CfgInterfaceVrrpCmd {
    //parameters
    private String LAN_INTERFACE_NAME;// lan
    private String WAN_INTERFACE_NAME;//wan
    private int VRRP_ID;//vrrp id
    private String VRRP_VIP;
    private String VRRP_ROLE;
    private int LOCAL_DISC;
    private int REMOTE_DISC;
    //constants
    private int FLOAT_PRIORITY=200;
    private String ENABLE="enable";
    private String CONF="conf t";
    private String EXIT="exit";
    private String END="end";
    private String ENTER="\r\n";
    private String WRITE="write";

    public CfgInterfaceVrrpCmd ( String LAN_INTERFACE_NAME, String WAN_INTERFACE_NAME,int VRRP_ID,String VRRP_VIP,String VRRP_ROLE,int LOCAL_DISC,int REMOTE_DISC){
        this.LAN_INTERFACE_NAME=LAN_INTERFACE_NAME;
        this.WAN_INTERFACE_NAME=WAN_INTERFACE_NAME;
        this.VRRP_ID=VRRP_ID;
        // keep only the address part of "ip/prefix"
        String[] vips = VRRP_VIP.split("\\/");
        VRRP_VIP=vips[0];
        this.VRRP_VIP=VRRP_VIP;
        this.VRRP_ROLE=VRRP_ROLE;
        this.LOCAL_DISC=LOCAL_DISC;
        this.REMOTE_DISC=REMOTE_DISC;
    }

    public String enable(){return ENABLE+ENTER; }

    public String conf(){return CONF+ENTER;}

    public String end(){return END+ENTER;}

    public String write(){return WRITE+ENTER;}

    public String interfaceVrrpCfg(){
        // FLOAT_PRIORITY (200) is written as the pri-delta of the track line. The block ends with
        // a bare enable and no exit, so the end added by makeCmd is what leaves configuration
        // mode.
        String cmd ="router vrrp "+VRRP_ID+" "+LAN_INTERFACE_NAME+ENTER+
                "virtual-ip "+VRRP_VIP+" "+VRRP_ROLE+ENTER+
                "advert-interface "+LAN_INTERFACE_NAME+ENTER+
                "vrrp track local-id "+LOCAL_DISC+" remote-id "+REMOTE_DISC+" pri-delta "+FLOAT_PRIORITY+ENTER+
                "enable"+ENTER;
        return cmd;
    }

    public String makeCmd(){
        StringBuilder sb = new StringBuilder();
        StringBuilder str = sb.append(enable()+conf()+interfaceVrrpCfg()+end());
        return str.toString();
    }



}
