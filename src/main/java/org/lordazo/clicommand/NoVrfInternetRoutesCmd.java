/*
 * Builds a CLI script that removes the cross-VRF static routes between a customer VRF and the
 * public VRF. One route is removed per internet route entry, plus the customer VRF's default route
 * via the uplink next hop. makeCmd wraps the lines in enable, conf t and end.
 */
package org.lordazo.clicommand;

import java.util.List;
import java.util.Map;

public class NoVrfInternetRoutesCmd {

	private String VRF_NAME;
	/**
	 * Each map is read by the keys dst_ip and next_hop; a missing key is concatenated as the text
	 * null.
	 */
	private List<Map<String, String>> internet_routes;
	private String uplink_nexthop;

	private String ENABLE = "enable";
	private String CONF = "conf t";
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

	public NoVrfInternetRoutesCmd(String VRF_NAME, List<Map<String, String>> internet_routes, String uplink_nexthop) {
		this.internet_routes = internet_routes;
		this.VRF_NAME = VRF_NAME;
		this.uplink_nexthop = uplink_nexthop;
	}

	public String vrfInternetRoutesCfg() {
		String cmd = "";
		// An empty list leaves only the default-route line below; a null list throws
		// NullPointerException here.
		for (Map<String, String> internet_route : internet_routes) {
			cmd += "no ip static-route vrf public "+ internet_route.get("dst_ip")+" vrf VRF-"+VRF_NAME+" "+internet_route.get("next_hop") + ENTER;
		}
		cmd+="no ip static-route vrf VRF-"+VRF_NAME+" 0.0.0.0/0 vrf public "+uplink_nexthop + ENTER;

		return cmd;
	}

	public String makeCmd() {
		StringBuilder sb = new StringBuilder();
		StringBuilder str = sb.append(enable() + conf() + vrfInternetRoutesCfg() + end());

		return str.toString();
	}
}
