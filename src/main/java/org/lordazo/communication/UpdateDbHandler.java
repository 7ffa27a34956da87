/*
 * Runnable that carries a uuid and two address pairs to CpeStateManager.cpeUp on a pool thread.
 * Any exception from that call is caught and logged as a warning, so it never escapes run().
 */
package org.lordazo.communication;

import org.lordazo.service.CpeStateManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 将CPE上线状态更新到设备状态管理
 */
public class UpdateDbHandler implements Runnable {
    private String uuid;
    private String ip;
    private String uplink_nexthop;
    private String ip2;
    private String uplink_nexthop2;
    private CpeStateManager cpeStateManager;

    private final Logger log = LoggerFactory.getLogger(getClass());

    /**
     * The arguments are passed to cpeUp in the same order: uuid, ip, uplink_nexthop, ip2,
     * uplink_nexthop2.
     */
    public UpdateDbHandler(CpeStateManager cpeStateManager, String uuid, String ip, String uplink_nexthop, String ip2, String uplink_nexthop2) {
        this.uuid = uuid;
        this.ip = ip;
        this.uplink_nexthop = uplink_nexthop;
        this.ip2 = ip2;
        this.uplink_nexthop2 = uplink_nexthop2;
        this.cpeStateManager = cpeStateManager;
    }

    @Override
    public void run() {
        try {
            cpeStateManager.cpeUp(uuid, ip, uplink_nexthop, ip2, uplink_nexthop2);
        } catch (Exception e) {
            e.getStackTrace();
            log.warn(e.toString());
        }

    }
}
