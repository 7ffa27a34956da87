/*
 * Builds a fixed CLI script, with no inputs, that disables the global basic alarm setting. makeCmd
 * wraps it in enable, conf t and end.
 */
package org.lordazo.clicommand;

public class NoTrafficMonitorCmd {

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

	public String trafficMonitorCfg() {
		// Enters global-config-mode and disables alarms there; no exit follows, so end is sent
		// directly from that mode.
		String cmd = "global-config-mode" + ENTER + "global-basic-config alarm disable" + ENTER;
		return cmd;
	}

	public String makeCmd() {
		StringBuilder sb = new StringBuilder();
		StringBuilder str = sb.append(enable() + conf() + trafficMonitorCfg() + end());

		return str.toString();
	}
}
