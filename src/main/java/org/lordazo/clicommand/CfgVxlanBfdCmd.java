/*
 * Builds a single BFD session line for a VXLAN tunnel between a source and a destination address
 * on one VNI. The local and remote discriminators come from the constructor. makeCmd frames that
 * one line with enable, conf t and end.
 */
package org.lordazo.clicommand;

public class CfgVxlanBfdCmd {
    //parameters
    private String SOURCE_IP;
    private String DESTINATION_IP;
    private int VNI;
    private int LOCAL_DISC;
    private int REMOTE_DISC;


    //constants
    private String ENABLE="enable";
    private String CONF="conf t";
    private String EXIT="exit";
    private String END="end";
    private String ENTER="\r\n";
    private String WRITE="write";

    public CfgVxlanBfdCmd(String SOURCE_IP,String DESTINATION_IP,int VNI,int LOCAL_DISC,int REMOTE_DISC){
        this.SOURCE_IP=SOURCE_IP;
        this.DESTINATION_IP=DESTINATION_IP;
        this.VNI=VNI;
        this.LOCAL_DISC=LOCAL_DISC;
        this.REMOTE_DISC=REMOTE_DISC;
    }

    public String enable(){return ENABLE+ENTER; }

    public String conf(){return CONF+ENTER;}

    public String end(){return END+ENTER;}

    public String write(){return WRITE+ENTER;}

    public String vxlanBfdCfg(){
        // The timers are fixed: 1000 for both the transmit and receive intervals, with multiplier
        // 3. Under BFD rules the session is declared down after three missed intervals, which is
        // 3000 in the same units.
        String cmd="vxlan-tunnel bfd source "+SOURCE_IP+" destination "+DESTINATION_IP+" vni "+VNI+
                " local-disc "+LOCAL_DISC+" remote-disc "+REMOTE_DISC+" min-tx 1000 min-rx 1000 multiplier 3"+ENTER;
        return cmd;
    }

    public String makeCmd(){
        StringBuilder sb = new StringBuilder();
        StringBuilder str = sb.append(enable()+conf()+vxlanBfdCfg()+end());
        return str.toString();
    }

}
