/*
 * Builds a CLI script that removes one VRRP instance from a LAN interface. The constructor stores
 * the interface name and VRRP ID, interfaceVrrpCfg writes the disable and delete steps, and
 * makeCmd wraps them between enable, conf t and end.
 */
package org.lordazo.clicommand;

/**
 * 
 * CLI command class. It is responsible for creating commands that delete VRRP settings on interface.
 */
public class NoInterfaceVrrpCmd {
	private String LAN_INTERFACE_NAME;
	private int VRRP_ID;
	private String ENABLE = "enable";
	private String CONF = "conf t";
	private String EXIT = "exit";
	private String END = "end";
	private String ENTER = "\r\n";
	private String WRITE = "write";
	
	public NoInterfaceVrrpCmd(String LAN_INTERFACE_NAME,int VRRP_ID){
		this.LAN_INTERFACE_NAME = LAN_INTERFACE_NAME;
		this.VRRP_ID = VRRP_ID;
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
	
	
	public String interfaceVrrpCfg(){
		// Enters the instance, sends disable and exits before the "no router vrrp" line, so the
		// instance is disabled before it is deleted. ID 10 on ge0/1 gives "router vrrp 10 ge0/1"
		// and then "no router vrrp 10 ge0/1".
		String cmd = "router vrrp "+VRRP_ID+" "+LAN_INTERFACE_NAME + ENTER +
				"disable"+ENTER +
				EXIT + ENTER +
				"no router vrrp "+VRRP_ID+" " + LAN_INTERFACE_NAME + ENTER;
		return cmd;
	}
	
	public String makeCmd(){
		StringBuilder sb= new StringBuilder();
		StringBuilder str = sb.append(enable() + conf() + interfaceVrrpCfg() + end());
		return str.toString();
	}
}
