/*
 * Builds a CLI script that turns off the inbound and outbound physical rate limits on one LAN
 * interface. makeCmd wraps the interface block from noInterfaceCarCfg between enable, conf t and
 * end.
 */
package org.lordazo.clicommand;

/**
 * 
 * CLI command class. It is responsible for creating commands to remove CAR settings on interface.
 */
public class NoInterfaceCarCmd {
	private String LAN_INTERFACE_NAME;
	private String ENABLE = "enable";
	private String CONF = "conf t";
	private String EXIT = "exit";
	private String END = "end";
	private String ENTER = "\r\n";
	private String WRITE = "write";
	
	public NoInterfaceCarCmd(String LAN_INTERFACE_NAME){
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
	 * Enters interface mode and shuts down both the in-limit and the out-limit. No exit line
	 * follows here, so the end line appended by makeCmd leaves interface mode.
	 */
	public String noInterfaceCarCfg(){
		String cmd = "interface "+ LAN_INTERFACE_NAME + ENTER +
				"physical advance in-limit shutdown"+ENTER +
				"physical advance out-limit shutdown"+ENTER;
		return cmd;
	}
	
	public String makeCmd(){
		StringBuilder sb= new StringBuilder();
		StringBuilder str = sb.append(enable() + conf() + noInterfaceCarCfg() + end());
		return str.toString();
	}
}
