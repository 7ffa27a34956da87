package org.lordazo.db;

import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.lordazo.service.DbService;
import org.lordazo.util.SpringUtil;

/**
 * Singleton tracking the bfdDisc values in use per CPE uuid as a BitSet; bit n set means n is
 * taken. The pool is read from the database once, when the singleton is made; after that values
 * are taken and handed back here only, so a value not yet saved stays taken.
 */
class BfdDiscGenerator {
	private static Map<String,BitSet> BfdDiscPool=new HashMap<String,BitSet>();
	private static BfdDiscGenerator instance;
	private DbService db;
	private BfdDiscGenerator(){
		this.db=SpringUtil.getBean(DbService.class);
		this.syncFromDb();
	}
	public synchronized static BfdDiscGenerator getInstance(){
		if(instance==null){
			instance=new BfdDiscGenerator();
		}
		return instance;
	}
	private void syncFromDb(){
		List<CpeBase> cpes=db.getAllCpe();
		for(CpeBase cpe:cpes)
			BfdDiscPool.put(cpe.getUuid(), new BitSet(512));
		List<L3vpnBase> l3vpns=db.getAllL3vpn();
		for(L3vpnBase l3vpn:l3vpns){
			List<Map<String,Object>> cpePeers=l3vpn.getCpePeers();
			for(Map<String,Object> cpePeer:cpePeers){
				String uuid1=cpePeer.get("uuid1").toString();
				String uuid2=cpePeer.get("uuid2").toString();
				int bfdDisc1=(int)cpePeer.get("bfdDisc1");
				int bfdDisc2=(int)cpePeer.get("bfdDisc2");
				// Each peer pair marks one value on each side's CPE.
				BfdDiscPool.get(uuid1).set(bfdDisc1);
				BfdDiscPool.get(uuid2).set(bfdDisc2);
			}
		}
	}
	public synchronized int getAvailableBfdDisc(String uuid) {
		if(!BfdDiscPool.containsKey(uuid)){
			BfdDiscPool.put(uuid, new BitSet(512));
		}
		BitSet set1=BfdDiscPool.get(uuid);
		// Returns the lowest unused value from 1 up, so 0 is never handed out. With 1, 2 and 4
		// set, this gives 3.
		int result=set1.nextClearBit(1);
		BfdDiscPool.get(uuid).set(result);
		return result;
	}
	public synchronized void invalidateBfdDisc(String uuid, int bfdDisc) {
		BfdDiscPool.get(uuid).clear(bfdDisc);
	}
}
