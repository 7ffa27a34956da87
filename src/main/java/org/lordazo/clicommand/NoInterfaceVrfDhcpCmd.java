/*
 * Builds a CLI script that deletes a DHCP pool tied to a VRF and interface pair. It also removes
 * the gateway address from the VRF's excluded-address list. makeCmd wraps the two lines from
 * vrfDhcpCfg between enable, conf t and end.
 */
package org.lordazo.clicommand;

/**
 * 
 * CLI command class. It is responsible for creating commands that delete DHCP settings linked to VRF name and interface name.
 */
public class NoInterfaceVrfDhcpCmd {
	private String VRF_NAME;
	private String interface_name;
	private String default_gateway;
	private String ENABLE = "enable";
	private String CONF = "conf t";
	private String EXIT = "exit";
	private String END = "end";
	private String ENTER = "\r\n";
	private String WRITE = "write";
	
	public NoInterfaceVrfDhcpCmd(String VRF_NAME,String interface_name,String default_gateway) {
		this.VRF_NAME = VRF_NAME;
		this.interface_name = interface_name;
		this.default_gateway = default_gateway;
	}	
	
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
	public String vrfDhcpCfg(){
		// The pool name uses the bare VRF name joined to the interface name with "_". For example,
		// "A" and "ge0/1" give "A_ge0/1".
		String pool_name = VRF_NAME+"_"+interface_name;
		String cmd = "no ip dhcp pool " + pool_name + ENTER +
				"no excluded-address vrf VRF-"+ VRF_NAME + " " + default_gateway + ENTER;
		return cmd;
	}
	public String makeCmd(){
		StringBuilder sb= new StringBuilder();
		sb.append(enable() + conf() + vrfDhcpCfg() +end());
		
		return sb.toString();
	}
}
