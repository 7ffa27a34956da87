/*
 * Reads and writes per-device records in the map returned by AliveCheckHashtable.getAliveCheck(),
 * keyed by uuid. Each record is an eight-slot list: state, timestamp, ip, port, origin ip,
 * next-hop ip, second origin ip and second next-hop ip. updateHashtable replaces a whole record,
 * while each single-field setter first makes sure a record exists and then changes one slot in
 * place. When no record exists, getters return null for text slots, -1 for the port and 2 for the
 * state.
 */
package org.lordazo.communication.packet;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateHashtable {
	private static final Logger LOG = LoggerFactory.getLogger(UpdateHashtable.class);
	
	/*
	cpeAliveCheck [cpeuuid, [0 cpe_state (int), 
										1 time (date), 
										2 ip 	(string), 
										3 port 	(int),
										4 origin_ip1	(string),
										5	nexthop_ip1 (string)
										6	origin_ip2 (string)
										7	nexthop_ip2 (string)]]
	// cpeAliveCheck Hashtable，用於儲存CPE IP、節點狀態、時戳等資訊
	// key：CPEUUID，value：list[節點狀態, 最後更新時間(yyyy-MM-dd HH:mm:ss), 連線IP, 連線Port, ...]
	*/
	public static void updateHashtable(final String uuid, final int state, final String ip, final int port, final String originIp, final String nexthopIp, final String originIp2, final String nexthopIp2) {
		final ConcurrentHashMap<String, List> cpeAliveCheck = AliveCheckHashtable.getAliveCheck();
		// The double-brace list is a new anonymous ArrayList subclass filled in slot order. The
		// put replaces any earlier record for this uuid, so no old field survives.
		cpeAliveCheck.put(uuid, new ArrayList(){{ add(state); add(getCurrentTime()); add(ip); add(port); add(originIp); add(nexthopIp); add(originIp2); add(nexthopIp2);}});
	
	}

	public static int findCpeState(String uuid) {
		final ConcurrentHashMap<String, List> cpeAliveCheck = AliveCheckHashtable.getAliveCheck();
		if (cpeAliveCheck.containsKey(uuid)) 
		{
			// Slot 0 holds an Integer in every record this class writes, so the unboxing cast
			// succeeds. An unknown uuid reports 2, the same state a placeholder record starts
			// with, so the two cases look alike to callers.
			return (int) cpeAliveCheck.get(uuid).get(0);
		}
		else
		{
			return 2;
		}
	}

	/**
	 * Formatting to whole seconds and parsing back drops the milliseconds, so a time at 56.789
	 * seconds is stored as 56.000. On a parse failure the stack trace is printed and null is
	 * returned.
	 */
	public static Date getCurrentTime() {
		SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date updateTime = null;
		try {
			updateTime = dfs.parse(dfs.format(new java.util.Date()));	    
	    } catch (Exception ex) {
	    	ex.printStackTrace();
	    }
		return updateTime;
	}
	
	public static String getIp(String uuid) {
		final ConcurrentHashMap<String, List> cpeAliveCheck = AliveCheckHashtable.getAliveCheck();
		if (cpeAliveCheck.containsKey(uuid)) 
		{
			// Getters cast the stored slot directly. A record created by a setter still holds null
			// here until setCpeip or updateHashtable fills it.
			return (String) cpeAliveCheck.get(uuid).get(2);
		}
		else
		{
			return null;
		}
	}
	
	public static int getPort(String uuid) {
		final ConcurrentHashMap<String, List> cpeAliveCheck = AliveCheckHashtable.getAliveCheck();
		if (cpeAliveCheck.containsKey(uuid)) 
		{
			// A placeholder whose port slot is still null reports -1 too.
			Integer port = (Integer) cpeAliveCheck.get(uuid).get(3);
			return port != null ? port : -1;
		}
		else
		{
			return -1;
		}
	}
	
	public static String getOriginIP(String uuid) {
		final ConcurrentHashMap<String, List> cpeAliveCheck = AliveCheckHashtable.getAliveCheck();
		if (cpeAliveCheck.containsKey(uuid)) 
		{
			return (String) cpeAliveCheck.get(uuid).get(4);
		}
		else
		{
			return null;
		}
	}
	
	public static String getNexthopIP(String uuid) {
		final ConcurrentHashMap<String, List> cpeAliveCheck = AliveCheckHashtable.getAliveCheck();
		if (cpeAliveCheck.containsKey(uuid)) 
		{
			return (String) cpeAliveCheck.get(uuid).get(5);
		}
		else
		{
			return null;
		}
	}
	
	public static void setNextHopIP(String uuid, String nexthop) {
		final ConcurrentHashMap<String, List> cpeAliveCheck = AliveCheckHashtable.getAliveCheck();
		// putIfAbsent, rather than put, keeps a record that another thread added after the
		// containsKey check. The placeholder has all eight slots, so the set call below cannot go
		// out of range.
		if (!cpeAliveCheck.containsKey(uuid)) //如果原本沒有資料就要新增一筆空的
		{
			cpeAliveCheck.putIfAbsent(uuid, new ArrayList(){{ add(2);add(null);add(null);add(null);add(null);add(null);add(null);add(null); }});
		}
		
		// The stored list is changed in place, so no second put is needed, and the new next hop
		// shows through the map at once.
		cpeAliveCheck.get(uuid).set(5, nexthop);
	}
	
	public static void setCpeState(String uuid, int state) {
		final ConcurrentHashMap<String, List> cpeAliveCheck = AliveCheckHashtable.getAliveCheck();
		if (!cpeAliveCheck.containsKey(uuid)) //如果原本沒有資料就要新增一筆空的
		{
			cpeAliveCheck.putIfAbsent(uuid, new ArrayList(){{ add(2);add(null);add(null);add(null);add(null);add(null);add(null);add(null); }});
		}
		
		// The state written here is what findCpeState reads back.
		cpeAliveCheck.get(uuid).set(0, state);
	}
	
	public static void setCpePort(String uuid, int port) {
		final ConcurrentHashMap<String, List> cpeAliveCheck = AliveCheckHashtable.getAliveCheck();
		if (!cpeAliveCheck.containsKey(uuid)) //如果原本沒有資料就要新增一筆空的
		{
			cpeAliveCheck.putIfAbsent(uuid, new ArrayList(){{ add(2);add(null);add(null);add(null);add(null);add(null);add(null);add(null); }});
		}
		
		// The int is boxed as an Integer, which getPort unboxes when it reads the slot.
		cpeAliveCheck.get(uuid).set(3, port);
	}
	
	public static void setCpeip(String uuid, String ip) {
		final ConcurrentHashMap<String, List> cpeAliveCheck = AliveCheckHashtable.getAliveCheck();
		if (!cpeAliveCheck.containsKey(uuid)) //如果原本沒有資料就要新增一筆空的
		{
			cpeAliveCheck.putIfAbsent(uuid, new ArrayList(){{ add(2);add(null);add(null);add(null);add(null);add(null);add(null);add(null); }});
		}
		
		cpeAliveCheck.get(uuid).set(2, ip);
	}
	
	public static void setCpetime(String uuid) {
		final ConcurrentHashMap<String, List> cpeAliveCheck = AliveCheckHashtable.getAliveCheck();
		if (!cpeAliveCheck.containsKey(uuid)) //如果原本沒有資料就要新增一筆空的
		{
			cpeAliveCheck.putIfAbsent(uuid, new ArrayList(){{ add(2);add(null);add(null);add(null);add(null);add(null);add(null);add(null); }});
		}
		
		// Only the timestamp slot is refreshed; state, ip and port keep their earlier values.
		cpeAliveCheck.get(uuid).set(1, getCurrentTime());
	}
	
	public static String getOriginIP2(String uuid) {
		final ConcurrentHashMap<String, List> cpeAliveCheck = AliveCheckHashtable.getAliveCheck();
		if (cpeAliveCheck.containsKey(uuid)) 
		{
			return (String) cpeAliveCheck.get(uuid).get(6);
		}
		else
		{
			return null;
		}
	}
	
	public static String getNexthopIP2(String uuid) 
	{
		final ConcurrentHashMap<String, List> cpeAliveCheck = AliveCheckHashtable.getAliveCheck();
		if (cpeAliveCheck.containsKey(uuid)) 
		{
			return (String) cpeAliveCheck.get(uuid).get(7);
		}
		else
		{
			return null;
		}
	}
	
	public static void setNextHopIP2(String uuid, String nexthop) 
	{
		final ConcurrentHashMap<String, List> cpeAliveCheck = AliveCheckHashtable.getAliveCheck();
		if (!cpeAliveCheck.containsKey(uuid)) //如果原本沒有資料就要新增一筆空的
		{
			cpeAliveCheck.putIfAbsent(uuid, new ArrayList(){{ add(2); add(null);add(null);add(null);add(null);add(null);add(null);add(null); }});
		}

		cpeAliveCheck.get(uuid).set(7, nexthop);
	}	
	
	public static void setOriginIP(String uuid, String ip) {
		final ConcurrentHashMap<String, List> cpeAliveCheck = AliveCheckHashtable.getAliveCheck();
		if (!cpeAliveCheck.containsKey(uuid)) //如果原本沒有資料就要新增一筆空的
		{
			cpeAliveCheck.putIfAbsent(uuid, new ArrayList(){{ add(2);add(null);add(null);add(null);add(null);add(null);add(null);add(null); }});
		}
		
		cpeAliveCheck.get(uuid).set(4, ip);
	}
	
		public static void setOriginIP2(String uuid, String ip) {
		final ConcurrentHashMap<String, List> cpeAliveCheck = AliveCheckHashtable.getAliveCheck();
		if (!cpeAliveCheck.containsKey(uuid)) //如果原本沒有資料就要新增一筆空的
		{
			cpeAliveCheck.putIfAbsent(uuid, new ArrayList(){{ add(2);add(null);add(null);add(null);add(null);add(null);add(null);add(null); }});
		}
		
		// Slot 6 is the second origin ip, which getOriginIP2 reads back.
		cpeAliveCheck.get(uuid).set(6, ip);
	}
	
}
