/*
 * Builds a CLI script that stops the SNMP agent and deletes its v2c community, group g2, access
 * entry for g2 and agent source setting. makeCmd wraps these lines in enable, conf t and end.
 */
package org.lordazo.clicommand;

public class NoSnmpAgentCmd {
	private String ip_addr;

	public NoSnmpAgentCmd(String ip_addr) {
		this.ip_addr = ip_addr;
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

	public String snmpAgentIpCfg() {
		// The agent is stopped before its settings are removed; a final exit is sent before
		// makeCmd appends end.
		String cmd = "snmp agent-stop" + ENTER + "no snmp comm v2c" + ENTER + "no snmp group g2" + ENTER + "no snmp access g2" + ENTER + "no snmp-agent source"
				+ ENTER + EXIT + ENTER;
		return cmd;
	}

	public String makeCmd() {
		StringBuilder sb = new StringBuilder();
		StringBuilder str = sb.append(enable() + conf() + snmpAgentIpCfg() + end());

		return str.toString();
	}

}
