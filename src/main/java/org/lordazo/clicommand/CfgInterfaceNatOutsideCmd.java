/*
 * Builds the CLI text that turns NAT on, adds one overload source rule tied to the WAN interface,
 * and marks that interface as the outside side. The block is wrapped in enable, conf t and end.
 */
package org.lordazo.clicommand;

/**
 * 接口上开启nat
 *
 * 例子：
 * ip nat enable
 * ip nat inside source list 1 interface xgigaethernet 1/1 overload
 * access-list 1 permit 0.0.0.0 255.255.255.255
 * interface xgigaethernet 1/1
 * ip nat outside
 * commit
 * exit
 */
public class CfgInterfaceNatOutsideCmd {
    private String WAN_INTERFACE_NAME;

    public CfgInterfaceNatOutsideCmd(String WAN_INTERFACE_NAME){
        this.WAN_INTERFACE_NAME = WAN_INTERFACE_NAME;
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

    public String interfaceNatOutsideCfg(){
        String cmd =
                "ip nat enable" + ENTER +
                "ip nat inside source list 1 interface " + WAN_INTERFACE_NAME + " overload" + ENTER +
                "access-list 1 permit 0.0.0.0 255.255.255.255" + ENTER +
                "interface " + WAN_INTERFACE_NAME + ENTER +
                "ip nat outside" + ENTER+
                "commit" + ENTER +
                EXIT + ENTER;
        return cmd;
    }
    public String makeCmd(){
        StringBuilder sb = new StringBuilder();
        StringBuilder str = sb.append(
                enable() +
                        conf() +
                        interfaceNatOutsideCfg() +
                        end()
                );
        return str.toString();
    }
}
