/*
 * Two-byte body of a type 2 reply: a result byte and a reserved byte, decodable from a stream or a
 * Netty buffer and encoded back in the same order.
 */
package org.lordazo.communication.packet;

import io.netty.buffer.ByteBuf;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Type2Body implements Body {

    private final Logger LOG = LoggerFactory.getLogger(getClass());
    
    private int result;  //1
    private int reserved;  //1

	/**
	 * Reads both bytes unsigned, so each field lies in 0-255; a short stream throws EOFException.
	 */
	public Type2Body(DataInputStream dataIn) throws IOException{
        result=dataIn.readUnsignedByte();
        reserved=dataIn.readUnsignedByte();

	}


    public Type2Body(ByteBuf byteBuf) throws IOException{
        result=byteBuf.readUnsignedByte();
        reserved=byteBuf.readUnsignedByte();
    }

    /**
     * Used to build replies; getByteArray's writeByte keeps only the low 8 bits of each value, so
     * 256 would be encoded as 0.
     */
    public Type2Body(int result,int reserved){
    	this.result=result;
    	this.reserved=reserved;
    }

    @Override
    public byte[] getByteArray() throws IOException {
        byte[] bytesBody=new byte[2];
        ByteArrayOutputStream byteout = new ByteArrayOutputStream();
        DataOutputStream dataout = new DataOutputStream(byteout);
        try {
        	dataout.writeByte(result);
        	dataout.writeByte(reserved);
            dataout.flush();
            bytesBody = byteout.toByteArray();

        } catch (IOException e) {
            throw e;
        } finally {
            try {
                dataout.close();
                byteout.close();
            } catch (IOException closeException) {
                LOG.error("unsuccess close dataout");
            }
            // errors are not propagated; on failure the preallocated buffer is returned
            return bytesBody;
        }
    }

    @Override
    public int getLength() {
        // Fixed at 2, matching the two bytes getByteArray writes.
        return 2;
    }

	@Override
	public String toString() {
		return "result:"+result+" reserved:"+reserved;
	}
}
