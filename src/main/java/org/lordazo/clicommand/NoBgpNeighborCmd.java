/*
 * Builds a CLI script that removes one BGP neighbor. The constructor stores the AS number and the
 * neighbor IP, bgpNeighborCfg writes the router bgp block, and makeCmd wraps it between enable,
 * conf t and end.
 */
package org.lordazo.clicommand;

public class NoBgpNeighborCmd {
	private int AS_NUMBER;
	private String NEIGHBOR_IP;
	
	private String ENABLE = "enable";
	private String CONF = "conf t";
	private String EXIT = "exit";
	private String END = "end";
	private String ENTER = "\r\n";
	private String WRITE = "write";
	
	public NoBgpNeighborCmd(int as, String neighbor_ip){
		AS_NUMBER = as;
		NEIGHBOR_IP = neighbor_ip;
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
	
	public String bgpNeighborCfg(){
		String cmd = "router bgp "+AS_NUMBER + ENTER +
									 "no neighbor "+NEIGHBOR_IP+" remote-as "+AS_NUMBER + ENTER +
									 EXIT + ENTER;
		return cmd;
	}
	
	public String makeCmd(){
		StringBuilder sb= new StringBuilder();
		StringBuilder str = sb.append(enable() + conf() + bgpNeighborCfg() + end());
		return str.toString();
	}
}
