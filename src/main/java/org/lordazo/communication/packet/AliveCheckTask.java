/*
 * Each run takes one timestamp, loads every UDP state row, and for each row whose timestamp is
 * more than 60 s older calls CpeStateManager.cpeDown, then deletes the row. The per-row catch lets
 * one failure skip only that CPE, and the outer catch keeps any Throwable from escaping run().
 */
package org.lordazo.communication.packet;

import java.util.Date;
import java.util.List;

import org.lordazo.db.UdpStateBase;
import org.lordazo.service.CpeStateManager;
import org.lordazo.service.DbService;
import org.lordazo.util.SpringUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 定时任务，扫描当前上线的CPE，判断60s没有Type3的CPE并把状态变更为掉线
 */
public class AliveCheckTask implements Runnable {
    private final Logger LOG = LoggerFactory.getLogger(getClass());

    @Override
    public void run() {
        Date currentTime = new Date();
        Date updateTime = null;
        long timeDifference = 0;
        try {
            DbService db = SpringUtil.getBean(DbService.class);
            List<UdpStateBase> udpStateBases = db.getAllUdpState();
            for (UdpStateBase udpStateBase : udpStateBases) {
                String uuid = udpStateBase.getUuid();
                updateTime = udpStateBase.getTimestamp();
                // Integer division truncates to whole seconds: 60.9 s becomes 60, which is not
                // above 60, so a CPE is dropped only after at least 61 s.
                timeDifference = (currentTime.getTime() - updateTime.getTime()) / 1000;
                if (timeDifference > 60) {
                    try {
                        LOG.info("60s no keep alive from CPE: " + uuid);
                        // Down first: if that fails, the state row stays and the next run retries.
                        SpringUtil.getBean(CpeStateManager.class).cpeDown(uuid);
                        db.deleteUdpState(uuid);
                    } catch (Exception e) {
                        LOG.error("database exception", e);
                    }
                }
            }
        } catch (Throwable t) {
            LOG.warn("Exception in AliveCheckTask");
            t.printStackTrace();
        }
    }
}
