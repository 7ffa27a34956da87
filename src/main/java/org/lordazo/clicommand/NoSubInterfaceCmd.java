/*
 * Builds a CLI script that shuts down a named interface and then deletes it. makeCmd wraps those
 * lines in enable, conf t and end.
 */
package org.lordazo.clicommand;

public class NoSubInterfaceCmd {
	private String interface_name;

	public NoSubInterfaceCmd(String interface_name) {
		this.interface_name = interface_name;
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

	public String noInterface() {
		// Shutdown happens inside interface mode, and exit returns to global level where no
		// interface is issued; for eth0.100 the lines are interface eth0.100, shutdown, exit, no
		// interface eth0.100.
		String cmd = "interface " + interface_name + ENTER + "shutdown" + ENTER + EXIT + ENTER + "no interface " + interface_name + ENTER;
		return cmd;
	}

	public String makeCmd() {
		StringBuilder sb = new StringBuilder();
		StringBuilder str = sb.append(enable() + conf() + noInterface() + end());

		return str.toString();
	}

}
