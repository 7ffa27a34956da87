/*
 * Builds the CLI text that marks one LAN interface as the NAT inside side, wrapped in enable, conf
 * t and end.
 */
package org.lordazo.clicommand;

public class CfgInterfaceNatInsideCmd {
    private String LAN_INTERFACE_NAME;

    public CfgInterfaceNatInsideCmd(String LAN_INTERFACE_NAME){
        this.LAN_INTERFACE_NAME = LAN_INTERFACE_NAME;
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
     * The commit is issued in interface mode, before exit. The translation rule and the outside
     * side are set by CfgInterfaceNatOutsideCmd.
     */
    public String interfaceNatInsideCfg(){
        String cmd =
        "interface " + LAN_INTERFACE_NAME + ENTER +
                "ip nat inside" + ENTER +
                "commit" + ENTER +
                EXIT + ENTER;
        return cmd;
    }
    public String makeCmd(){
        StringBuilder sb = new StringBuilder();
        StringBuilder str = sb.append(
                enable() +
                        conf() +
                        interfaceNatInsideCfg() +
                        end()
                );
        return str.toString();
    }
}
