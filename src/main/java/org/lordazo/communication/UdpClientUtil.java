/*
 * Sends UDP control messages to CPEs and drives the handshake that makes a CPE connect back over
 * TCP. Each datagram is passed through CommonUtil.messageAfterDESAndMD5 and written on one shared
 * client channel. sendType5ToCpe picks its action from the uuid's tcpIsOnMap state: it starts a
 * handshake (send type 5, cache the command in the DB, start a timer thread), only caches the
 * command, or writes directly to the open TCP connection. The timer resends type 5 and marks a
 * timeout, while TcpServerHandler ends the wait by setting state 2 after a successful auth.
 */
package org.lordazo.communication;

import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.socket.DatagramPacket;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

import org.lordazo.Application;
import org.lordazo.communication.packet.ConfigCpe;
import org.lordazo.communication.packet.Message;
import org.lordazo.communication.packet.Type5Body;
import org.lordazo.communication.packet.Type6Body;
import org.lordazo.service.DbService;
import org.lordazo.util.CommonUtil;
import org.lordazo.util.SpringUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UdpClientUtil {
    private final static Logger LOG = LoggerFactory.getLogger(UdpClientUtil.class);
    /**
     * Read once when the class initialises, so Application.UdpClientChannel must already be set by
     * then; every send in this class shares it.
     */
    private final static Channel udpClientChannel = Application.UdpClientChannel;


    //Send the Message which should be the byte array of the Class Message
    public static boolean sendUdpMessage(byte[] bytes, String ip, int port){
        LOG.info("sending UDP message to "+ ip + ":" + port);

        // A null ip or negative port returns false without sending. True means only that the write
        // was handed to Netty, since writeAndFlush completes asynchronously.
        if (ip == null || port < 0) {
            return false;
        }
        LOG.info("original bytes:{}",CommonUtil.bytesToHexString(bytes));
        LOG.info("MD5 and DES:"+CommonUtil.bytesToHexString(CommonUtil.messageAfterDESAndMD5(bytes)));
        InetSocketAddress inetSocketAddress = new InetSocketAddress(ip,port);
        DatagramPacket packet = new DatagramPacket(Unpooled.copiedBuffer(CommonUtil.messageAfterDESAndMD5(bytes)), inetSocketAddress);
        udpClientChannel.writeAndFlush(packet);
        return true;


    }

    public static boolean cpeIsBusy(String uuid){
        return true;
    }

    public static boolean sendType5ToCpe(String uuid,String command) throws Exception{
        DbService db = SpringUtil.getBean(DbService.class);

        // While a handshake is pending (state 1), the method waits one second so that an auth in
        // progress can move the state to 2 before the branch below is chosen.
        if (ConfigCpe.tcpIsOnMap.get(uuid) == Integer.valueOf(1)){
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                LOG.warn(e.getMessage());
            }
        }
        LOG.info("==================================\r\n"+"command in type5, to "+uuid+"\r\n"+command+"\r\n==================================");

        StringBuffer sbcommand = new StringBuffer(command);


        // State null or 3 starts a fresh handshake. The state is set to 1 before anything is sent,
        // so a later call that sees 1 only caches its command.
        if(ConfigCpe.tcpIsOnMap.get(uuid) == null || ConfigCpe.tcpIsOnMap.get(uuid) == 3){
            ConfigCpe.tcpIsOnMap.put(uuid,1);
            LOG.info("Start sending type5 to "+uuid+", cache the command");
            Type5Body type5Body = new Type5Body.Builder()
                    .setIpType(Conf.IP_TYPE_IPV4)
                    .setIpLen(4)
                    .setIp(Conf.MY_IP)
                    .setPortType(Conf.PORT_TYPE_TCP)
                    .setPortLen(2)
                    .setPort(Conf.TCP_PORT)
                    .build();
            // The header adds 40 bytes to dataLength and 28 to length beyond the body; e.g. a
            // 10-byte body gives dataLength 50, length 38, and getByteArray(50).
            Message messageSend = new Message.Builder()
                    .setSequenceNumber(0)
                    .setShardNumber(0)
                    .setTotalshards(0)
                    .setControl(0)
                    .setReserved(0)
                    .setDataLength(40 + type5Body.getLength())
                    .setVersion(1)
                    .setType(5)
                    .setUuid(uuid)
                    .setLength(28+type5Body.getLength())
                    .setAuthType(0)
                    .setKeyId(0)
                    .setAuthLength(0)
                    .setSaltNumber(0)
                    .setBody(type5Body)
                    .build();

            // Type 5 goes to the UDP ip and port stored in the DB for this uuid.
            String ip= db.getUdpState(uuid).getIp();
            int port = db.getUdpState(uuid).getPort();

            // The command is cached before type 5 is sent, so it is already stored when
            // TcpServerHandler reads the cache after the CPE authenticates.
            db.appendTcpStateCachedCommand(uuid,sbcommand);
            LOG.info("my ip:"+Conf.MY_IP);
            LOG.info("Type5Body:"+type5Body.toString());
            LOG.info("type5:"+CommonUtil.bytesToHexString(type5Body.getByteArray()));
            sendUdpMessage(messageSend.getByteArray(40+type5Body.getLength()),ip,port);
            startTcpTimer(uuid);

        } else if(ConfigCpe.tcpIsOnMap.get(uuid)==1){
            LOG.info("Type5 sended, but has not received tcp type1, cache the command");

            db.appendTcpStateCachedCommand(uuid,sbcommand);
        }else if(ConfigCpe.tcpIsOnMap.get(uuid)==2){
            String remoteaddr = ConfigCpe.uuidCtxMap.get(uuid).channel().remoteAddress().toString();
            LOG.info("********************************\r\n" +"Tcp channel is already open, directly sending TCP command to :"+uuid+" "+remoteaddr+"\r\n"+command +"\r\n********************************");

            ConfigCpe.sendTcpCommand(uuid,command);
            db.deleteTcpState(uuid);

        }

        return true;
    }

    /**
     * Starts a new thread on each call that checks tcpIsOnMap once a second, up to 30 times. It
     * resends type 5 on checks 10 and 20, roughly 10 s and 20 s in. If state 2 has not appeared by
     * the end, it sets state 3 so the next sendType5ToCpe starts over.
     */
    public static void startTcpTimer(String uuid) throws Exception{

        long timeInterval = 1000;
        // 线程体
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                int trytime = 0;
                while ((ConfigCpe.tcpIsOnMap.get(uuid) != 2) && (trytime < 30)){
                    if (trytime == 20){
                        LOG.info("sending type5 for the third time to "+uuid);
                        sendtype5(uuid);
                    }
                    else if(trytime == 10){
                        LOG.info("sending type5 for the second time to "+uuid);
                        sendtype5(uuid);
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    trytime++;
                }
                if (ConfigCpe.tcpIsOnMap.get(uuid) != 2){
                    LOG.warn("received tcp type1 or sending type5 timeout to "+uuid);
                    ConfigCpe.tcpIsOnMap.put(uuid, 3);
                }


            }
        };
        Thread thread = new Thread(runnable);
        thread.start();
    }

    /**
     * Builds the same type 5 as sendType5ToCpe and sends it to the DB address. It does not change
     * tcpIsOnMap or the command cache, so it is used only for resends.
     */
    public static void sendtype5(String uuid){
        Type5Body type5Body = new Type5Body.Builder()
                .setIpType(Conf.IP_TYPE_IPV4)
                .setIpLen(4)
                .setIp(Conf.MY_IP)
                .setPortType(Conf.PORT_TYPE_TCP)
                .setPortLen(2)
                .setPort(Conf.TCP_PORT)
                .build();
        Message messageSend = new Message.Builder()
                .setSequenceNumber(0)
                .setShardNumber(0)
                .setTotalshards(0)
                .setControl(0)
                .setReserved(0)
                .setDataLength(40 + type5Body.getLength())
                .setVersion(1)
                .setType(5)
                .setUuid(uuid)
                .setLength(28+type5Body.getLength())
                .setAuthType(0)
                .setKeyId(0)
                .setAuthLength(0)
                .setSaltNumber(0)
                .setBody(type5Body)
                .build();

        DbService db = SpringUtil.getBean(DbService.class);
        String ip= db.getUdpState(uuid).getIp();
        int port = db.getUdpState(uuid).getPort();

        sendUdpMessage(messageSend.getByteArray(40+type5Body.getLength()),ip,port);
    }

    private static String getIp(){
        String ip = "";
        try {
            for (Enumeration< ? > e1 = NetworkInterface.getNetworkInterfaces(); e1.hasMoreElements();) {
                NetworkInterface ni = (NetworkInterface) e1.nextElement();
                if (!ni.getName().equals("p1p1")) {
                    continue;
                } else {
                    for (Enumeration< ? > e2 = ni.getInetAddresses(); e2.hasMoreElements();) {
                        InetAddress ia = (InetAddress) e2.nextElement();
                        if (ia instanceof Inet6Address){
                            continue;
                        }
                        ip = ia.getHostAddress();
                    }
                    break;
                }
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return ip;
    }

    /**
     * Sends type 6 with TYPE6_CLOSE_FLAG to the UDP address in the DB and leaves tcpIsOnMap
     * unchanged. Its result is that of sendUdpMessage, so it is false only for a null ip or a
     * negative port.
     */
    public static boolean sendType6ToCpe(String uuid){
        DbService db = SpringUtil.getBean(DbService.class);
        String ip= db.getUdpState(uuid).getIp();
        int port = db.getUdpState(uuid).getPort();
        LOG.info("send type6 to cpe with udp cpe ip:" + ip + " port:" + port);
        Type6Body type6Body = new Type6Body(Conf.TYPE6_CLOSE_FLAG);
        Message messageSend = new Message.Builder()
                .setSequenceNumber(0)
                .setShardNumber(0)
                .setTotalshards(0)
                .setControl(0)
                .setReserved(0)
                .setDataLength(40 + type6Body.getLength())
                .setVersion(1)
                .setType(6)
                .setUuid(uuid)
                .setLength(28+type6Body.getLength())
                .setAuthType(0)
                .setKeyId(0)
                .setAuthLength(0)
                .setSaltNumber(0)
                .setBody(type6Body)
                .build();
        return sendUdpMessage(messageSend.getByteArray(40+type6Body.getLength()),ip,port);
    }
}
