package org.lordazo.db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.lordazo.service.DbService;
import org.lordazo.util.SpringUtil;

/**
 * A lazily created singleton; getInstance is synchronized. The pool is static and maps each CPE
 * uuid to the pids in use on it.
 */
class OspfPidGenerator {
	private static Map<String, List<Integer>> ospfPidPool = new HashMap<String, List<Integer>>();
	private DbService db;
	private static OspfPidGenerator instance;
	
	private OspfPidGenerator() {
		db = SpringUtil.getBean(DbService.class);
		syncFromDb();
	}
	
	public static synchronized OspfPidGenerator getInstance() {
		if (instance == null) {
			instance = new OspfPidGenerator();
		}
		return instance;
	}
	
	/**
	 * Each known CPE's list is replaced by a new one. The pool is then filled only from pids
	 * already stored in L3vpnCpeConf documents. This runs once, when the singleton is made; after
	 * that pids are taken and handed back here only, so a pid not yet saved stays taken.
	 */
	private void syncFromDb() {
		List<CpeBase> cpes = db.getAllCpe();
 		for(CpeBase cpe : cpes) {
			ospfPidPool.put(cpe.getUuid(), new ArrayList<Integer>());
		}
		List<L3vpnCpeConf> l3vpnCpeConfs = db.getAllL3vpnCpeConf();
		for(L3vpnCpeConf l3vpnCpeConf : l3vpnCpeConfs) {
			List<Map<String, Object>> cpeConfs = l3vpnCpeConf.getCpeConfs();
			for(Map<String, Object> cpeConf : cpeConfs) {
				String uuid = (String) cpeConf.get("uuid");
				int ospfPid = (Integer) cpeConf.get("ospfPid");
				if(!ospfPidPool.get(uuid).contains(ospfPid)) {
					ospfPidPool.get(uuid).add(ospfPid);
				}
				
			}
		}
	}
	
	public synchronized int getAvailableOspfPid(String uuid) {
		int result; 
		if(ospfPidPool.containsKey(uuid)) {
			int _num ;
			while(true) {
				Random rd = new Random();
				// This gives values from 0 to 65534. The loop redraws until it finds a value not
				// yet in use for this CPE.
				_num = rd.nextInt(65535);
				if (ospfPidPool.get(uuid).contains(_num)) {
					continue;
				}
				break;
			}
			
			ospfPidPool.get(uuid).add(_num);
			result = _num;
		} else {
			// A CPE not yet in the pool has no pids, so the first value drawn cannot collide.
			ospfPidPool.put(uuid, new ArrayList<Integer>());
			Random rd = new Random();
			result = rd.nextInt(65535);
			ospfPidPool.get(uuid).add(result);
		}
		
		return result;
	}
	
	/**
	 * The uuid must be in the pool. Every entry equal to ospfPid is removed.
	 */
	public synchronized void invalidateOspfPid(String uuid, int ospfPid) {
		Iterator<Integer> iter = ospfPidPool.get(uuid).iterator();
		while (iter.hasNext()) {
			// The Integer is unboxed here, so this compares values, not references.
			if(iter.next() == ospfPid) {
				iter.remove();
			}
		}
	}
}
