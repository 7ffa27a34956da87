/*
 * Encodes a one-byte body holding a close flag: getByteArray writes the flag through a
 * DataOutputStream, and getLength reports the fixed length of one.
 */
package org.lordazo.communication.packet;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Type6Body implements Body {
	private final Logger LOG = LoggerFactory.getLogger(getClass());
	
	private int closeFlag;
	/**
	 * Fixed body length, returned by getLength and used to size the initial array.
	 */
	private int len = 1 ;
	
	public Type6Body(int closeFlag) {
		this.closeFlag = closeFlag;
	}
	
	@Override
	public byte[] getByteArray() throws IOException {
		byte[] bytesBody = new byte[len];
		ByteArrayOutputStream byteout = new ByteArrayOutputStream();
		DataOutputStream dataout = new DataOutputStream(byteout);
		try
		{
			// writeByte keeps only the low 8 bits of closeFlag, so a value of 256 is written as 0
			// and a value of 1 as 1.
			dataout.writeByte(closeFlag);
			dataout.flush();
			bytesBody = byteout.toByteArray();
		}
		catch (IOException e)
		{
			throw e;
		} 
		finally 
		{
			try 
			{
				dataout.close();
				byteout.close();
			} 
			catch (IOException E) 
			{
				LOG.error("unsuccess close dataout");
			}	
			// returning here discards any exception raised while writing
			return bytesBody;
		}
	}

	@Override
	public int getLength() {
		return len;
	}
	

	
	@Override
	public String toString() {
		return "closeFlag:" + closeFlag;
	}

}
