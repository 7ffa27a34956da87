/*
 * Serializes an address-and-port body into bytes. A builder collects the six header values, the
 * constructor copies them, and getByteArray writes them in a fixed order through a
 * DataOutputStream. The layout is ipType, ipLen, the address bytes, portType, portLen, then the
 * port as two big-endian bytes, so getLength reports six bytes plus ipLen.
 */
package org.lordazo.communication.packet;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;

import org.lordazo.communication.Conf;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Type5Body implements Body {
	private final Logger LOG = LoggerFactory.getLogger(getClass());
	
	private int ipType;
	private int ipLen;
	private String ip;
	private int portType;
	private int portLen;
	private int port;
	
	public Type5Body(Builder b) {
		ipType = b.ipType;
		ipLen = b.ipLen;
		ip = b.ip;
		portType = b.portType;
		portLen = b.portLen;
		port = b.port;
	}
	
	static public class Builder {
		private int ipType;
		private int ipLen;
		private String ip;
		private int portType;
		private int portLen;
		private int port;

		public Builder setIpType(int ipType) {
			this.ipType = ipType;
			return this;
		}

		public Builder setIpLen(int ipLen) {
			this.ipLen = ipLen;
			return this;
		}

		public Builder setIp(String ip) {
			this.ip = ip;
			return this;
		}

		public Builder setPortType(int portType) {
			this.portType = portType;
			return this;
		}

		public Builder setPortLen(int portLen) {
			this.portLen = portLen;
			return this;
		}

		public Builder setPort(int port) {
			this.port = port;
			return this;
		}

		public Type5Body build() {
			return new Type5Body(this);
		}
	}

	@Override
	public byte[] getByteArray() throws IOException {
		
		byte[] bytesBody = new byte[6 + ipLen];
		ByteArrayOutputStream byteout = new ByteArrayOutputStream();
		DataOutputStream dataout = new DataOutputStream(byteout);
		try
		{
			dataout.writeByte(ipType);
			dataout.writeByte(ipLen);
			if (ipType == Conf.IP_TYPE_IPV4) {
				String[] addrArray = ip.split("\\.");
				for (int i=0;i<addrArray.length;i++) {
					int intAddr = Integer.parseInt(addrArray[i]);
					dataout.writeByte(intAddr);
				}
			} else if (ipType == Conf.IP_TYPE_IPV6) {
				// getByName parses a literal address or resolves a host name, and its raw address
				// bytes are written as they are.
				dataout.write(InetAddress.getByName(ip).getAddress());
			}
			dataout.writeByte(portType);
			dataout.writeByte(portLen);
			// writeShort keeps only the low 16 bits, so port 8080 becomes the two bytes 0x1F 0x90.
			dataout.writeShort(port);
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
		}
		return bytesBody;
	}

	@Override
	public int getLength() {
		return 6 + ipLen;
	}
	
	@Override
	public String toString() {
		return "ip:" + ip + " port:" + port;
	}
}
