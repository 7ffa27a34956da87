/*
 * Builds one static route line per list entry inside the VRF named "VRF-" plus the given name,
 * framed by enable, conf t and end. The constructor takes the route list first and the name
 * second, the reverse of CfgVrfInternetRoutesCmd.
 */
package org.lordazo.clicommand;

import java.util.List;
import java.util.Map;

public class CfgVrfStaticRoutesCmd {
    //parameters
    private String VRF_NAME;
    private List<Map<String,String>> static_routes;

    //flags
    private String ENABLE="enable";
    private String CONF="conf t";
    private String END="end";
    private String ENTER="\r\n";
    private String WRITE="write";

    public String enable(){return ENABLE+ENTER; }

    public String conf(){return CONF+ENTER;}

    public String end(){return END+ENTER;}

    public String write(){return WRITE+ENTER;}

    public CfgVrfStaticRoutesCmd(List<Map<String,String>> static_routes,String VRF_NAME){
        this.static_routes=static_routes;
        this.VRF_NAME=VRF_NAME;
    }

    public String vrfStaticRoutesCfg(){
        String cmd="";
        for (Map<String,String> static_route : this.static_routes){
            cmd=cmd+"ip route vrf VRF-"+VRF_NAME+" "+static_route.get("dst_ip")+" "+static_route.get("next_hop")+ENTER;
        }
        return cmd;
    }

    public String makeCmd(){
        StringBuilder sb = new StringBuilder();
        StringBuilder str = sb.append(enable()+conf()+vrfStaticRoutesCfg()+end());
        return str.toString();
    }
}
