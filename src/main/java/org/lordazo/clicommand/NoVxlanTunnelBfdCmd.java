/*
 * Builds a CLI script that removes BFD from the VXLAN tunnel identified by source IP, destination
 * IP and VNI. It renders the same command text as NoVxlanBfdCmd for the same inputs.
 */
package org.lordazo.clicommand;

public class NoVxlanTunnelBfdCmd {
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
	public NoVxlanTunnelBfdCmd(String srcip, String dstip, int vni) {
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

	public String noTunnelBfdCfg() {
		String car = "no vxlan-tunnel bfd source " + srcip + " destination " + dstip + " vni " + vni + ENTER;
		return car;
	}

	public String makeCmd() {
		StringBuilder sb = new StringBuilder();

		return sb.append(enable() + conf() + noTunnelBfdCfg() + end()).toString();
	}
}
