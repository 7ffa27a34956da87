/*
 * Builds a CLI script that removes the inbound ACL rules tied to one interface. getInterfaceNum
 * turns the interface name into a number, and interfaceAclCfg uses that number to compute one rule
 * ID per rule. makeCmd wraps the lines between enable, conf t and end.
 */
package org.lordazo.clicommand;

/**
 * 
 * CLI command class. It is responsible for creating commands to remove ACL settings on interface.
 *
 */
public class NoInterfaceAclCmd {
	private String interfaceId;
	private int rulenum;
	private String ENABLE = "enable";
	private String CONF = "conf t";
	private String EXIT = "exit";
	private String END = "end";
	private String ENTER = "\r\n";
	private String WRITE = "write";
	
	public String enable(){
		return ENABLE + ENTER;
	}
	public String conf(){
		return CONF + ENTER;
	}
	public String end(){
		return END + ENTER;
	}
	public String write(){
		return WRITE + ENTER;
	}
	
	public NoInterfaceAclCmd(String interfaceId, int rulenum) {
		this.interfaceId = interfaceId;
		this.rulenum = rulenum;
	}
	
	/**
	 * Cuts the name at its first '.', then parses what follows the last '/'. For example,
	 * "ge0/0/3.100" becomes "ge0/0/3", which gives 3. With no '/', the whole remaining string is
	 * parsed, and a non-numeric tail throws NumberFormatException.
	 */
	public int getInterfaceNum(String interfaceId){
		int index = interfaceId.indexOf('.');
		if(index != -1){
			interfaceId = interfaceId.substring(0, index);
		}
	    int pos = interfaceId.lastIndexOf('/');
	    return Integer.parseInt(interfaceId.substring(pos+1, interfaceId.length()));
	}
	
	public String interfaceAclCfg(){
		String acl = "";
		// Rule IDs are the interface number times 30 plus j, for j from 1 to rulenum. For example,
		// interface 3 with rulenum 2 gives IDs 91 and 92. A rulenum of zero or less writes no
		// lines from this loop.
		for (int j = 1; j <= rulenum; j++) {
			int aclid = getInterfaceNum(this.interfaceId)*30 + j;
				acl += "no acl-in "+aclid + ENTER;
		}
		// Rule 1 is removed after the loop on every call, whatever rulenum is.
		acl += "no acl-in "+1 + ENTER;
		return acl;
	}
	
	public String makeCmd(){
		StringBuilder sb= new StringBuilder();
		sb.append(enable() + conf() + interfaceAclCfg() + end());
		
		return sb.toString();
	}
}
