/*
 * Builds a CLI script that turns on BFD for one VxLAN tunnel. The constructor stores the tunnel
 * endpoints, the VNI and the two discriminators, and tunnelCarCfg formats them into a single
 * configuration line. makeCmd places that line between the enable and conf t lines and the closing
 * end line, and every line ends in CRLF.
 */
package org.lordazo.clicommand;

/**
 * 
 * CLI command class. It is responsible for creating VxLAN tunnel BFD command.
 *
 */
public class CfgVxlanTunnelBfdCmd {
	private String srcip;
	private String dstip;
	private int vni;
	private int localdisc;
	private int remotedisc;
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
	
	public CfgVxlanTunnelBfdCmd(String srcip,
			String dstip,
			int vni,
			int localdisc,
			int remotedisc){
		this.srcip = srcip;
		this.dstip = dstip;
		this.vni = vni;
		this.localdisc = localdisc;
		this.remotedisc = remotedisc;
	}
	
	public String tunnelCarCfg(){
		String car = "vxlan-tunnel bfd source " + srcip + " destination " + dstip + " vni "+ vni + " local-disc " + localdisc + " remote-disc " + remotedisc + " min-tx 1000 min-rx 1000 multiplier 3" + ENTER;
				
		return car;
	}
	public String makeCmd(){
		StringBuilder sb= new StringBuilder();
		sb.append(enable() + conf() + tunnelCarCfg() + end());
		
		return sb.toString();
	}
}
