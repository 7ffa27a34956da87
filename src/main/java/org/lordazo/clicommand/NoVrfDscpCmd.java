/*
 * Builds a CLI script that enters one VRF and removes its DSCP remark setting. makeCmd wraps the
 * lines in enable, conf t and end.
 */
package org.lordazo.clicommand;

public class NoVrfDscpCmd {

	private String VRF_NAME;
	
	public NoVrfDscpCmd(String vrf_name) {
		this.VRF_NAME = vrf_name;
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

	public String vrfDscpCfg() {
		// For name cust1 this gives ip vrf VRF-cust1, no remark dscp, exit; exit returns to global
		// level before end.
		String cmd = "ip vrf VRF-" + VRF_NAME + ENTER+"no remark dscp"+ENTER+ EXIT + ENTER;
		return cmd;
	}

	public String makeCmd() {
		StringBuilder sb = new StringBuilder();
		StringBuilder str = sb.append(enable() + conf() + vrfDscpCfg() + end());

		return str.toString();
	}

}
