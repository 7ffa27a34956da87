/*
 * Holds the body of a type 1 request: a length-prefixed user name, password and IP, each length a
 * single unsigned byte. The stream constructor reads all three, while the buffer and string
 * constructors set only name and password. Encoding also writes only name and password, so an
 * encoded body never includes the IP.
 */
package org.lordazo.communication.packet;

import io.netty.buffer.ByteBuf;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Type1Body implements Body {

    private final Logger LOG = LoggerFactory.getLogger(getClass());
    private int userNameLen;
    private String userName;
    private int passWordLen;
    private String passWord;
    private int ipLen;
    private String myIp;
    private int uplink_nexthopLen;
    private String uplink_nexthop;

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    /**
     * Reads in wire order; an early end of stream throws EOFException, which Message turns into an
     * invalid packet.
     */
    public Type1Body(DataInputStream dataIn) throws IOException {
        userNameLen = dataIn.readUnsignedByte();

        char[] charsUserName = new char[userNameLen];
        for (int i = 0; i < userNameLen; i++) {
            charsUserName[i] = (char) dataIn.readByte();
        }
        userName = String.valueOf(charsUserName);

        passWordLen = dataIn.readUnsignedByte();
        char[] charspassWord = new char[passWordLen];
        for (int i = 0; i < passWordLen; i++) {
            charspassWord[i] = (char) dataIn.readByte();
        }
        passWord = String.valueOf(charspassWord);
        ipLen = dataIn.readUnsignedByte();
        char[] charsIp = new char[ipLen];
        for (int i = 0; i < ipLen; i++) {
            charsIp[i] = (char) dataIn.readByte();
        }
        myIp = String.valueOf(charsIp);
    }

    /**
     * Buffer variant reads name and password only, leaving ipLen 0 and myIp null.
     */
    @Deprecated
    public Type1Body(ByteBuf byteBuf) throws IOException {
        userNameLen = byteBuf.readUnsignedByte();

        char[] charsUserName = new char[userNameLen];
            for (int i = 0; i < userNameLen; i++) {
                charsUserName[i] = (char) byteBuf.readByte();
            }
        userName = String.valueOf(charsUserName);

        passWordLen = byteBuf.readUnsignedByte();
        char[] charspassWord = new char[passWordLen];

        for (int i = 0; i < passWordLen; i++) {
            charspassWord[i] = (char) byteBuf.readByte();
        }
        passWord = String.valueOf(charspassWord);
    }

    /**
     * Lengths come from String.length(); getByteArray encodes US-ASCII, so for ASCII text the
     * prefixes match the bytes written.
     */
    public Type1Body(String userName,String passWord) {
        LOG.info("message type1");
        userNameLen = userName.length();
        this.userName = userName;

        passWordLen=passWord.length();
        this.passWord=passWord;
    }

    public int getUserNameLen() {
        return userNameLen;
    }

    public void setUserNameLen(int userNameLen) {
        this.userNameLen = userNameLen;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getPassWordLen() {
        return passWordLen;
    }

    public void setPassWordLen(int passWordLen) {
        this.passWordLen = passWordLen;
    }

    public String getPassWord() {
        return passWord;
    }

    public int getIpLen() {
        return ipLen;
    }

    public String getMyIp() {
        return myIp;
    }

    public String getUplink_nexthop() {
        return uplink_nexthop;
    }

    @Override
    public byte[] getByteArray() throws IOException {
        // Preallocated array sized like getLength; it is returned unchanged only if writing fails.
        byte[] bytesBody = new byte[2 + userNameLen + passWordLen];
        ByteArrayOutputStream byteout = new ByteArrayOutputStream();
        DataOutputStream dataout = new DataOutputStream(byteout);

        try {
            // writeByte keeps the low 8 bits, so a 256-character name would be written with prefix
            // 0.
            dataout.writeByte(userNameLen);
            byte[] byteUsername=userName.getBytes("US-ASCII");
            dataout.write(byteUsername);
            dataout.writeByte(passWordLen);
            byte[] bytePassword=passWord.getBytes("US-ASCII");
            dataout.write(bytePassword);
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
        // Counts the two length bytes plus both strings; e.g. name "abc" and password "12345" give
        // 2 + 5 + 3 = 10. The IP is not counted, matching getByteArray.
        return 2 + passWordLen + userNameLen;
    }

    @Override
    public String toString() {
        return "username:" + userName + " passWord:" + passWord + " ip:" + myIp;
    }
}
