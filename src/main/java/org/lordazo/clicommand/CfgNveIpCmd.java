/*
 * Produces a script that sets the source address of interface nve1 and brings the interface up,
 * framed by enable, conf t and end. The constructor stores the address unchanged. nveIpCfg leaves
 * the interface with exit before the final end.
 */
package org.lordazo.clicommand;

public class CfgNveIpCmd {
    //parameters
    //车身接入侧ip地址
    private String SOURCE_IP;

    // flags
    private String ENABLE="enable";
    private String CONF="conf t";
    private String EXIT="exit";
    private String END="end";
    private String ENTER="\r\n";
    private String WRITE="write";

    public CfgNveIpCmd(String source_ip){
        this.SOURCE_IP=source_ip;
    }

    public String enable(){return ENABLE+ENTER; }

    public String conf(){return CONF+ENTER;}

    public String end(){return END+ENTER;}

    public String write(){return WRITE+ENTER;}

    public String nveIpCfg(){
        // The interface name nve1 is fixed text, and only the source address varies between
        // instances.
        String cmd="interface nve1"+ENTER+
                "source "+SOURCE_IP+ENTER+
                "no shutdown"+ENTER+
                EXIT+ENTER;
        return cmd;
    }

    public String makeCmd(){
        StringBuilder sb = new StringBuilder();
        StringBuilder str = sb.append(enable()+conf()+nveIpCfg()+end());
        return str.toString();
    }
}
