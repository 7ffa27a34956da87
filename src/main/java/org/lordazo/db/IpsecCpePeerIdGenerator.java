package org.lordazo.db;

import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.lordazo.service.DbService;
import org.lordazo.util.SpringUtil;

/**
 * Keeps one id pool per cpe uuid; an ipsec peer id must be free on both of its cpes.
 */
class IpsecCpePeerIdGenerator {

    private static Map<String, BitSet> ipsecPeerIdPool = new HashMap<>();
    private static IpsecCpePeerIdGenerator instance;

    private DbService db = SpringUtil.getBean(DbService.class);

    private IpsecCpePeerIdGenerator() {
        syncFromDb();
    }

    public synchronized static IpsecCpePeerIdGenerator getInstance() {
        if (instance == null) {
            instance = new IpsecCpePeerIdGenerator();
        }
        return instance;
    }

    private void syncFromDb() {

        // Runs once, when the singleton is made; after that ids are taken and handed back here
        // only, so ids handed out but not yet saved stay taken. 2000 is only an initial size; the
        // sets grow as needed.
        List<CpeBase> cpes = db.getAllCpe();
        for (CpeBase cpe : cpes) {
            ipsecPeerIdPool.put(cpe.getUuid(), new BitSet(2000));
        }

        List<IpsecCpePeer> ipsecCpePeers = db.getAllIpsecCpePeers();
        for (IpsecCpePeer ipsecCpePeer : ipsecCpePeers) {
            String uuid1 = ipsecCpePeer.getUuid1();
            String uuid2 = ipsecCpePeer.getUuid2();
            int ipsecPeerId = ipsecCpePeer.getIpsecPeerId();

            // A stored peer whose cpe is not among getAllCpe finds no pool here and this throws.
            ipsecPeerIdPool.get(uuid1).set(ipsecPeerId);
            ipsecPeerIdPool.get(uuid2).set(ipsecPeerId);
        }

    }

    // find minimum ipsec peer id available
    public synchronized int getAvailableIpsecCpePeerId(String uuid1, String uuid2) throws Exception {
        // A cpe not yet stored still gets a pool so the lookup below works.
        if (!ipsecPeerIdPool.containsKey(uuid1))
            ipsecPeerIdPool.put(uuid1, new BitSet(2000));
        if (!ipsecPeerIdPool.containsKey(uuid2))
            ipsecPeerIdPool.put(uuid2, new BitSet(2000));

        // Clones keep the OR below from writing cpe2's ids into cpe1's pool.
        BitSet set1 = (BitSet)ipsecPeerIdPool.get(uuid1).clone();
        BitSet set2 = (BitSet)ipsecPeerIdPool.get(uuid2).clone();

        // ids already taken by either cpe
        set1.or(set2);

        // Ids start at 1. Example: cpe1 holds {1, 2}, cpe2 holds {3}; the union is {1, 2, 3}, so 4
        // is returned.
        int result = set1.nextClearBit(1);

        ipsecPeerIdPool.get(uuid1).set(result);
        ipsecPeerIdPool.get(uuid2).set(result);

        return result;
    }

    // release an ipsec peer id on both cpes
    public synchronized void invalidateIpsecCpePeerId(String uuid1, String uuid2, int ipsecPeerId) {
        // Unlike getAvailableIpsecCpePeerId, an unknown uuid is not added here, so it has no pool
        // and this throws.
        ipsecPeerIdPool.get(uuid1).clear(ipsecPeerId);
        ipsecPeerIdPool.get(uuid2).clear(ipsecPeerId);
    }
}
