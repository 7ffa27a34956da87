/*
 * Builds a CLI script that removes the NAT inside role from one LAN interface.
 * interfaceNatInsideCfg writes the interface block, and makeCmd wraps it between enable, conf t
 * and end.
 */
package org.lordazo.clicommand;

/**
 * 
 * CLI command class. It is responsible for creating commands to remove Interface NAT Inside settings.
 */
public class NoInterfaceNatInsideCmd {
	private String LAN_INTERFACE_NAME;
	private String ENABLE = "enable";
	private String CONF = "conf t";
	private String EXIT = "exit";
	private String END = "end";
	private String ENTER = "\r\n";
	private String WRITE = "write";
	
	public NoInterfaceNatInsideCmd(String LAN_INTERFACE_NAME){
		this.LAN_INTERFACE_NAME = LAN_INTERFACE_NAME;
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
	
	
	/**
	 * For interface ge0/1, this gives "interface ge0/1", then "no ip nat inside", then "exit",
	 * each ending in CRLF.
	 */
	public String interfaceNatInsideCfg(){
		String cmd = "interface "+ LAN_INTERFACE_NAME + ENTER +
				"no ip nat inside"+ENTER +
				EXIT + ENTER;
		return cmd;
	}
	
	public String makeCmd(){
		StringBuilder sb= new StringBuilder();
		StringBuilder str = sb.append(enable() + conf() + interfaceNatInsideCfg() + end());
		return str.toString();
	}
}
