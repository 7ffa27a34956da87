/*
 * Builds a CLI script that removes the QoS rate setting from the VXLAN tunnel identified by source
 * IP, destination IP and VNI. makeCmd wraps the single command in enable, conf t and end.
 */
package org.lordazo.clicommand;

public class NoVxlanTunnelCarCmd {
	private String srcip;
	private String dstip;
	private int vni;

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

	// constructor
	public NoVxlanTunnelCarCmd(String srcip, String dstip, int vni) {
		this.srcip = srcip;
		this.dstip = dstip;
		this.vni = vni;
	}

	/**
	 * Declared after the methods, but Java runs field initializers before the constructor body, so
	 * these are set before any method can be called.
	 */
	private String ENABLE = "enable";
	private String CONF = "conf t";
	private String EXIT = "exit";
	private String END = "end";
	private String ENTER = "\r\n";
	private String WRITE = "write";

	public String tunnelCarCfg() {
		// Uses vxlan-tunnel qos, not bfd; for VNI 5 the command ends with vni 5.
		String car = "no vxlan-tunnel qos source " + srcip + " destination " + dstip + " vni " + vni + ENTER;
		return car;
	}

	public String makeCmd() {
		StringBuilder sb = new StringBuilder();

		return sb.append(enable() + conf() + tunnelCarCfg() + end()).toString();
	}
}
