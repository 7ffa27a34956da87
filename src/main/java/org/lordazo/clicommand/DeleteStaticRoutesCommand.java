/*
 * Builds the undo script for the route set made by CreateStaticRoutesCommand. It writes the same
 * tenant-VRF and public-VRF route lines, each prefixed with "no", between enable, conf t and end.
 * Whether the default route back to public is removed depends on the caller's flag, not on the
 * size of the internet route list.
 */
package org.lordazo.clicommand;

import java.util.List;
import java.util.Map;

/**
 * 
 * CLI command class. It is responsible for creating commands to delete static routes.
 *
 */
public class DeleteStaticRoutesCommand {
	private String SOURCE_IP;
	private String uplink_next_hop;
	private String VRF_NAME;
	private List<Map<String, String>> staticroutes;
	private List<Map<String, String>> internetroutes;
	private boolean deleteUplinkInternetRoutesFlag;
	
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
	
	/**
	 * Parameters come in the same order as CreateStaticRoutesCommand: static routes before the VRF
	 * name, and internet routes last.
	 */
	public DeleteStaticRoutesCommand(String SOURCE_IP, String uplink_next_hop, List<Map<String, String>> staticroutes, String VRF_NAME, List<Map<String, String>> internetroutes, boolean deleteUplinkInternetRoutesFlag) {
		this.SOURCE_IP = SOURCE_IP;
		this.uplink_next_hop = uplink_next_hop;
		this.staticroutes = staticroutes;
		this.internetroutes = internetroutes;
		this.VRF_NAME = VRF_NAME;
		this.deleteUplinkInternetRoutesFlag = deleteUplinkInternetRoutesFlag;		
	}
	
	public String getSOURCE_IP(){
		return this.SOURCE_IP;
	}
	
	public String makeCommand(){
		String command = enable() + conf();
		
		if (this.staticroutes != null){
			for (Map<String,String> staticroute : this.staticroutes){
				command += "no ip route vrf VRF-"+ this.VRF_NAME + " " 
							+ staticroute.get("dst_ip") + " " 
							+ staticroute.get("next_hop") + ENTER;
			}
		}
		
		if (this.internetroutes != null){
			for (Map<String, String> internetroute : this.internetroutes){
				command += "no ip static-route vrf public " //送り出しのVRF
							+ internetroute.get("dst_ip") + " "//デスティネーションIP 
							+ "vrf VRF-" + this.VRF_NAME + " " //ネクストホップのVRF
							+ internetroute.get("next_hop") + ENTER;//ネクストホップIP
			}
			
			// The flag is checked only inside the non-null branch, so a null internetroutes never
			// removes the default route even when the flag is true. An empty list with the flag
			// true still removes it.
			if (this.deleteUplinkInternetRoutesFlag){
				command += "no ip static-route vrf VRF-" + this.VRF_NAME + " 0.0.0.0/0 vrf public " + this.uplink_next_hop + ENTER;
			}
		}
		
		// The script always ends with end, even when no route lines were written.
		command += end();
		
		return command;
	}
}
