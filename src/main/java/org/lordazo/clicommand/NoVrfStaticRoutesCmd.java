/*
 * Builds a CLI script that deletes a VRF's static routes, one no ip route line per entry in the
 * given list. makeCmd wraps the lines in enable, conf t and end.
 */
package org.lordazo.clicommand;

import java.util.List;
import java.util.Map;

public class NoVrfStaticRoutesCmd {

	private String VRF_NAME;
	private List<Map<String, String>> static_routes;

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

	/**
	 * The route list comes first and the VRF name second, unlike the other VRF route builders.
	 */
	public NoVrfStaticRoutesCmd(List<Map<String, String>> static_routes, String VRF_NAME) {
		this.static_routes = static_routes;
		this.VRF_NAME = VRF_NAME;
	}

	public String vrfStaticRoutesCfg() {
		String cmd = "";
		// Reads dst_ip and next_hop from each map; an empty list yields only enable, conf t and
		// end, and a null list throws NullPointerException.
		for (Map<String, String> static_route : static_routes) {
			cmd += "no ip route vrf VRF-" + VRF_NAME + " " + static_route.get("dst_ip") + " " + static_route.get("next_hop") + ENTER;
		}

		return cmd;
	}

	public String makeCmd() {
		StringBuilder sb = new StringBuilder();
		StringBuilder str = sb.append(enable() + conf() + vrfStaticRoutesCfg() + end());

		return str.toString();
	}

}
