/*
 * Handles the TCP side of the CPE handshake and the CLI output that follows, as a Netty inbound
 * handler. Every frame must carry a 16-byte MD5 of its DES-CBC ciphertext. After decryption, a
 * payload beginning with 'auth' is checked through RADIUS; on success the connection is registered
 * in ConfigCpe's shared static maps (state 2, context, timestamp, ip:port to uuid) and the
 * commands cached in the DB are flushed to it. Any other payload is tied to its uuid through the
 * ip:port map and parsed as a keepalive or as CLI lines that update gateways, interfaces and WAN
 * addresses in the DB. UdpClientUtil shares the tcpIsOnMap states, setting 1 when it sends type 5
 * and 3 when the wait times out.
 */
package org.lordazo.communication;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import java.util.Arrays;

import org.lordazo.communication.packet.ConfigCpe;
import org.lordazo.communication.packet.TcpAuthMessage;
import org.lordazo.communication.request.JradiusRequestHandler;
import org.lordazo.service.DbService;
import org.lordazo.util.CommonUtil;
import org.lordazo.util.DESUtils;
import org.lordazo.util.Md5Utils;
import org.lordazo.util.SpringUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

//Handles TCP messages from CPEs: auth messages, keepalives and cli results.
public class TcpServerHandler extends SimpleChannelInboundHandler<Object> {

    private final Logger LOG = LoggerFactory.getLogger(getClass());

    //When create a new connection
    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        super.channelActive(ctx);
        // Expects the address text as '/ip:port'; substring(1) drops the slash and split(':')
        // yields the ip and the port, e.g. '/a.b.c.d:40000' gives 'a.b.c.d' and '40000'.
        String remoteaddress = ctx.channel().remoteAddress().toString();
        String[] addressArr = remoteaddress.substring(1).split(":");
        String ip = addressArr[0];
        String port = addressArr[1];
        String uuid = ConfigCpe.getUuidWithIpport(ip, Integer.parseInt(port));
        // If a new connection arrives from an ip:port still mapped to a uuid, that uuid's old
        // context, TCP state and timestamp are dropped, so the CPE must send a fresh auth before
        // commands reach it again.
        if (uuid != null) {
            ConfigCpe.removeIpportUuid(uuid);
            if (ConfigCpe.uuidCtxMap != null) {
                ConfigCpe.uuidCtxMap.remove(uuid);
            }
            if (ConfigCpe.tcpIsOnMap != null) {
                ConfigCpe.tcpIsOnMap.remove(uuid);
            }
            if (ConfigCpe.uuidTimestampMap != null) {
                ConfigCpe.uuidTimestampMap.remove(uuid);
            }
        }
        LOG.info("TCP channel active: " + uuid + " " + remoteaddress);
    }

    /**
     * Only logs; it neither closes the channel nor clears the uuid's maps, and the cleanup is left
     * to channelInactive.
     */
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        String remoteaddress = ctx.channel().remoteAddress().toString();
        String[] addressArr = remoteaddress.substring(1).split(":");
        String ip = addressArr[0];
        String port = addressArr[1];
        String uuid = ConfigCpe.getUuidWithIpport(ip, Integer.parseInt(port));
        if (uuid == null) {
            LOG.warn("TCP exceptionCaught for unknown cpe , ip:port " + remoteaddress);
        } else {
            LOG.warn("TCP exceptionCaught: " + uuid + ", " + cause.getMessage());
        }
    }

    /**
     * Does the same per-uuid cleanup as channelActive, keyed by the departing ip:port, and then
     * closes the context.
     */
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        String remoteaddress = ctx.channel().remoteAddress().toString();
        String[] addressArr = remoteaddress.substring(1).split(":");
        String ip = addressArr[0];
        String port = addressArr[1];
        String uuid = ConfigCpe.getUuidWithIpport(ip, Integer.parseInt(port));
        if (uuid != null) {
            ConfigCpe.removeIpportUuid(uuid);
            if (ConfigCpe.uuidCtxMap != null) {
                ConfigCpe.uuidCtxMap.remove(uuid);
            }
            if (ConfigCpe.tcpIsOnMap != null) {
                ConfigCpe.tcpIsOnMap.remove(uuid);
            }
            if (ConfigCpe.uuidTimestampMap != null) {
                ConfigCpe.uuidTimestampMap.remove(uuid);
            }
        }
        LOG.info("TCP channel inactive: " + uuid + " " + remoteaddress);
        ctx.close();
    }

    @Override
    protected void channelRead0(ChannelHandlerContext channelHandlerContext, Object msg) throws Exception {
        DbService db = SpringUtil.getBean(DbService.class);

        String remoteaddress = channelHandlerContext.channel().remoteAddress().toString();
        String[] addressArr = remoteaddress.substring(1).split(":");
        String ip = addressArr[0];
        String port = addressArr[1];

        // SimpleChannelInboundHandler releases msg after this method returns, so the bytes are
        // copied out into an array first.
        ByteBuf byteBuf = (ByteBuf) msg;
        byte[] bytes = new byte[byteBuf.readableBytes()];
        byteBuf.readBytes(bytes);

        LOG.info("receive tcp message:" + CommonUtil.bytesToHexString(bytes));

        // A frame of 16 bytes or less cannot hold the MD5 header plus any content, so it is
        // dropped.
        if (bytes.length <= 16){
            LOG.info("TCP数据包长度有问题");
            return;
        }
        // Bytes 0..15 are the MD5 of bytes 16..end, which are the DES-CBC ciphertext; e.g. a
        // 40-byte frame splits into a 16-byte digest and 24 bytes of ciphertext.
        byte[] revHeader = Arrays.copyOfRange(bytes, 0, 16);
        byte[] revContent = Arrays.copyOfRange(bytes, 16, bytes.length);

        // On a mismatch the frame is dropped without any reply to the CPE.
        if (!Arrays.equals(revHeader, Md5Utils.getMD5(revContent))) {
            LOG.info("md5:" + CommonUtil.bytesToHexString(revHeader));
            LOG.info("des content:" + CommonUtil.bytesToHexString(revContent));
            LOG.info("TCP message MD5 fail");
            return;
        } else {
            LOG.info("md5:" + CommonUtil.bytesToHexString(revHeader));
            LOG.info("des content:" + CommonUtil.bytesToHexString(revContent));
            LOG.info("TCP message md5 successful");
        }

        byte[] revContentDecrypt = DESUtils.desCbcDecrypt(revContent);
        // Auth payloads are masked in the log because they carry the CPE password.
        LOG.info("content decrypt:" + (messageType(revContentDecrypt) == 1
                ? "<auth message>" : CommonUtil.bytesToHexString(revContentDecrypt)));
        //judge receive message type
        int messageType = messageType(revContentDecrypt);
        if (messageType == 1) {
            TcpAuthMessage tcpAuthMessage = new TcpAuthMessage(revContentDecrypt);
            String uuid = tcpAuthMessage.getUuid();
            // An auth is accepted only when the state is null (no session) or 1 (type 5 sent, auth
            // awaited). State 2 (already authenticated) and state 3 (wait timed out) close the
            // connection instead.
            if (ConfigCpe.tcpIsOnMap.get(uuid) != null && ConfigCpe.tcpIsOnMap.get(uuid) != 1) {
                LOG.info("Received tcp type1 when tcpisOn == 2 or 3, ignore it, close connection :" + uuid);
                channelHandlerContext.close();
                return;
            }
            LOG.info("Received tcp type1 from " + uuid + " " + remoteaddress);
            // If RADIUS rejects the credentials, nothing is recorded and the connection stays open
            // without a reply.
            boolean authResult = JradiusRequestHandler.authRequest(tcpAuthMessage.getUuid(), tcpAuthMessage.getPassword());
            if (authResult) {
                //Auth successful
                ConfigCpe.tcpIsOnMap.put(uuid, 2);
                ConfigCpe.uuidCtxMap.put(uuid, channelHandlerContext);
                ConfigCpe.uuidTimestampMap.put(uuid,CommonUtil.getCurrentTime());
                // These are the commands that sendType5ToCpe queued while the state was 1, so a
                // TCP state row must exist here. They are sent on this channel and the row is then
                // deleted so they are not sent twice.
                String command = db.getTcpState(uuid).getCachedCommand().toString();
                // This ip:port mapping is the only way later non-auth frames on this connection
                // are tied back to the uuid.
                ConfigCpe.addipportUuidMap(ip, Integer.parseInt(port), tcpAuthMessage.getUuid());
                LOG.info("********************************\r\n" +"Received type1, sending cached tcp command to "+uuid+" "+remoteaddress+"\r\n"+command +"\r\n********************************");
                ConfigCpe.sendTcpCommand(uuid, command);
                db.deleteTcpState(uuid);
            }
        } else {
            // Non-auth frames carry no uuid, so frames from a connection that never authenticated
            // find no mapping and are dropped.
            String uuid = ConfigCpe.getUuidWithIpport(ip,Integer.parseInt(port));
            if (uuid == null){
                LOG.warn("uuid is null for ip:port " + remoteaddress);
                return;
            }
            int devType = db.getCpe(uuid).getDevType();
            // Each byte is cast to a char rather than decoded with a charset, so the text is read
            // as single-byte characters.
            char[] cresult = new char[revContentDecrypt.length];
            for (int i = 0; i < revContentDecrypt.length; i++)
                cresult[i] = (char) revContentDecrypt[i];
            String strResult = String.valueOf(cresult);
            // A keepalive is 'live' followed by the CPE id; it is only logged and does not refresh
            // uuidTimestampMap.
            if(strResult.startsWith("live")){
                String cpeid= strResult.substring(4,strResult.length());
                LOG.debug("TCP keepalive from"+cpeid);
                return;
            } else if (strResult.isEmpty()){
                return;
            }
            else {
                LOG.info("Received cli result from " + uuid + " " + remoteaddress + " : " + strResult);
            }

            int index;
            int addressindex;

            // CLI output is split on CRLF, and every line refreshes the uuid's timestamp. The
            // checks below are independent ifs, so one line may match more than one of them.
            String[] lines = strResult.split("\r\n");
            for (String line: lines){
                LOG.info("Received cli result from after split " + uuid + " " + remoteaddress + " : " + line);
                ConfigCpe.uuidTimestampMap.put(uuid,CommonUtil.getCurrentTime());

                // A line starting with '  * ' is treated as a route entry that ends with the
                // interface name. If it is the expected WAN, the gateway becomes the next-hop IP;
                // otherwise the last space-separated word is logged as the wrong interface.
                if ((devType == 32 || devType == 33) && line.startsWith("  * ")) {
                    if (line.endsWith(Conf.CPE_CN2_WAN_INTERFACE_NAME)) {
                        String gateway = resolveGateway(line);
                        LOG.info("get gateway of cpe from cli:" + uuid + ": " + gateway);
                        db.updateUdpNextHopIP(uuid, gateway);
                    }
                    else{
                        String[] parts = line.split(" ");
                        String wrongInterface = parts[parts.length-1];
                        LOG.info("Wrong wan interface "+ wrongInterface + " on cpe "+ uuid +" ,please connect "+Conf.CPE_CN2_WAN_INTERFACE_NAME);
                    }
                }
                if ((devType == 16 || devType == 17) && line.startsWith("  * ")){
                    if (line.endsWith(Conf.CPE_163_WAN_INTERFACE_NAME)){
                        String gateway = resolveGateway(line);
                        LOG.info("get gateway of cpe from cli:" + uuid + ": " + gateway);
                        db.updateUdpNextHopIP(uuid, gateway);
                    }
                    else{
                        String[] parts = line.split(" ");
                        String wrongInterface = parts[parts.length-1];
                        LOG.info("Wrong wan interface "+ wrongInterface + " on cpe "+ uuid +" ,please connect "+Conf.CPE_163_WAN_INTERFACE_NAME);
                    }
                }
                // A vCPE accepts either WAN: a CN2 route updates next hop 1 and a 163 route
                // updates next hop 2.
                if (devType == 3 && line.startsWith("  * ") ){
                    if (line.endsWith(Conf.VCPE_CN2_WAN_INTERFACE_NAME)){
                        String gateway = resolveGateway(line);
                        LOG.info("get cn2 gateway of vcpe from cli:" + uuid + ": " + gateway);
                        db.updateUdpNextHopIP(uuid, gateway);
                    }
                    else if (line.endsWith(Conf.VCPE_163_WAN_INTERFACE_NAME)){
                        String gateway = resolveGateway(line);
                        LOG.info("get 163 gateway of vcpe from cli:" + uuid + ": " + gateway);
                        db.updateUdpNextHopIP2(uuid, gateway);
                    }
                    else{
                        String[] parts = line.split(" ");
                        String wrongInterface = parts[parts.length-1];
                        LOG.info("Wrong wan interface "+ wrongInterface + " on vcpe "+ uuid +" " +
                                ",please connect cn2 with "+Conf.VCPE_CN2_WAN_INTERFACE_NAME
                                +" or 163 with "+Conf.VCPE_163_WAN_INTERFACE_NAME);
                    }
                }
                // Interface lines start with the name followed by a space, e.g. 'GE0/0/1 up' adds
                // 'GE0/0/1'. Subinterfaces such as 'GE0/0/1.100' are skipped because they contain
                // a dot.
                if (line.startsWith("GE") || line.startsWith("XGE")){
                    index = line.indexOf(' ',0);
                    String intf = line.substring(0, index);
                    if (!intf.contains(".")){
                        db.addInterface(uuid,  intf);
                    }
                }
                if (line.startsWith("lag")){
                    index = line.indexOf(' ',0);
                    String intf = line.substring(0, index);
                    if (!intf.contains(".")){
                        db.addInterface(uuid,  intf);
                    }
                }
                // The WAN address is read from fixed column 22 up to the next space. For example,
                // if the text from column 22 is 'a.b.c.d up', the origin IP becomes 'a.b.c.d'.
                if ((devType == 32 || devType == 33) && (line.startsWith(Conf.CPE_CN2_WAN_INTERFACE_NAME))) {
                    addressindex = 22;
                    index = line.indexOf(' ', 22);
                    String wan_address = line.substring(addressindex, index);
                    LOG.info(uuid + " get wan address1 from cli: " + wan_address);
                    db.updateUdpOriginIP(uuid, wan_address);
                }
                if ((devType == 16 || devType == 17 ) && (line.startsWith(Conf.CPE_163_WAN_INTERFACE_NAME))) {
                    addressindex = 22;
                    index = line.indexOf(' ', 22);
                    String wan_address = line.substring(addressindex, index);
                    LOG.info(uuid + " get wan address1 from cli: " + wan_address);
                    db.updateUdpOriginIP(uuid, wan_address);
                }
                // For a vCPE the CN2 address is stored as origin IP 1 and the 163 address as
                // origin IP 2.
                if (devType == 3 &&(line.startsWith(Conf.VCPE_CN2_WAN_INTERFACE_NAME))) {
                    addressindex = 22;
                    index = line.indexOf(' ', 22);
                    String wan_address = line.substring(addressindex, index);
                    LOG.info("get cn2 wan address of vcpe from cli: " + uuid + " : " + wan_address);
                    db.updateUdpOriginIP(uuid, wan_address);
                }
                else if (devType == 3 &&(line.startsWith(Conf.VCPE_163_WAN_INTERFACE_NAME))) {
                    addressindex = 22;
                    index = line.indexOf(' ', 22);
                    String wan_address = line.substring(addressindex, index);
                    LOG.info("get 163 wan address of vcpe from cli: " + uuid + " : " + wan_address);
                    db.updateUdpOriginIP2(uuid, wan_address);
                }

            }
        }
    }

    /**
     * Reads the first four bytes as chars and compares them with 'auth'. A payload of exactly the
     * 4 bytes 'auth' still returns 2, because the length must exceed 4.
     */
    private int messageType(byte[] bytes) {
        if (bytes.length > 4) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 4; i++) {
                char c = (char) bytes[i];
                sb.append(c);
            }
            if (sb.toString().equals("auth"))
                return 1;
            else
                return 2;
        } else
            return 2;
    }

    /**
     * Start index 4 is the length of the '  * ' prefix that every caller has already checked.
     */
    public String resolveGateway(String str) {//text between the "  * " prefix and the first comma
        int index = str.indexOf(',');
        return str.substring(4, index);
    }
}
