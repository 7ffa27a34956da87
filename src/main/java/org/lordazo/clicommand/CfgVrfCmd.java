/*
 * Builds the definition of a VRF named "VRF-" plus the given name. It binds the VRF to a VNI and
 * derives its route distinguisher and route targets from the AS number and the VNI. makeCmd frames
 * the block with enable, conf t and end.
 */
package org.lordazo.clicommand;

public class CfgVrfCmd {
    //parameters
    private String VRF_NAME;
    private int AS_NUMBER;
    private int VNI_NUMBER;

    // flags
    private String ENABLE="enable";
    private String CONF="conf t";
    private String EXIT="exit";
    private String END="end";
    private String ENTER="\r\n";
    private String WRITE="write";

    public CfgVrfCmd(String vrf_name,int as ,int vni){ this.VRF_NAME= vrf_name; this.AS_NUMBER=as; this.VNI_NUMBER=vni;}

    public String enable(){return ENABLE+ENTER; }

    public String conf(){return CONF+ENTER;}

    public String end(){return END+ENTER;}

    public String write(){return WRITE+ENTER;}

    public String vrfCfg(){
        // With AS 65000 and VNI 100 this gives "rd 65000:100" and "route-target both 65000:100".
        // The EVPN target adds 100 to the AS, giving "65100:100 evpn".
        String cmd="ip vrf VRF-"+VRF_NAME+ENTER+
                "vni "+VNI_NUMBER+ENTER+
                "rd "+AS_NUMBER+":"+VNI_NUMBER+ENTER+
                "route-target both "+AS_NUMBER+":"+VNI_NUMBER+ENTER+
                "route-target both "+(AS_NUMBER+100)+":"+VNI_NUMBER+" evpn"+ENTER+
                EXIT+ENTER;
        return cmd;
    }

    public String makeCmd(){
        StringBuilder sb = new StringBuilder();
        StringBuilder str = sb.append(enable()+conf()+vrfCfg()+end());
        return str.toString();
    }
}
