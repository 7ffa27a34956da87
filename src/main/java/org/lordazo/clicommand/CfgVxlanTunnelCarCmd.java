/*
 * Builds a CLI script that sets inbound and outbound CIR limits on one VxLAN tunnel, identified by
 * its source, destination and VNI. makeCmd joins the enable and conf t lines, the one qos line
 * from tunnelCarCfg and end, each ending in CRLF.
 */
package org.lordazo.clicommand;

/**
 * 
 * CLI command class. It is responsible for creating Vxlan Tunnel commands.
 */
public class CfgVxlanTunnelCarCmd {
	private String srcip;
	private String dstip;
	private int vni;
	private int incir;
	private int outcir;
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
	
	public CfgVxlanTunnelCarCmd(String srcip,
			String dstip,
			int vni,
			int incir,
			int outcir){
		this.srcip = srcip;
		this.dstip = dstip;
		this.vni = vni;
		this.incir = incir;
		this.outcir = outcir;
	}
	
	public String tunnelCarCfg(){
		String car = "vxlan-tunnel qos source " + srcip + " destination " + dstip + " vni "+ vni + " in-limit cir " + incir + " out-limit cir " + outcir + ENTER;
				
		return car;
	}
	public String makeCmd(){
		StringBuilder sb= new StringBuilder();
		sb.append(enable() + conf() + tunnelCarCfg() + end());
		
		return sb.toString();
	}
}
