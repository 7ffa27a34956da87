/*
 * Holds one connection's state as a MongoDB document keyed by uuid: the tcpisOn value, an ipport
 * string, a StringBuffer of cached command text, the Netty channel context and a timestamp. It is
 * a plain holder with getters and setters and no logic, and its fields have package access, so
 * other classes in org.lordazo.db can reach them directly.
 */
package org.lordazo.db;

import io.netty.channel.ChannelHandlerContext;

import java.util.Date;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Document(collection = "tcpStateBase")
public class TcpStateBase {
	
    @Id
    String uuid ;
    Integer tcpisOn ;
    String ipport ;
    /**
     * The getter hands out this buffer itself, so text appended through it changes the stored
     * state.
     */
    StringBuffer cachedCommand ;
    ChannelHandlerContext ctx ;
    Date timestamp ;
    
    public TcpStateBase(String uuid,Integer tcpisOn,String ipport,StringBuffer cachedCommand,ChannelHandlerContext ctx,Date timestamp) {
        this.uuid = uuid ;
        this.tcpisOn = tcpisOn ;
        this.ipport = ipport ;
        this.cachedCommand = cachedCommand ;
        this.ctx = ctx ;
        this.timestamp = timestamp ;
    }
    
    public String getUuid() {
        return uuid ;
    }
    
    public void setUuid(String uuid) {
        this.uuid = uuid ;
    }
    
    public Integer getTcpisOn() {
        return tcpisOn ;
    }
    
    public void setTcpisOn(Integer tcpisOn) {
        this.tcpisOn = tcpisOn ;
    }
    
    public String getIpport() {
        return ipport ;
    }
    
    public void setIpport(String ipport) {
        this.ipport = ipport ;
    }
    
    public StringBuffer getCachedCommand() {
        return this.cachedCommand ;
    }
    
    public void setCachedCommand(StringBuffer cachedCommand) {
        this.cachedCommand = cachedCommand ;
    }
    
    public ChannelHandlerContext getCtx () {
        return this.ctx ;
    }
    
    public void setCtx (ChannelHandlerContext ctx) {
        this.ctx = ctx ;
    }
    
    public Date getTimestamp() {
        return this.timestamp ;
    }
    
    public void setTimestamp (Date timestamp) {
        this.timestamp = timestamp ;
    }

}
