/*
 * Builds the CLI text that binds one interface to a VRF and brings it up, wrapped in enable, conf
 * t and end.
 */
package org.lordazo.clicommand;

public class CfgInterfaceVrfCmd {
    private String VRF_NAME;            // VPN CODE
    private String interface_name;

    public CfgInterfaceVrfCmd(String vrf_name, String interface_name){
        this.VRF_NAME = vrf_name;
        this.interface_name = interface_name;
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
     * The VRF name is prefixed with VRF-, so 365 gives ip vrf forwarding VRF-365.
     * CfgInterfaceVrfDhcpCmd uses the same prefix, so given the same name both classes refer to
     * one VRF.
     */
    public String interfaceVrfCfg(){
        String cmd =
        "interface " + interface_name + ENTER +
                "ip vrf forwarding VRF-" + VRF_NAME + ENTER +
                "no shutdown" + ENTER +
                EXIT + ENTER;
        return cmd;
    }
    public String makeCmd(){
        StringBuilder sb = new StringBuilder();
        StringBuilder str = sb.append(
                enable() +
                        conf() +
                        interfaceVrfCfg() +
                        end()
                );
        return str.toString();
    }

}
