/*
 * Builds a CLI script that unbinds one interface from a tenant VRF. The constructor takes the bare
 * VRF name, interfaceVrfCfg adds the prefix and writes the interface block, and makeCmd wraps it
 * between enable, conf t and end.
 */
package org.lordazo.clicommand;

public class NoInterfaceVrfCmd {
	private String VRF_NAME;
	private String interface_name;
	
	public NoInterfaceVrfCmd(String vrf_name,String interface_name){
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
	
	public String interfaceVrfCfg(){
		// Callers pass the bare name, and the "VRF-" prefix is added here, matching the VRF names
		// used by the route commands. For example, "A" becomes "VRF-A".
		String vrf_name_with_prefix = "VRF-" + this.VRF_NAME;
		String cmd = "interface " + interface_name + ENTER + 
									 "no ip vrf forwarding "+vrf_name_with_prefix + ENTER +
									 EXIT + ENTER;
		
		return cmd;
	}
	
	public String makeCmd(){
		StringBuilder sb= new StringBuilder();
		StringBuilder str = sb.append(enable() + conf() + interfaceVrfCfg() + end());
		return str.toString();
	}
	
}
