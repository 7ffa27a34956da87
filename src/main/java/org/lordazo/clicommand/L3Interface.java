/*
 * Holds five string settings of a layer-3 interface: name, IP address, cnt_mode, a DHCP setting
 * and a DNS server. All are given once to the constructor and read back through getters; there are
 * no setters.
 */
package org.lordazo.clicommand;

/**
 * 
 * CLI command class. This class holds layer-3 interface settings.
 *
 */
public class L3Interface {
  private String interface_name;
  private String ip_addr;
  private String cnt_mode;
  /**
   * This is kept as a String and the class does not read or check its value.
   */
  private String dhcp_enabled;
  private String dns_server;

  //constructors

public L3Interface(String interface_name, String ip_addr, String cnt_mode, String dhcp_enabled, String dns_server) {
    this.interface_name = interface_name;
    this.ip_addr = ip_addr;
    this.cnt_mode = cnt_mode;
    this.dhcp_enabled = dhcp_enabled;
    this.dns_server = dns_server;
  }
    //getters
  public String getInterfaceName() {
    return this.interface_name;
  }
  public String getIpAddr() {
    return this.ip_addr;
  }
  public String getCntMode() {
	    return this.cnt_mode;
  }
	public String getDhcp_enabled() {
		return dhcp_enabled;
	}
	public String getDns_server() {
		return dns_server;
	}
  
}
