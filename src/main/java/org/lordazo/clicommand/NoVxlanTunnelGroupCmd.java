/*
 * Builds a CLI script that deletes the VXLAN tunnel group with the given number. makeCmd wraps the
 * single command in enable, conf t and end.
 */
package org.lordazo.clicommand;

public class NoVxlanTunnelGroupCmd {
	private int TUNNEL_GROUP_NUM;
	
	private String ENABLE = "enable";
	private String CONF = "conf t";
	private String EXIT = "exit";
	private String END = "end";
	private String ENTER = "\r\n";
	private String WRITE = "write";

	public NoVxlanTunnelGroupCmd(int TUNNEL_GROUP_NUM) {
		this.TUNNEL_GROUP_NUM = TUNNEL_GROUP_NUM;
	}
	
	public String enable() {
		return ENABLE + ENTER;
	}

	public String conf() {
		return CONF + ENTER;
	}

	public String end() {
		return END + ENTER;
	}

	public String write() {
		return WRITE + ENTER;
	}

	public String vxlanTunnelGroupCfg() {
		// The number is rendered in decimal, so group 3 yields no tunnel-group 3 vxlan.
		String cmd = "no tunnel-group " + TUNNEL_GROUP_NUM + " vxlan" + ENTER;
		return cmd;
	}

	public String makeCmd() {
		StringBuilder sb = new StringBuilder();
		StringBuilder str = sb.append(enable() + conf() + vxlanTunnelGroupCfg() + end());

		return str.toString();
	}
}
