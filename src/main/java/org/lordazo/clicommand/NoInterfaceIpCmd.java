/*
 * Builds a CLI script that removes the IP address from one interface. It enters the interface,
 * sends "no ip address", exits, and makeCmd wraps this between enable, conf t and end.
 */
package org.lordazo.clicommand;

public class NoInterfaceIpCmd {
	private String interface_name;
	
	public NoInterfaceIpCmd(String interface_name){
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
	 * The "no ip address" line has no address argument and keeps a space before CRLF. For
	 * interface ge0/1, the block is "interface ge0/1", "no ip address ", "exit".
	 */
	public String interfaceIpCfg(){
		String cmd = "interface " + interface_name + ENTER + 
									 "no ip address "+ ENTER +
									 EXIT + ENTER;
		
		return cmd;
	}
	
	public String makeCmd(){
		StringBuilder sb= new StringBuilder();
		StringBuilder str = sb.append(enable() + conf() + interfaceIpCfg() + end());
		return str.toString();
	}
	
}
