/*
 * Builds a script that enters the VRF named "VRF-" plus the given name and sets its DSCP remark
 * value, framed by enable, conf t and end. The "VRF-" prefix matches the one CfgVrfCmd uses, so
 * both address the same VRF.
 */
package org.lordazo.clicommand;

public class CfgVrfDscpCmd {
    //parameters

    private String VRF_NAME;
    private int dscp;

    // flags
    private String ENABLE="enable";
    private String CONF="conf t";
    private String EXIT="exit";
    private String END="end";
    private String ENTER="\r\n";
    private String WRITE="write";

    public CfgVrfDscpCmd(String vrf_name, int dscp){
        this.VRF_NAME=vrf_name;
        this.dscp=dscp;
    }

    public String enable(){return ENABLE+ENTER; }

    public String conf(){return CONF+ENTER;}

    public String end(){return END+ENTER;}

    public String write(){return WRITE+ENTER;}

    public String vrfDscpCfg(){
        String cmd="ip vrf VRF-"+VRF_NAME+ENTER+
                "remark dscp "+dscp+ENTER+
                EXIT+ENTER;
        return cmd;
    }

    public String makeCmd(){
        StringBuilder sb = new StringBuilder();
        StringBuilder str = sb.append(enable()+conf()+vrfDscpCfg()+end());
        return str.toString();
    }
}
