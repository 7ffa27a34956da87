/*
 * Produces a script that enters configuration mode, enters the named interface and ends, with
 * nothing configured inside that interface. The name is passed through exactly as given.
 */
package org.lordazo.clicommand;

public class CfgSubInterfaceCmd {
    //parameters
    //车身接入侧子接口
    private String subif;

    // flags
    private String ENABLE="enable";
    private String CONF="conf t";
    private String EXIT="exit";
    private String END="end";
    private String ENTER="\r\n";
    private String WRITE="write";

    public CfgSubInterfaceCmd(String subif){ this.subif=subif;}

    public String enable(){return ENABLE+ENTER; }

    public String conf(){return CONF+ENTER;}

    public String end(){return END+ENTER;}

    public String write(){return WRITE+ENTER;}

    public String subif(){
        // The field and this method share the name subif. The method returns the interface line
        // with CRLF, and the end added in makeCmd leaves both the interface and configuration
        // mode.
        String cmd="interface "+subif+ENTER;
        return cmd;
    }

    public String makeCmd(){
        StringBuilder sb = new StringBuilder();
        StringBuilder str = sb.append(enable()+conf()+subif()+end());
        return str.toString();
    }
}
