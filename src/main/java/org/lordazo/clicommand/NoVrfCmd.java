/*
 * Builds a CLI script that deletes one VRF, named from the constructor argument. makeCmd wraps the
 * command in enable, conf t and end.
 */
package org.lordazo.clicommand;

public class NoVrfCmd {

	private String VRF_NAME;
	private int AS_NUM;
	
	public NoVrfCmd(String vrf_name) {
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

	public String vrfCfg() {
		// The VRF- prefix is added here, so the name cust1 yields no ip vrf VRF-cust1.
		String cmd = "no ip vrf VRF-" + VRF_NAME + ENTER;
		return cmd;
	}

	public String makeCmd() {
		StringBuilder sb = new StringBuilder();
		StringBuilder str = sb.append(enable() + conf() + vrfCfg() + end());

		return str.toString();
	}
}
