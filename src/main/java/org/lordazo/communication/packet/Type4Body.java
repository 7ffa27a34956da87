/*
 * Body with a length-prefixed subtype and subvalue. Each prefix is one unsigned byte counting
 * characters, and each character is read as a two-byte big-endian char, so a prefix of 3 consumes
 * 6 bytes. getByteArray returns no bytes and getLength returns 0, whatever the fields hold.
 */
package org.lordazo.communication.packet;

import java.io.DataInputStream;
import java.io.IOException;

public class Type4Body implements Body {

    private int subtypeLen;
    private String subtype;
    private int subvalueLen;
    private String subvalue;

    public Type4Body(DataInputStream dataIn) throws IOException{
        subtypeLen = dataIn.readUnsignedByte();
        char[] charsSubtype = new char[subtypeLen];
        for (int i = 0; i < subtypeLen; i++) {
            charsSubtype[i] = dataIn.readChar();
        }
        subtype = String.valueOf(charsSubtype);

        subvalueLen = dataIn.readUnsignedByte();
        char[] charssubvalue = new char[subvalueLen];
        for (int i = 0; i < subvalueLen; i++) {
            charssubvalue[i] = dataIn.readChar();
        }
        subvalue = String.valueOf(charssubvalue);
    }

    public Type4Body(String subtype,String subvalue) {
        this.subtypeLen=subtype.length();
        this.subtype=subtype;
        this.subvalueLen=subvalue.length();
        this.subvalue=subvalue;
    }

    @Override
    public byte[] getByteArray() throws IOException {
        return new byte[0];
    }
    @Override
    public int getLength() {
        return 0;
    }
}
