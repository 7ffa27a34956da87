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
 * Singleton holding the bdNumber values in use per CPE uuid. Numbers are drawn from 0 to 511.
 */
class BdNumberGenerator{
	private static Map<String,List<Integer>> bdNumberPool=new HashMap<String,List<Integer>>();
	private static BdNumberGenerator instance;
	private DbService db;
	private BdNumberGenerator(){
		this.db=SpringUtil.getBean(DbService.class);
		this.syncFromDb();
	}
	public synchronized static BdNumberGenerator getInstance(){
		if(instance==null)
			instance=new BdNumberGenerator();
		return instance;
	}
	/**
	 * Rebuilds each CPE's list from the stored L2VPN configs, once, when the singleton is made;
	 * after that numbers are taken and handed back here only, so a number not yet saved stays
	 * taken. A config uuid with no matching CPE makes get(uuid) return null.
	 */
	private void syncFromDb(){
		List<CpeBase> cpes=db.getAllCpe();
		for(CpeBase cpe:cpes)
			bdNumberPool.put(cpe.getUuid(), new ArrayList<Integer>());
		List<L2vpnCpeConf> l2vpnCpeConfs=db.getAllL2vpnCpeConf();
		for(L2vpnCpeConf l2vpnCpeConf:l2vpnCpeConfs){
			List<Map<String,Object>> cpeConfs=l2vpnCpeConf.getCpeConfs();
			for(Map<String,Object> cpeConf:cpeConfs){
				String uuid=(String)cpeConf.get("uuid");
				int bdNumber=(int)cpeConf.get("bdNumber");
				// A number repeated across L2VPNs is listed once.
				if(!bdNumberPool.get(uuid).contains(bdNumber)){
					bdNumberPool.get(uuid).add(bdNumber);
				}
			}
		}
	}
	public synchronized int getAvailableBdNumber(String uuid){
		int result;
		if(bdNumberPool.containsKey(uuid)){
			if(bdNumberPool.get(uuid).size()>=512)
				throw new IndexOutOfBoundsException("no bd number left on " + uuid);
			int _num;
			do{
				Random rd=new Random();
				// Random picks repeat until one is unused on this CPE.
				_num=rd.nextInt(512);
			}while(bdNumberPool.get(uuid).contains(_num));
			bdNumberPool.get(uuid).add(_num);
			result=_num;
		}else{
			bdNumberPool.put(uuid, new ArrayList<Integer>());
			Random rd=new Random();
			result=rd.nextInt(512);
			bdNumberPool.get(uuid).add(result);
		}
		return result;
	}
	public synchronized void invalidateBdNumber(String uuid,int bdNumber){
		Iterator<Integer> iter=bdNumberPool.get(uuid).iterator();
		while(iter.hasNext()){
			// The Integer is unboxed, so values compare by number, and every copy is removed.
			if(iter.next()==bdNumber){
				iter.remove();
			}
		}
	}
}
