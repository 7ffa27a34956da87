/*
 * Builds a CLI script that defines a VxLAN tunnel group with a main tunnel and a backup tunnel.
 * The constructor takes the group number, two source and destination pairs and one VNI.
 * vxlanTunnelGroupCfg writes the group block, and makeCmd wraps that block between enable, conf t
 * and end.
 */
package org.lordazo.clicommand;

/**
 * 
 * CLI command class. It is responsible for creating VxLAN tunnel group commands.
 *
 */
public class CfgVxlanTunnelGroupCmd {
	private int TUNNEL_GROUP_NUM;
	private String SOURCE_IP1;
	private String DESTINATION_IP1;
	private String SOURCE_IP2;
	private String DESTINATION_IP2;
	private int VNI;
	private String ENABLE = "enable";
	private String CONF = "conf t";
	private String EXIT = "exit";
	private String END = "end";
	private String ENTER = "\r\n";
	private String WRITE = "write";

	public CfgVxlanTunnelGroupCmd(int TUNNEL_GROUP_NUM, 
			String SOURCE_IP1, 
			String DESTINATION_IP1, 
			String SOURCE_IP2, 
			String DESTINATION_IP2,
			int VNI){
		this.TUNNEL_GROUP_NUM = TUNNEL_GROUP_NUM;
		this.SOURCE_IP1 = SOURCE_IP1;
		this.DESTINATION_IP1 = DESTINATION_IP1;
		this.SOURCE_IP2 = SOURCE_IP2;
		this.DESTINATION_IP2 = DESTINATION_IP2;
		this.VNI = VNI;
		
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
	 * Opens tunnel-group mode, then adds the main tunnel with the first IP pair and the backup
	 * tunnel with the second pair, both using the same VNI. It sends commit before exit, so the
	 * tunnel lines are committed while still inside the group. Group 5 gives the first line
	 * "tunnel-group 5 vxlan".
	 */
	public String vxlanTunnelGroupCfg(){
		String cmd = "tunnel-group "+TUNNEL_GROUP_NUM+" vxlan" + ENTER +
				"main-tunnel src-ip "+ SOURCE_IP1 + " dst-ip "+ DESTINATION_IP1 + " vni " + VNI + ENTER +
				"backup-tunnel src-ip " + SOURCE_IP2 + " dst-ip " + DESTINATION_IP2 + " vni " + VNI + ENTER +
				"commit" + ENTER +
				EXIT + ENTER;
		return cmd;
	}
	
	public String makeCmd(){
		StringBuilder sb= new StringBuilder();
		// append returns the same builder, so str and sb are one object.
		StringBuilder str = sb.append(enable() + conf() + vxlanTunnelGroupCfg() + end());
		return str.toString();
	}
}
