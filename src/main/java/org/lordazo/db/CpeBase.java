/*
 * Stores one CPE device as a MongoDB document in the cpeBase collection, identified by its uuid.
 * It holds a login password, vendor, device type and state string. It also holds three sets of
 * uplink addresses and next hops, plus a loopback name and address. The constructor fills every
 * field from its arguments except two: localAs is fixed at 65000 and interfaces starts as an empty
 * list. The WAN interface names depend only on devType: type 3 yields two aggregated uplinks and
 * any other type a single physical port.
 */
package org.lordazo.db;

import java.util.ArrayList;
import java.util.List;

import org.lordazo.util.RestControllerException;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Document(collection = "cpeBase")
public class CpeBase {
	@Id
	private String uuid;
	private String vendor;
	private String password;
	/**
	 * Only the value 3 is tested in this class; it switches the WAN interface names returned
	 * below.
	 */
	private int devType;
	/**
	 * Set to 65000 by the constructor and has no setter, so every CpeBase built here carries that
	 * value.
	 */
	private int localAs;
	private String state;
	private String uplinkIpaddr;
	private String uplinkIpaddr163;
	private String uplinkIpaddrCN2;
	private String uplinkNexthop;
	private String uplinkNexthop163;
	private String uplinkNexthopCN2;
	private String loopbackname;
	private String loopbackip;
	public CpeBase(String uuid, String password, String vendor, int devType,
			String uplinkIpaddr, String uplinkNexthop,
			String uplinkIpaddrCN2, String uplinkNexthopCN2, 
			String uplinkIpaddr163, String uplinkNexthop163, 
			String state, String loopbackname, String loopbackip) throws Exception {
		super();
		this.uuid = uuid;
		this.vendor = vendor;
		this.password = password;
		this.state = state;
		this.interfaces = new ArrayList<String>();
		this.devType = devType;
		this.uplinkIpaddr = uplinkIpaddr;
		this.uplinkNexthop = uplinkNexthop;
		this.uplinkIpaddr163 = uplinkIpaddr163;
		this.uplinkIpaddrCN2 = uplinkIpaddrCN2;
		this.uplinkNexthop163 = uplinkNexthop163;
		this.uplinkNexthopCN2 = uplinkNexthopCN2;
		this.loopbackname = loopbackname;
		this.loopbackip = loopbackip;
		this.localAs = 65000;
	}
	public String getUuid() {
		return uuid;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getVendor() {
		return vendor;
	}
	public void setVendor(String vendor) {
		this.vendor = vendor;
	}
	public int getLocalAs() {
		return localAs;
	}
	public int getDevType() {
		return devType;
	}
	public void setDevType(int devType) {
		this.devType = devType;
	}
	/**
	 * Starts as an empty ArrayList from the constructor; getInterfaces hands out the live list,
	 * not a copy.
	 */
	private List<String> interfaces;
	public List<String> getInterfaces() {
		return interfaces;
	}
	public String getUplinkIpaddr() {
		return uplinkIpaddr;
	}
	public void setUplinkIpaddr(String uplinkIpaddr) {
		this.uplinkIpaddr = uplinkIpaddr;
	}
	public String getUplinkNexthop() {
		return uplinkNexthop;
	}
	public void setUplinkNexthop(String uplinkNexthop) {
		this.uplinkNexthop = uplinkNexthop;
	}
	public String getState(){
		return this.state;
	}
	public void setState(String state){
		this.state=state;
	}
	public String getFirstWanIfName() throws Exception{
		// device type 3 uplinks over link aggregation
		if(devType==3)
			return "lag1";
		return "GE0/1/1";
	}
	/**
	 * Only device type 3 has a second WAN port ("lag2"); for every other type this throws
	 * RestControllerException, so callers must check devType or catch it.
	 */
	public String getSecondWanIfName() throws Exception{
		if(devType==3)
			return "lag2";
		throw new RestControllerException("cpe has only one wan interface!");
	}
	public void setInterfaces(List<String> interfaces) {
		this.interfaces = interfaces;
	}
	public String getUplinkIpaddr163() {
		return uplinkIpaddr163;
	}
	public void setUplinkIpaddr163(String uplinkIpaddr163) {
		this.uplinkIpaddr163 = uplinkIpaddr163;
	}
	public String getUplinkIpaddrCN2() {
		return uplinkIpaddrCN2;
	}
	public void setUplinkIpaddrCN2(String uplinkIpaddrCN2) {
		this.uplinkIpaddrCN2 = uplinkIpaddrCN2;
	}
	public String getUplinkNexthop163() {
		return uplinkNexthop163;
	}
	public void setUplinkNexthop163(String uplinkNexthop163) {
		this.uplinkNexthop163 = uplinkNexthop163;
	}
	public String getUplinkNexthopCN2() {
		return uplinkNexthopCN2;
	}
	public void setUplinkNexthopCN2(String uplinkNexthopCN2) {
		this.uplinkNexthopCN2 = uplinkNexthopCN2;
	}
	public String getLoopbackname() {
		return loopbackname;
	}
	public void setLoopbackname(String loopbackname) {
		this.loopbackname = loopbackname;
	}
	public String getLoopbackip() {
		return loopbackip;
	}
	public void setLoopbackip(String loopbackip) {
		this.loopbackip = loopbackip;
	}
}
