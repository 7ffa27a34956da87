/*
 * Builds one CRLF-separated CLI script that removes an IPsec setup tied to a WAN interface. The
 * constructor fixes every name up front, and each no_* method renders one step from those fields.
 * makeCmd joins the steps in a fixed order between enable/conf t and end: it detaches the policy
 * from the interface, unbinds its proposal, then deletes the IPsec proposal, IKE SA, policy entry
 * and access list. The script does not save the configuration; write() renders that command
 * separately.
 */
package org.lordazo.clicommand;

public class NoIpsecCmd {

	private String WAN_INTERFACE_NAME;
	private String SOURCE_IP;
	private String SOURCE_IP_PREFIX;
	private String DESTINATION_IP;
	private String DESTINATION_IP_PREFIX;
	private String IPSEC_POLICY_NAME;
	private String IKE_PASSWORD;
	private String IPSEC_PROPOSAL_NAME;
	private String IKE_PROPOSAL_NAME;
	private String IKE_PEER_NAME;
	private int IPSEC_POLICY_NUMBER;
	private int TUNNEL_ID;
	private int ACL_NUMBER;

	public NoIpsecCmd(String WAN_INTERFACE_NAME, String SOURCE_IP, String SOURCE_IP_PREFIX, String DESTINATION_IP,
			String DESTINATION_IP_PREFIX, String IPSEC_POLICY_NAME, String IKE_PASSWORD, String IPSEC_PROPOSAL_NAME, String IKE_PROPOSAL_NAME, String IKE_PEER_NAME,
			int IPSEC_POLICY_NUMBER, int ACL_NUMBER) {
		this.WAN_INTERFACE_NAME = WAN_INTERFACE_NAME;
		this.SOURCE_IP = SOURCE_IP;
		this.SOURCE_IP_PREFIX = SOURCE_IP_PREFIX;
		this.DESTINATION_IP = DESTINATION_IP;
		this.DESTINATION_IP_PREFIX = DESTINATION_IP_PREFIX;
		// Built from the WAN interface name, so interface ge1 gives map_ge1; every policy command
		// below uses this value.
		this.IPSEC_POLICY_NAME = "map_" + WAN_INTERFACE_NAME;
		this.IKE_PASSWORD = IKE_PASSWORD;
		// Built from the policy number, so policy 10 gives the proposal name IpsecPro10.
		this.IPSEC_PROPOSAL_NAME = "IpsecPro" + IPSEC_POLICY_NUMBER;
		this.IKE_PROPOSAL_NAME = IKE_PROPOSAL_NAME;
		this.IKE_PEER_NAME = IKE_PEER_NAME;
		this.IPSEC_POLICY_NUMBER = IPSEC_POLICY_NUMBER;
		this.ACL_NUMBER = ACL_NUMBER;
	}

	private String ENABLE = "enable";
	private String CONF = "conf t";
	private String END = "end";
	/**
	 * Line terminator appended after every command line; the device sees CR LF between commands.
	 */
	private String ENTER = "\r\n";
	private String EXIT = "exit";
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

	public String no_acl_rule() {
		String command = "no access-list zebos " + ACL_NUMBER + ENTER;
		return command;
	}

	public String no_static_route() {
		String command = "no ip route " + DESTINATION_IP + " 255.255.255.255 " + ENTER;
		return command;
	}

	public String no_ipsec_proposal() {
		String command = "no ipsec proposal " + IPSEC_PROPOSAL_NAME + ENTER;
		return command;
	}

	public String no_ike_sa() {
		String command = "no ike sa " + IKE_PROPOSAL_NAME + ENTER;
		return command;
	}

	/**
	 * Enters the policy's isakmp entry, removes its proposal binding and exits, so the following
	 * no commands run at global config level again.
	 */
	public String no_ipsec_policy_proposal() {
		String command = "ipsec policy " + IPSEC_POLICY_NAME + " " + IPSEC_POLICY_NUMBER + " isakmp" 
				+ ENTER + "no proposal " + ENTER + EXIT + ENTER;
		return command;
	}

	public String no_ipsec_policy() {
		String command = "no ipsec policy " + IPSEC_POLICY_NAME + " " + IPSEC_POLICY_NUMBER + ENTER;
		return command;
	}

	/**
	 * Enters the WAN interface, removes the policy from it and commits before exiting; makeCmd
	 * runs this first, so the policy is detached before it is deleted.
	 */
	public String no_interface_attach() {
		String command = "interface " + WAN_INTERFACE_NAME + ENTER + "no ipsec policy " + IPSEC_POLICY_NAME + " " + IPSEC_POLICY_NUMBER
				+ ENTER + "commit" + ENTER + EXIT + ENTER;
		return command;
	}

	public String getSOURCE_IP() {
		return SOURCE_IP;
	}

	/**
	 * The proposal is unbound from the policy before the proposal itself is deleted, and the
	 * policy is deleted only after it is detached from the interface.
	 */
	public String makeCmd() {
		StringBuilder sb = new StringBuilder();
		return sb.append(enable() + conf() + no_interface_attach() + no_ipsec_policy_proposal() + no_ipsec_proposal() + no_ike_sa() + no_ipsec_policy()
				+ no_acl_rule() + end()).toString();
	}

}
