/*
 * Builds one CLI script that adds static routes inside a tenant VRF, whose name is always prefixed
 * with "VRF-". It also adds routes that lead from the public VRF into the tenant VRF. When it adds
 * any such public route, it also adds a default route from the tenant VRF back to public through
 * the uplink next hop. makeCommand joins enable, conf t, the route lines and end, each ending in
 * CRLF.
 */
package org.lordazo.clicommand;

import java.util.List;
import java.util.Map;

/**
 * 
 * CLI command class. It is responsible for creating commands to add static routes.
 *
 */
public class CreateStaticRoutesCommand {
	private String SOURCE_IP;
	private String uplink_nexthop;
	private String VRF_NAME;
	/**
	 * Each map in either list is read only through its "dst_ip" and "next_hop" keys.
	 */
	private List<Map<String, String>> staticroutes;
	private List<Map<String, String>> internetroutes;
	private String peer_addr;
	
	private String ENABLE = "enable";
	private String CONF = "conf t";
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
	
	public CreateStaticRoutesCommand(String SOURCE_IP,
			String uplink_nexthop,
			List<Map<String, String>> staticroutes,
			String VRF_NAME,
			List<Map<String, String>> internetroutes){
		this.SOURCE_IP = SOURCE_IP;
		this.uplink_nexthop = uplink_nexthop;
		this.staticroutes = staticroutes;
		this.VRF_NAME = VRF_NAME;
		this.internetroutes = internetroutes;
	}
	
	public String getSOURCE_IP(){
		return this.SOURCE_IP;
	}
	
	public String makeCommand(){
		String command = enable() + conf();
		
		if (this.staticroutes != null){
			for (Map<String,String> staticroute : this.staticroutes){
				command += "ip route vrf VRF-"+ this.VRF_NAME + " " 
							+ staticroute.get("dst_ip") + " " 
							+ staticroute.get("next_hop") + ENTER;
			}
		}
		
		if (this.internetroutes != null){
			for(Map<String, String> internetroute : this.internetroutes){
				command += "ip static-route vrf public "
				+ internetroute.get("dst_ip") + " " 
				+ "vrf VRF-" +this.VRF_NAME + " "
				+ internetroute.get("next_hop") + ENTER;
			}
			
			if (!this.internetroutes.isEmpty()){
				command += "ip static-route vrf VRF-" + this.VRF_NAME + " 0.0.0.0/0 vrf public " + this.uplink_nexthop + ENTER;
			}
		}
		
		// With both lists null or empty, the script holds only enable, conf t and end.
		command += end();
		
		return command;
	}
}
