/*
 * Builds the two-line CLI script enable then write, which saves the running configuration without
 * entering config mode.
 */
package org.lordazo.clicommand;

public class WriteCmd {

	private String ENABLE = "enable";
	private String ENTER = "\r\n";
	private String WRITE = "write";

	public String enable() {
		return ENABLE + ENTER;
	}

	public String write() {
		return WRITE + ENTER;
	}

	public String makeCmd() {
		StringBuilder sb = new StringBuilder();
		StringBuilder str = sb.append(enable() + write());
		return str.toString();
	}

}
