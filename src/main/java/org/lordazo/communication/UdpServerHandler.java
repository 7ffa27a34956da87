/*
 * Receives UDP datagrams, checks that the first 16 bytes equal the MD5 of the rest, DES-CBC
 * decrypts the rest into a Message and acts on types 1 and 3. Type 1 is accepted only for a CPE
 * that DbService knows, and is handed to a PacketHandler on the shared pool. Type 3 either
 * refreshes the stored UDP state of a CPE in an accepted state, or marks it down and replies with
 * a type 2 reauth message. The first type 3 seen in CPE_READY starts a pool task that sends CLI
 * requests, polls the database until gateway and interface data appear, and then marks the CPE up.
 */
package org.lordazo.communication;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.socket.DatagramPacket;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.lordazo.communication.packet.ConfigCpe;
import org.lordazo.communication.packet.Message;
import org.lordazo.communication.packet.PacketHandler;
import org.lordazo.communication.packet.Type2Body;
import org.lordazo.service.CpeStateManager;
import org.lordazo.service.DbService;
import org.lordazo.util.CommonUtil;
import org.lordazo.util.DESUtils;
import org.lordazo.util.Md5Utils;
import org.lordazo.util.SpringUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UdpServerHandler extends SimpleChannelInboundHandler<DatagramPacket> {

    private static final Logger LOG = LoggerFactory.getLogger(UdpServerHandler.class);
    /**
     * The pool is static, so all handler instances share it. It runs PacketHandler jobs, the
     * discovery tasks (each holding a thread while it polls) and the UpdateDbHandler that each
     * discovery task submits when it finishes.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(Conf.EXECUTOR_THREAD_POOL_SIZE);

    /**
     * 消息接收处理
     * @param channelHandlerContext
     * @param datagramPacket
     * @throws Exception
     */
    @Override
    protected void channelRead0(ChannelHandlerContext channelHandlerContext, DatagramPacket datagramPacket) throws Exception {
        DbService db = SpringUtil.getBean(DbService.class);
        ByteBuf content = datagramPacket.content();
        InetSocketAddress sender = datagramPacket.sender();
        // The bytes are copied out because SimpleChannelInboundHandler releases the datagram once
        // channelRead0 returns, while the Message built from them is later used on pool threads.
        byte[] bytes = new byte[content.readableBytes()];
        content.readBytes(bytes);
        LOG.info("reciving packet:{} from sender:{}", CommonUtil.bytesToHexString(bytes), sender.toString());
        // A datagram of 16 bytes or fewer has no payload after the digest, so it is dropped. A
        // 48-byte datagram, for example, splits into a 16-byte digest and 32 bytes of ciphertext.
        if(bytes.length <= 16) {
            LOG.info("数据包长度有问题");
            return;
        }
        byte[] revHeader = Arrays.copyOfRange(bytes, 0, 16);
        byte[] revContent = Arrays.copyOfRange(bytes, 16, bytes.length);
        // The digest covers the encrypted payload, so integrity is checked before any decryption.
        if(!Arrays.equals(revHeader, Md5Utils.getMD5(revContent))) {
            LOG.info("md5:" + CommonUtil.bytesToHexString(revHeader));
            LOG.info("des content:" + CommonUtil.bytesToHexString(revContent));
            LOG.info("UDP message MD5 fail");
            return;
        } else {
            LOG.info("UDP message md5 successful");
        }
        Message message = new Message(DESUtils.desCbcDecrypt(revContent));
        String uuid = message.getUuid();
        LOG.debug("reciving packet:{} from sender:{}", message.toString(), sender.toString());
        switch (message.getType()) {
            case 1:
                // 9.1	SERVER receive Type 1 Cfg Requirement and identify CPE cfg
                LOG.info("receive UDP type 1 from: " + uuid + " " + sender);
                if (db.getCpe(uuid) == null) {
                    LOG.info(uuid + " cpe not added to controller");
                    return;
                }
                // A CPE recorded as "Reset" keeps that state; any other state is set to "Down"
                // here.
                if (!db.getCpeState(uuid).equals("Reset")) {
                    db.updateCpeState(uuid, "Down");
                }
                // The cache for this uuid is cleared before the PacketHandler is queued, so the
                // clear always happens before the handler runs.
                ConfigCpe.clearCompletedCache(uuid);
                executor.submit(new PacketHandler(sender, message, channelHandlerContext));
                break;
            case 3:
                LOG.info("receive UDP type 3 from: " + uuid + " " + sender);
                if (db.getCpe(uuid) == null) {
                    LOG.info(uuid + " cpe not added to controller");
                    return;
                }
                if (db != null && db.getUdpState(uuid) != null) {
                    LOG.info("uuid: " + " state:" + uuid + "  " + db.getUdpState(uuid).getState());
                }
                // Only CPE_READY, CPE_UP and CPE_GETTING_GW_AND_INTFS count as accepted; a missing
                // row or any other state falls to the reauth branch.
                if (db.getUdpState(uuid) != null && (db.getUdpState(uuid).getState() == Conf.CPE_READY || db.getUdpState(uuid).getState() == Conf.CPE_UP
                        || db.getUdpState(uuid).getState() == Conf.CPE_GETTING_GW_AND_INTFS)) {
                    //9.3 SERVER receive 1st or other Type 3(equal handshake from CPE side) = no need reauth keep alive case
                    // State 3: the gateway and interfaces of the first type 3 are still being read.
                    String ip = sender.getHostString();
                    int port = sender.getPort();
                    // The stored addresses are read before any update, so the CPE_UP branch can
                    // write them back unchanged and the discovery task can reuse the second pair.
                    String originIp = db.getUdpState(uuid).getOriginIp();
                    String uplink_nexthop = db.getUdpState(uuid).getNexthopIp();
                    String originIp2 = db.getUdpState(uuid).getOriginIp2();
                    String uplink_nexthop2 = db.getUdpState(uuid).getNexthopIp2();
                    // Port, IP and timestamp are refreshed in all three accepted states; in
                    // CPE_GETTING_GW_AND_INTFS nothing else changes.
                    db.updateUdpStatePort(uuid, port);
                    db.updateUdpStateIp(uuid, ip);
                    db.updateUdpStateTimestamp(uuid);
                    // The state moves to CPE_GETTING_GW_AND_INTFS before the task is submitted, so
                    // type 3 packets arriving during the wait start no second discovery.
                    if (db.getUdpState(uuid).getState() == Conf.CPE_READY) {
                        LOG.info("CPE received first type3, origin ip is " + originIp + ", uuid is " + uuid);
                        db.updateUdpStateState(uuid, Conf.CPE_GETTING_GW_AND_INTFS);
                        // Waiting for the answers takes up to 80 s, off the UDP event loop.
                        executor.submit(() -> {
                            // On timeout, either wait sets the state back to CPE_READY and throws.
                            // This ends the task before CPE_UP is written, so the next type 3
                            // starts discovery again.
                            getGatewayByCliAndWait(uuid);
                            getInterfaceByCliAndWait(uuid);
                            String originIp1 = db.getUdpState(uuid).getOriginIp();
                            String nexthop1 = db.getUdpState(uuid).getNexthopIp();
                            // For devices other than type 3, the second address pair is not
                            // rediscovered, so the values read before the wait are kept.
                            String originIp2Read = originIp2;
                            String nexthop2Read = uplink_nexthop2;
                            int devtype = db.getCpe(uuid).getDevType();
                            // Device type 3 is the case where the waits fill a second address
                            // pair, so that pair is re-read after them.
                            if (devtype == 3) {
                                originIp2Read = db.getUdpState(uuid).getOriginIp2();
                                nexthop2Read = db.getUdpState(uuid).getNexthopIp2();
                            }
                            db.updateUdpState(uuid, Conf.CPE_UP, ip, port, originIp1, nexthop1, originIp2Read, nexthop2Read);
                            // The CpeStateManager update runs as a separate pool task, after the
                            // row is already CPE_UP.
                            executor.submit(new UpdateDbHandler(SpringUtil.getBean(CpeStateManager.class),
                                        message.getUuid(), originIp1, nexthop1, originIp2Read, nexthop2Read));
                            // Returning a value makes the lambda a Callable, which lets the
                            // checked exceptions of the wait methods propagate out of it.
                            return null;
                        });
                    } else if (db.getUdpState(uuid).getState() == Conf.CPE_UP) {
                        db.updateUdpState(uuid, Conf.CPE_UP, ip, port, originIp, uplink_nexthop, originIp2, uplink_nexthop2);
                    }
                    //9.5 SERVER receive Type3 Reauth Requirement
                } else {
                    LOG.info(uuid + " uuid udpstate " + db.getUdpState(uuid));
                    if (!db.getCpeState(uuid).equals("Reset")) {
                        db.updateCpeState(uuid, "Down");
                    }
                    // The row is set to CPE_DOWN with the sender's address, and all four
                    // discovered addresses are cleared.
                    db.updateUdpState(message.getUuid(), Conf.CPE_DOWN, sender.getHostString(), sender.getPort(), null, null, null, null);
                    // The reply copies the request's header fields and uuid, and carries a
                    // Type2Body holding Conf.AUTH_RESEND.
                    Message messageSend = new Message.Builder()
                            .setSequenceNumber(message.getSequenceNumber())
                            .setShardNumber(message.getShardNumber())
                            .setTotalshards(message.getTotalshards())
                            .setControl(message.getControl())
                            .setReserved(message.getReserved())
                            .setDataLength(42)
                            .setVersion(message.getVersion())
                            .setType(2)
                            .setUuid(message.getUuid())
                            .setLength(30)
                            .setAuthType(message.getAuthType())
                            .setKeyId(message.getKeyId())
                            .setAuthLength(message.getAuthLength())
                            .setSaltNumber(message.getSaltNumber())
                            .setBody(new Type2Body(Conf.AUTH_RESEND, 0))
                            .build();
                    byte[] sendBuffer = messageSend.getByteArray(30);
                    LOG.info("CPE: " + message.getUuid() + " needs reauth. sending reauth type2 to cpe");
                    LOG.info("MD5 and DES:" + CommonUtil.bytesToHexString(CommonUtil.messageAfterDESAndMD5(sendBuffer)));
                    DatagramPacket packet= new DatagramPacket(Unpooled.copiedBuffer(CommonUtil.messageAfterDESAndMD5(sendBuffer)), sender);
                    channelHandlerContext.writeAndFlush(packet);
                }
                break;
        }
    }

    /**
     * Sends one type 5 CLI command, then polls the stored UDP state once a second, 40 times, for
     * the next-hop fields. Device type 3 needs both fields; other types need only the first. The
     * method returns as soon as the fields are non-null, so it only sees values that other code
     * writes to the database, up to about 40 s later.
     */
    public void getGatewayByCliAndWait(String uuid) throws Exception {
        DbService db = SpringUtil.getBean(DbService.class);
        int devType = db.getCpe(uuid).getDevType();
        if (devType == 3) {
            String command = "show ip route 0.0.0.0/0\r\n" + "show ip route 10.0.0.0/8\r\n";
            UdpClientUtil.sendType5ToCpe(uuid, command);
            for (int i=0; i<40; i++) {
                Thread.sleep(1000);
                if (db.getUdpState(uuid).getNexthopIp() != null && db.getUdpState(uuid).getNexthopIp2() != null) {
                    return;
                }
            }
            LOG.warn("cant get gateways in 40s. " + uuid);
            // The state goes back to CPE_READY before the throw, which lets a later type 3 restart
            // discovery.
            db.updateUdpStateState(uuid, Conf.CPE_READY);
            throw new Exception("cant get gateways in 40s. " + uuid);
        } else {
            String command = "show ip route 0.0.0.0/0\r\n";
            UdpClientUtil.sendType5ToCpe(uuid, command);
            for (int i=0; i<40; i++) {
                Thread.sleep(1000);
                if (db.getUdpState(uuid).getNexthopIp() != null) {
                    return;
                }
            }
            LOG.warn("cant get gateway in 40s. " + uuid);
            db.updateUdpStateState(uuid, Conf.CPE_READY);
            throw new Exception("cant get gateway in 40s. " + uuid);
        }
    }

    /**
     * Requests the interface list, then waits up to 40 one-second polls until the CPE's interface
     * list is non-empty and the first origin IP is set. Device type 3 also needs the second origin
     * IP. On timeout it resets the state to CPE_READY and throws.
     */
    public void getInterfaceByCliAndWait(String uuid) throws Exception {
        DbService db = SpringUtil.getBean(DbService.class);
        int devType = db.getCpe(uuid).getDevType();
        String command = "show ip interface brief\r\n";
        UdpClientUtil.sendType5ToCpe(uuid, command);
        for (int i=0; i<40; i++) {
            Thread.sleep(1000);
            if (!db.getCpe(uuid).getInterfaces().isEmpty() && db.getUdpState(uuid).getOriginIp() != null) {
                if (devType == 3) {
                    if (db.getUdpState(uuid).getOriginIp() != null && db.getUdpState(uuid).getOriginIp2() != null) {
                        return;
                    }
                } else {
                    return;
                }
            }
        }
        LOG.error("cant get interfaces in 40s. " + uuid);
        db.updateUdpStateState(uuid, Conf.CPE_READY);
        throw new Exception("cant get interfaces in 40s. " + uuid);
    }
}
