/*
 * Tracks each CPE's configuration session in shared static maps keyed by uuid: the UDP address it
 * reports from, its Netty TCP context, and counters and states for pushed CLI. sendTcpCommand
 * writes a command line by line over the stored context, and refreshConfigResult counts each
 * reply. A reply containing "^" tears the session down, closes the connection and records
 * STATE_ERROR. A caller that has sent a command then blocks in handleMessage, which polls that
 * state through getCliResult for about 15 seconds and turns error, timeout or no answer into a
 * RestControllerException.
 */
package org.lordazo.communication.packet;

import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandlerContext;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.lordazo.communication.Conf;
import org.lordazo.communication.UdpClientUtil;
import org.lordazo.util.CommonUtil;
import org.lordazo.util.RestControllerException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * CPE配置管理类
 */
public class ConfigCpe {

    private static final Logger LOG = LoggerFactory.getLogger(ConfigCpe.class);
    public static ConcurrentHashMap<String, String> ipportUuidMap = new ConcurrentHashMap<String, String>();
    /**
     * Each value is the three-element list built by addConfigResult: replies counted so far, the
     * creation time cut to whole seconds, and the expected reply count.
     */
    public static ConcurrentHashMap<String, List> configCpeResultMap = new ConcurrentHashMap<>();
    /**
     * Holds one Conf state per uuid. getCliResult waits until the value is not STATE_SENDED and
     * then removes it, so each result is read only once.
     */
    public static ConcurrentHashMap<String, Integer> configCpeResultToControllerMap = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<String, Integer> tcpIsOnMap = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<String, ChannelHandlerContext> uuidCtxMap = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<String, Date> uuidTimestampMap = new ConcurrentHashMap<>();

    private ConfigCpe() {
    }

    /**
     * udp ip:port 与 uuid 映射map
     *
     * @param ip
     * @param port
     * @param uuid
     */
    public static void addipportUuidMap(String ip, int port, String uuid) {
        LOG.info("addipportUuidMap ip:" + ip + " port:" + port + " uuid:" + uuid);
        ipportUuidMap.put(ip + ":" + port, uuid);
    }

    public static String getUuidWithIpport(String ip, int port) {
        String uuid = null;
        String key = (ip + ":" + port);
        if (ipportUuidMap.containsKey(key)) {
            uuid = ipportUuidMap.get(key);
        }
        return uuid;
    }

    /**
     * TCP下发命令后接收配置结果计数器
     *
     * @param uuid
     */
    public static void addConfigResult(String uuid, final int count) {
        configCpeResultMap.put(uuid, new ArrayList() {
            {
                add(0);
                add(getCurrentTime());
                add(count);
            }
        });
    }

    /**
     * TCP接收命令数加1
     *
     * @param uuid
     */
    public static void refreshConfigResult(String uuid, String result) {
        List list = configCpeResultMap.get(uuid);
        if (list != null && !list.isEmpty()) {
            int count = (int) list.get(0);
            // A reply containing "^" is taken as a CLI error: the session is torn down,
            // sendType6ToCpe is called for the uuid, and STATE_ERROR is stored for the waiting
            // getCliResult. Other replies only add one to the count at index 0. A uuid without an
            // entry is ignored.
            if (result.contains("^")) {
                LOG.warn("uuid:" + uuid+" configure error");
                clearCompletedCache(uuid);
                UdpClientUtil.sendType6ToCpe(uuid);
                configCpeResultToControllerMap.put(uuid, Conf.STATE_ERROR);
            } else {
                list.set(0,count + 1);
            }
        }
    }

    /**
     * 完成配置后清理缓存
     *
     * @param uuid
     */
    public static void clearCompletedCache(String uuid) {
        // Leaves configCpeResultMap and configCpeResultToControllerMap alone, so the error state
        // that refreshConfigResult stores right after this call is still there for getCliResult.
        tcpIsOnMap.remove(uuid);
        uuidTimestampMap.remove(uuid);
        removeIpportUuid(uuid);
        ChannelHandlerContext ctx = uuidCtxMap.get(uuid);
        if (ctx != null) {
            // Once the entry is gone, sendTcpCommand for this uuid returns 0 instead of writing to
            // the closed channel.
            uuidCtxMap.remove(uuid);
            ctx.close();
        }
    }

    public static String getIpportbyUuid(String uuid) {
        Set<String> keys = ipportUuidMap.keySet();
        if (keys == null) {
            return null;
        }
        for (String key : keys) {
            if (uuid.equals(ipportUuidMap.get(key))) {
                return key;
            }
        }
        return null;
    }

    public static void removeIpportUuid(String uuid) {
        Set<String> keys = ipportUuidMap.keySet();
        if (keys == null) {
            return;
        }
        // The break means only the first matching key is removed; other keys for the same uuid
        // stay.
        for (String key : keys) {
            if ((ipportUuidMap.get(key) != null) && ipportUuidMap.get(key).equals(uuid)) {
                ipportUuidMap.remove(key);
                break;
            }
        }
    }

    private static Date getCurrentTime() {
        SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date updateTime = null;
        try {
            // Formatting and then parsing drops the milliseconds, so 12:00:05.873 becomes
            // 12:00:05.000. If parsing fails, the stack trace is printed and null is returned.
            updateTime = dfs.parse(dfs.format(new Date()));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return updateTime;
    }

    /**
     * 根据uuid轮询获取CLI是否配置处理结果，最大15s
     * @param uuid
     * @return
     */
    public static int getCliResult(String uuid) {
        int trytime = 0;
        // 150 polls with 100 ms sleeps make up the 15 s limit. A state that appears after 3.2 s is
        // returned on about the 33rd poll. After the last poll the method returns -1.
        while(trytime < 150) {
            try {
                boolean uuidExist = ConfigCpe.configCpeResultToControllerMap.containsKey(uuid);
                if(uuidExist && ConfigCpe.configCpeResultToControllerMap.get(uuid) != Conf.STATE_SENDED) {
                    return ConfigCpe.configCpeResultToControllerMap.remove(uuid);
                } else {
                    trytime++;
                    Thread.sleep(100);
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * 处理CPE上报的CLI错误情况
     * @param uuid
     * @param command
     * @throws Exception
     */
    public static void handleMessage(String uuid, String command) throws Exception {
        // Any result other than STATE_ERROR, STATE_TIMEOUT and -1 returns normally and counts as
        // success.
        int res = ConfigCpe.getCliResult(uuid);
        if (res == Conf.STATE_ERROR) {
            throw new RestControllerException("CLI ERROR:" + command);
        }
        if (res == Conf.STATE_TIMEOUT) {
            throw new RestControllerException("CLI TIMEOUT:" + command);
        }
        if (res == -1) {
            throw new RestControllerException("getCliResult TIMEOUT:" + command);
        }
    }

    /**
     * tcp命令需要间隔发送
     */
    public static void sleep50ms() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            LOG.warn(e.getMessage());
        }
    }

    /**
     * 发送tcp命令
     * @param command
     * @return
     */
    public static int sendTcpCommand(String uuid, String command) {
        // Returns 0 when the uuid has no TCP context or when a line fails to write, and 1 once all
        // lines are written.
        ChannelHandlerContext ctx = uuidCtxMap.get(uuid);
        if (ctx == null) {
            return 0;
        }
        LOG.info("send tcp to ip:" + ctx.channel().remoteAddress().toString());
        // 根据cli命令的换行符\r\n逐行发送
        String[] lines = command.split("\r\n");
        for (String line : lines) {
            LOG.info("send TCP bytes MD5 and DES:" +
                    CommonUtil.bytesToHexString(CommonUtil.messageAfterDESAndMD5((line + "\r\n").getBytes())));
            // Each line is encoded with messageAfterDESAndMD5 and awaited before the next one is
            // sent, which keeps the lines in order. The hex that is logged comes from a separate
            // encoding of the same line.
            ChannelFuture channelFuture = ctx.writeAndFlush(Unpooled.copiedBuffer(CommonUtil.messageAfterDESAndMD5((line + "\r\n").getBytes())));
            try {
                channelFuture.await();
                if (!channelFuture.isSuccess()) {
                    channelFuture.cause().printStackTrace();
                    return 0;
                }
            } catch (Exception e) {
                // An exception from await is swallowed, and the loop goes on to the next line.
                e.getMessage();
            }
            sleep50ms();
        }
        return 1;
    }
}
