/*
 * Builds a CLI script that removes BFD from the VXLAN tunnel identified by its source IP,
 * destination IP and VNI. makeCmd wraps the single command in enable, conf t and end.
 */
package org.lordazo.clicommand;

//no vxlan-tunnel bfd source 203.0.113.100 destination 203.0.113.101 vni 111
public class NoVxlanBfdCmd {
	private String SOURCE_IP;	
	private String DESTINATION_IP;
	private int VNI;
	
	private String ENABLE = "enable";
	private String CONF = "conf t";
	private String EXIT = "exit";
	private String END = "end";
	private String ENTER = "\r\n";
	private String WRITE = "write";

	public NoVxlanBfdCmd(String SOURCE_IP,String DESTINATION_IP,int VNI) {
		this.SOURCE_IP = SOURCE_IP;
		this.DESTINATION_IP = DESTINATION_IP;
		this.VNI = VNI;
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

	public String vxlanBfdCfg() {
		// The VNI is an int and is rendered in decimal; the IPs are inserted as given, without
		// validation.
		String cmd = "no vxlan-tunnel bfd source " + SOURCE_IP + " destination " + DESTINATION_IP + " vni " + VNI + ENTER;
		return cmd;
	}

	public String makeCmd() {
		StringBuilder sb = new StringBuilder();
		StringBuilder str = sb.append(enable() + conf() + vxlanBfdCfg() + end());

		return str.toString();
	}

}
