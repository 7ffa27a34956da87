/*
 * Decodes a TCP authentication payload. After four skipped bytes come a 12-byte uuid, turned into
 * 24 hex characters as in Message, then a length-prefixed user name and a length-prefixed
 * password. Decoding errors are printed and leave the remaining fields at their defaults.
 */
package org.lordazo.communication.packet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TcpAuthMessage {
	
    private final Logger LOG = LoggerFactory.getLogger(getClass());
    
    private static final int UUID_BYTE_LENGTH = 12;
    
	private String uuid;  //12
	private int userLen;  //1
	private String userName;  //Dynamic byte array
	private int passwordLen;  //1
	private String password;  //Dynamic byte array
	
    public TcpAuthMessage(byte[] bytes) {
        ByteArrayInputStream byteIn = new ByteArrayInputStream(bytes);
        DataInputStream dataIn = new DataInputStream(byteIn);
        try {
        	// The first four bytes are skipped without being read.
        	dataIn.skipBytes(4);
            char[] temp = new char[UUID_BYTE_LENGTH * 2];
            for (int i = 0; i < UUID_BYTE_LENGTH * 2; i++) {
                String strtemp;
                try{
                    strtemp = Integer.toHexString(dataIn.readByte() & 0xFF);
                }catch (EOFException e){
                    // input ended early: pad the uuid with "0a"
                    strtemp = "0a";
                    // At end of stream this skip moves nothing; every later read in the loop also
                    // hits EOF, so each missing byte becomes "0a".
                    dataIn.skipBytes(1);
                }
                if (strtemp.length() == 2) {
                    temp[i] = strtemp.charAt(0);
                    i++;
                    temp[i] = strtemp.charAt(1);
                } else {
                    temp[i] = '0';
                    i++;
                    temp[i] = strtemp.charAt(0);
                }
            }
            uuid = String.valueOf(temp);
            
            // Lengths are unsigned, 0-255; if the stream ends here or inside the name, userName
            // and password stay null.
            userLen = dataIn.readUnsignedByte();
            char[] cusername = new char[userLen];
            for (int i = 0; i < userLen; i++) {
                cusername[i] = (char) dataIn.readByte();
            }
            userName = String.valueOf(cusername);

            passwordLen = dataIn.readUnsignedByte();
            char[] cpassword = new char[passwordLen];
            for (int i = 0; i < passwordLen; i++) {
                cpassword[i] = (char) dataIn.readByte();
            }
            password = String.valueOf(cpassword);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

	public String getUuid() {
		return uuid;
	}

	public int getUserLen() {
		return userLen;
	}

	public String getUserName() {
		return userName;
	}

	public int getPasswordLen() {
		return passwordLen;
	}

	public String getPassword() {
		return password;
	}
}
