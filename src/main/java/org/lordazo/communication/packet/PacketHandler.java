/*
 * Authenticates one decoded type 1 request and answers the sender with a type 2 result. It rejects
 * invalid messages and failed digest checks. It then requires the uuid to be known to DbService, a
 * passing JradiusRequestHandler.authRequest check of the body password, and a usable reported IP
 * before marking the device ready with the sender's host and port. Every outcome except an unknown
 * uuid ends in a reply through the same channel context.
 */
package org.lordazo.communication.packet;

import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.socket.DatagramPacket;

import java.net.InetSocketAddress;

import org.lordazo.communication.Conf;
import org.lordazo.communication.request.JradiusRequestHandler;
import org.lordazo.service.DbService;
import org.lordazo.util.CommonUtil;
import org.lordazo.util.Md5Utils;
import org.lordazo.util.SpringUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PacketHandler implements Runnable {

    private final Logger LOG = LoggerFactory.getLogger(getClass());
    private InetSocketAddress sender;
    private Message message;
    private ChannelHandlerContext channelHandlerContext;


    public PacketHandler(InetSocketAddress sender, Message message,ChannelHandlerContext channelHandlerContext) {
        this.sender = sender;
        this.message = message;
        this.channelHandlerContext=channelHandlerContext;
    }

    @Override
    public void run() {
    	//auth is successful set 0,fail set 1.
    	int result;
    	// Each failing check only sets result to AUTH_FAIL and falls through to the reply, so the
    	// client still hears back.
    	if (!message.isValidate()) {
            LOG.info("message not validate,auth fail");
            result=Conf.AUTH_FAIL;
        }else {
        	boolean digestValidate=Md5Utils.md5Equal(message.getOriginData(), message.getDigestData());
            if(!digestValidate){
                LOG.info("message md5 not validate,auth fail");
                result=Conf.AUTH_FAIL;
            }else {
                Type1Body tb=(Type1Body) message.getBody();
                LOG.info("CPE {} coming auth", message.getUuid());
                DbService db = SpringUtil.getBean(DbService.class);
                if(db.getCpe(message.getUuid())!=null){
	                boolean jradiusAuthResult = JradiusRequestHandler.authRequest(message.getUuid(),tb.getPassWord());
	                if (jradiusAuthResult) {
		                LOG.info("uuid:{},auth radius success",message.getUuid());
		               String originIp=tb.getMyIp();
		               if (originIpCheck(originIp)){
		                    LOG.info("update uuid {} state = {}",message.getUuid(),Conf.CPE_READY);
		                    // Records the datagram's source host and port as the device's current
		                    // address; the remaining four values are passed as null.
		                    db.updateUdpState(message.getUuid(),Conf.CPE_READY,sender.getHostString(),sender.getPort(),null,null,null,null);
		                    LOG.info("uuid {} state = {}",message.getUuid(),db.getUdpState(message.getUuid()).getState());
							try {
		                    	// A device already in "Reset" keeps that state; any exception
		                    	// while reading or writing the state is only logged, and the
		                    	// result stays success.
		                    	if (!db.getCpeState(message.getUuid()).equals("Reset"))
		                    		db.updateCpeState(message.getUuid(),"Ready");
							}catch (Exception e){
		                    	LOG.warn("error.");
							}
		                    result = Conf.AUTH_SUCCESS;
		                } else {
		                    LOG.info("localIp or nexthopIp not valid");
		                    result = Conf.AUTH_FAIL;
		                }
	                }else{
	                	LOG.info("uuid:{},auth radius fail",message.getUuid());
	                	result=Conf.AUTH_FAIL;
	                }
                }else {
                	// Unknown uuid: return without sending any reply.
                	LOG.info(message.getUuid()+" cpe not added to controller");
                	return;
                }
            }
        }
            
        // The reply echoes the request's adaptation-head and auth fields, fixes type 2, dataLength
        // 42 and length 30, and carries the result with a zero reserved byte.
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
		        .setBody(new Type2Body(result,0))
                .build();
    	sendType2toCpe(messageSend);
        LOG.info("send type2 to CPE:{}, auth result {} complete",message.getUuid(),result);

    }
    
    private void sendType2toCpe(Message message) {

        LOG.info("send to cpe:{} type2 message:{}", sender.toString(),message.toString());
        // For a Type2Body the fallback size is 40 + 2 = 42.
        byte[] sendBuffer = message.getByteArray(40 + message.getBody().getLength());
        LOG.info("original bytes:{}", CommonUtil.bytesToHexString(sendBuffer));
        LOG.info("MD5 and DES:"+CommonUtil.bytesToHexString(CommonUtil.messageAfterDESAndMD5(sendBuffer)));
        // The same transformation is computed again for the actual send, separate from the logged
        // copy; Unpooled.copiedBuffer places it in a new buffer addressed back to the sender.
        DatagramPacket packet =new DatagramPacket(Unpooled.copiedBuffer(CommonUtil.messageAfterDESAndMD5(sendBuffer)), sender);
        channelHandlerContext.writeAndFlush(packet);
    }


	private boolean originIpCheck(String originIp){
		if (originIp!= null && !originIp.isEmpty() && !originIp.equals("0.0.0.0")){

			return true;
		}else
			return false;
	}
}
