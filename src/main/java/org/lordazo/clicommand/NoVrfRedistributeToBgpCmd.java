/*
 * Builds a CLI script that enters the BGP process for an AS number and removes that VRF's IPv4
 * address family. makeCmd wraps the lines in enable, conf t and end.
 */
package org.lordazo.clicommand;

public class NoVrfRedistributeToBgpCmd {

	private String VRF_NAME;
	private int AS_NUMBER;

	public NoVrfRedistributeToBgpCmd(String vrf_name, int as) {
		this.VRF_NAME = vrf_name;
		this.AS_NUMBER = as;
	}

	private String ENABLE = "enable";
	private String CONF = "conf t";
	private String EXIT = "exit";
	private String END = "end";
	private String ENTER = "\r\n";
	private String WRITE = "write";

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

	public String vrfRedistributeToBgpCfg() {
		// For AS 65000 and VRF cust1: router bgp 65000, no address-family ipv4 vrf VRF-cust1,
		// exit.
		String cmd = "router bgp " + AS_NUMBER + ENTER + "no address-family ipv4 vrf VRF-" + VRF_NAME + ENTER + EXIT + ENTER;
		return cmd;
	}

	public String makeCmd() {
		StringBuilder sb = new StringBuilder();
		StringBuilder str = sb.append(enable() + conf() + vrfRedistributeToBgpCfg() + end());

		return str.toString();
	}
}
