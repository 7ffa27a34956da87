/*
 * Each run compares one timestamp with every entry of ConfigCpe.uuidTimestampMap. For each uuid
 * older than 180 s, it clears that uuid's cache through ConfigCpe.clearCompletedCache and then
 * sends a type 6 message to the CPE. Any Throwable is caught and logged, so it never escapes
 * run().
 */
package org.lordazo.communication.packet;

import java.util.Date;
import java.util.Set;

import org.lordazo.communication.UdpClientUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 定时任务，断开180s内没有CPE回应的TCP配置通道
 */
public class ConfigureCheckTask implements Runnable {
    private final Logger LOG = LoggerFactory.getLogger(getClass());

    @Override
    public void run() {
        Date currentTime = new Date();
        long timeDifference = 0;
        try {
            Set<String> keys = ConfigCpe.uuidTimestampMap.keySet();
            for (String key : keys) {
                Date configureTime = ConfigCpe.uuidTimestampMap.get(key);
                timeDifference = (currentTime.getTime() - configureTime.getTime()) / 1000;
                // After truncation to whole seconds, this fires only once at least 181 s have
                // passed.
                if (timeDifference > 180) {
                    LOG.info("180s no echo from CPE, disconnect TCP channel: " + key);
                    ConfigCpe.clearCompletedCache(key);
                    UdpClientUtil.sendType6ToCpe(key);
                }
            }
        } catch (Throwable t) {
            LOG.warn("Exception in ConfigureCheckTask");
            t.printStackTrace();
        }
    }
}
