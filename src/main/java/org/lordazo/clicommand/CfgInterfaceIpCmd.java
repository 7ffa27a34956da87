/*
 * Builds the CLI text that assigns an address to one interface and brings it up, wrapped in
 * enable, conf t and end.
 */
package org.lordazo.clicommand;

public class CfgInterfaceIpCmd {
    private String interface_name;
    private String ip_addr;

    public CfgInterfaceIpCmd(String interface_name, String ip_addr){
        this.interface_name = interface_name;
        this.ip_addr = ip_addr;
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

    /**
     * ip_addr is written exactly as given, so any prefix or mask form must already be in it.
     * Unlike the NAT and limit blocks, this one has no commit before exit.
     */
    public String interfaceIpCfg(){
        String cmd =
        "interface " + interface_name + ENTER +
                "ip address " + ip_addr + ENTER +
                "no shutdown" + ENTER +
                EXIT + ENTER;
        return cmd;
    }
    public String makeCmd(){
        StringBuilder sb = new StringBuilder();
        StringBuilder str = sb.append(
                enable() +
                        conf() +
                        interfaceIpCfg() +
                        end()
                );
        return str.toString();
    }

}
