/*
 * A lazily built singleton that hands out the smallest free cpe peer id. Used ids are tracked in a
 * static BitSet that is refreshed from stored peers before each allocation or release.
 */
package org.lordazo.db;

import java.util.BitSet;
import java.util.List;

import org.lordazo.service.DbService;
import org.lordazo.util.SpringUtil;

public class CpePeerIdGenerator {

    private static BitSet cpePeerIdPool = new BitSet();
    private static CpePeerIdGenerator instance;

    /**
     * This field initializer runs before the constructor body, so the database is available when
     * the first sync runs.
     */
    private DbService db = SpringUtil.getBean(DbService.class);

    private CpePeerIdGenerator() {
        syncFromDb();
    }

    public synchronized static CpePeerIdGenerator getInstance() {
        if (instance == null) {
            instance = new CpePeerIdGenerator();
        }
        return instance;
    }

    private void syncFromDb() {
        List<CpePeer> cpePeers = db.getAllCpePeers();
        for (CpePeer cpePeer : cpePeers) {
            cpePeerIdPool.set(cpePeer.getPeerId());
        }
    }

    /**
     * Ids start at 1. For example, stored ids 1, 2 and 4 give 3, which is marked at once, so a
     * second call before saving returns 5.
     */
    public synchronized int getAvailableCpePeerId() {
        syncFromDb();
        int result = cpePeerIdPool.nextClearBit(1);
        cpePeerIdPool.set(result);
        return result;
    }

    /**
     * Syncing first means the clear takes effect, but the id is set again on the next sync for as
     * long as its peer is still stored.
     */
    public synchronized void invalidateCpePeerId(int cpePeerId) {
        syncFromDb();
        cpePeerIdPool.clear(cpePeerId);
    }
}
