package org.lordazo.clicommand;

/**
 * 
 * CLI command class. It holds a layer-2 interface name and its VLAN ID.
 *
 */
public class L2Interface {
  /**
   * Plain holder. The name and VLAN ID are stored as given, with no checks.
   */
  private String interface_name;
  private int vlan_id;

  //constructors
  public L2Interface(String interface_name, int vlan_id) {
    this.interface_name = interface_name;
    this.vlan_id = vlan_id;
  }

  //getters
  public String getInterfaceName() {
    return this.interface_name;
  }
  public int getVlanId(){
	return this.vlan_id;
  }
}
