/*
 * Builds a CLI script that removes the NAT outside role from a WAN interface and then removes the
 * global NAT setup. makeCmd wraps the result of interfaceNatOutsideCfg between enable, conf t and
 * end.
 */
package org.lordazo.clicommand;

public class NoInterfaceNatOutsideCmd {
	private String WAN_INTERFACE_NAME;
	private String ENABLE = "enable";
	private String CONF = "conf t";
	private String EXIT = "exit";
	private String END = "end";
	private String ENTER = "\r\n";
	private String WRITE = "write";
	
	public NoInterfaceNatOutsideCmd(String WAN_INTERFACE_NAME){
		this.WAN_INTERFACE_NAME = WAN_INTERFACE_NAME;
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
	
	
	public String interfaceNatOutsideCfg(){
		// First clears the outside role in interface mode. After exit, it removes access-list 1,
		// the overload rule that uses list 1 on this same interface, and NAT as a whole. The
		// interface name therefore appears twice.
		String cmd = "interface "+ WAN_INTERFACE_NAME + ENTER +
				"no ip nat outside"+ENTER +
				EXIT + ENTER +
				"no access-list 1" + ENTER +
				"no ip nat inside source list 1 interface " + WAN_INTERFACE_NAME + " overload" + ENTER +
				"no ip nat enable" + ENTER;
		return cmd;
	}
	
	public String makeCmd(){
		StringBuilder sb= new StringBuilder();
		StringBuilder str = sb.append(enable() + conf() + interfaceNatOutsideCfg() + end());
		return str.toString();
	}
}
