/*
 * Parses and serializes the binary packet exchanged over the communication channel. The packet has
 * a 12-byte adaptation head (sequence, shard counters, control, reserved, data length), then an
 * information head (version, type, length, a 12-byte uuid kept as 24 hex characters, three
 * reserved bytes, auth fields, salt), then a body chosen by the type byte. The byte-array
 * constructor decodes an incoming packet; for type 1 it also keeps the whole packet and its
 * 16-byte digest tail for later checking. Any decode failure only clears the validity flag.
 * Outgoing packets are assembled through Builder and encoded by getByteArray, which writes the
 * same field order back and appends the body's bytes.
 */
package org.lordazo.communication.packet;

import io.netty.buffer.ByteBuf;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Message {
    private final Logger LOG = LoggerFactory.getLogger(getClass());
    //info && adap size
    public static final int ADAP_HEAD_LENGTH = 12;
    public static final int INFO_HEAD_LENGTH = 28;

    /**
     * Raw uuid size on the wire; the parsed form is twice this many hex characters.
     */
    private static final int UUID_BYTE_LENGTH = 12;
    /**
     * Bytes after the uuid that are skipped when reading and written as zeros when encoding.
     */
    private static final int UUID_RESERVED = 3;
    private int sequenceNumber;
    private int shardNumber;
    private int totalshards;
    private int control;
    private int reserved;
    private int dataLength;
    private int version;
    private int type;
    private int length;
    private String uuid;
    private int authType;
    private int keyId;
    private int authLength;
    private int saltNumber;
    private Body body;
    /**
     * Starts true and is cleared by any constructor or encoding step that fails, so callers check
     * isValidate before trusting the other fields.
     */
    private boolean isValidate = true;
    /**
     * The 16 bytes ending at offset dataLength; set only for type 1 packets parsed from a byte
     * array.
     */
    private byte[] digestData;
    /**
     * The whole received packet, kept for type 1 so the digest can be checked over it; null for
     * every other path.
     */
    private byte[] originData;

    
    /**
     * Reads fields in wire order with all multi-byte values big-endian, so this sequence of reads
     * must match getByteArray's writes exactly.
     */
    public Message(byte[] bytes) {
        ByteArrayInputStream byteIn = new ByteArrayInputStream(bytes);
        DataInputStream dataIn = new DataInputStream(byteIn);
        try {
            sequenceNumber = dataIn.readInt();
            shardNumber = dataIn.readShort();
            totalshards = dataIn.readShort();
            // control and reserved are read as signed bytes, so values 0x80 and above come out
            // negative.
            control = dataIn.readByte();
            reserved = dataIn.readByte();
            // Signed read: for a type 1 packet, a value above 32767 becomes negative, which makes
            // the digest copy throw and the packet invalid.
            dataLength = dataIn.readShort();
            version = dataIn.readUnsignedByte();
            type = dataIn.readUnsignedByte();
            length = dataIn.readShort();//高位在前
            // Each byte becomes two lowercase hex characters, so i advances twice per byte; e.g.
            // 0x0A gives "a" from toHexString and is padded to "0a", while 0xFF gives "ff".
            char[] temp = new char[UUID_BYTE_LENGTH * 2];
            for (int i = 0; i < UUID_BYTE_LENGTH * 2; i++) {
                String strtemp = Integer.toHexString(dataIn.readByte() & 0xFF);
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
            dataIn.skipBytes(UUID_RESERVED);
            authType = dataIn.readUnsignedByte();
            keyId = dataIn.readUnsignedByte();
            authLength = dataIn.readUnsignedByte();
            // Salt is read as a signed short, unlike the unsigned one-byte auth fields before it.
            saltNumber = dataIn.readShort();

            // Only types 1 and 2 are accepted here; any other type leaves body null and marks the
            // message invalid.
            switch (type) {
                case 1:
                    body = new Type1Body(dataIn);
                	// dataLength is the end offset of the digest: with dataLength 60, bytes 44..59
                	// are copied. A dataLength below 16 makes the copy throw; if only the end runs
                	// past the array, the missing bytes are zero-filled.
                	digestData=Arrays.copyOfRange(bytes, dataLength-16, dataLength);
                	originData=bytes;
                    break;
                case 2:
                    body = new Type2Body(dataIn);
                	break;

                default:
                    isValidate = false;
                    break;
            }
        } catch (IOException | RuntimeException e) {
            // A declared data length that does not fit the packet marks it invalid too.
            isValidate = false;
        }
    }

    /**
     * Older decoder over a Netty buffer: it skips the adaptation head without reading it, reads
     * length and salt low byte first, and keeps the uuid as 12 raw characters instead of hex, so
     * its fields do not line up with the byte-array constructor's.
     */
    @Deprecated
    public Message(ByteBuf byteBuf){

        try {
            byteBuf.skipBytes(12);
            version=byteBuf.readUnsignedByte();
            type=byteBuf.readUnsignedByte();

            int ch1 = byteBuf.readUnsignedByte();
            int ch2 = byteBuf.readUnsignedByte();

            if ((ch1 | ch2)<0)
                throw new EOFException();
            // Little-endian: bytes 0x1E then 0x00 give 30.
            length = ((ch2) << 8) + ((ch1) << 0);

            char[] temp = new char[UUID_BYTE_LENGTH];
            for (int i = 0; i < UUID_BYTE_LENGTH; i++) {
                temp[i] = (char) byteBuf.readByte();
            }
            uuid = String.valueOf(temp);
            byteBuf.skipBytes(UUID_RESERVED);
            authType=byteBuf.readUnsignedByte();
            keyId=byteBuf.readUnsignedByte();
            authLength=byteBuf.readUnsignedByte();
            ch1 = byteBuf.readUnsignedByte();
            ch2 = byteBuf.readUnsignedByte();


            if ((ch1 | ch2)<0)
                throw new EOFException();
            saltNumber = ((ch2) << 8) + ((ch1) << 0);
            switch (type) {
                case 1 :
                    body = new Type1Body(byteBuf);
                    break;
                case 2 :
                    body = new Type2Body(byteBuf);
                    break;
                // Type 3 is accepted with no body, so body stays null while the message stays
                // valid.
                case 3 :
            	    break;

                default:
                    isValidate = false;
                    break;
            }
        }catch (IOException e){
            isValidate=false;
            e.printStackTrace();
        }
	}

    /**
     * Copies every header field and the body; digest and origin data stay null and the flag stays
     * true, so a built message carries nothing for digest checking.
     */
    public Message(Builder builder) {
        this.sequenceNumber = builder.sequenceNumber;
        this.shardNumber = builder.shardNumber;
        this.totalshards = builder.totalshards;
        this.control = builder.control;
        this.reserved = builder.reserved;
        this.dataLength = builder.dataLength;
        this.version = builder.version;
        this.type = builder.type;
        this.length = builder.length;
        this.uuid = builder.uuid;
        this.authType = builder.authType;
        this.keyId = builder.keyId;
        this.authLength = builder.authLength;
        this.saltNumber = builder.saltNumber;
        this.body = builder.body;
    }

    /**
     * Fluent builder; unset fields default to zero, except shard number and total shards, which
     * default to 1, and uuid, which defaults to an empty string. The uuid must be replaced before
     * getByteArray, since encoding reads 24 uuid characters.
     */
    public static class Builder {
        private int sequenceNumber=0;
        private int shardNumber=1;
        private int totalshards=1;
        private int control=0;
        private int reserved=0;
        private int dataLength=0;
        private int version=0;
        private int type=0;
        private int length=0;
        private String uuid="";
        private int authType=0;
        private int keyId=0;
        private int authLength=0;
        private int saltNumber=0;
        private Body body = null;
        private boolean isValidate = true;

        public Builder setSequenceNumber(int sequenceNumber) {
            this.sequenceNumber = sequenceNumber;
            return this;
        }

        public Builder setShardNumber(int shardNumber) {
            this.shardNumber = shardNumber;
            return this;
        }

        public Builder setTotalshards(int totalshards) {
            this.totalshards = totalshards;
            return this;
        }

        public Builder setControl(int control) {
            this.control = control;
            return this;
        }

        public Builder setReserved(int reserved) {
            this.reserved = reserved;
            return this;
        }

        public Builder setDataLength(int dataLength) {
            this.dataLength = dataLength;
            return this;
        }

        public Builder setVersion(int version) {
            this.version = version;
            return this;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public Builder setLength(int length) {
            this.length = length;
            return this;
        }

        public Builder setUuid(String uuid) {
            this.uuid = uuid;
            return this;
        }

        public Builder setAuthType(int authType) {
            this.authType = authType;
            return this;
        }

        public Builder setKeyId(int keyId) {
            this.keyId = keyId;
            return this;
        }

        public Builder setAuthLength(int authLength) {
            this.authLength = authLength;
            return this;
        }

        public Builder setSaltNumber(int saltNumber) {
            this.saltNumber = saltNumber;
            return this;
        }

        public Builder setBody(Body body) {
            this.body = body;
            return this;
        }

        public Message build() {
            return new Message(this);
        }
    }

    public int getSequenceNumber() {
        return sequenceNumber;
    }

    public int getShardNumber() {
        return shardNumber;
    }

    public int getTotalshards() {
        return totalshards;
    }

    public int getControl() {
        return control;
    }

    public int getReserved() {
        return reserved;
    }

    public int getDataLength() {
        return dataLength;
    }

    public int getVersion() {
        return version;
    }

    public int getType() {
        return type;
    }

    public int getLength() {
        return length;
    }

    public String getUuid() {
        return uuid;
    }

    public int getAuthType() {
        return authType;
    }

    public int getKeyId() {
        return keyId;
    }

    public int getAuthLength() {
        return authLength;
    }

    public int getSaltNumber() {
        return saltNumber;
    }

    public Body getBody() {
        return body;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public byte[] getDigestData() {
        return digestData;
    }

    public byte[] getOriginData() {
        return originData;
    }

    /**
     * Writes the adaptation head, information head and body in the byte-array constructor's order.
     * The result's size comes from what was written, not from totalLength; totalLength only sizes
     * the zero-filled array returned if writing throws IOException. Requires a non-null body and a
     * uuid of at least 24 characters.
     */
    public byte[] getByteArray(int totalLength) {
        byte[] headBytes = new byte[totalLength];
        ByteArrayOutputStream byteout = new ByteArrayOutputStream();
        DataOutputStream dataout = new DataOutputStream(byteout);

        try {
            dataout.writeInt(sequenceNumber);
            dataout.writeShort(shardNumber);
            dataout.writeShort(totalshards);
            dataout.writeByte(control);
            dataout.writeByte(reserved);

            dataout.writeShort(dataLength);
            dataout.writeByte(version);
            dataout.writeByte(type);
            dataout.writeShort(length);

            //uuid 字符串转byte
            byte[] byteUuid = new byte[UUID_BYTE_LENGTH];

            // Packs two hex characters into one byte: Character.getNumericValue maps '0'-'9' to
            // 0-9 and 'a'-'f' to 10-15, so "0a" gives 0x0A and "ff" gives 0xFF; j moves two
            // characters per byte.
            for (int i = 0,j = 0; i < UUID_BYTE_LENGTH; i++, j++) {
                byteUuid[i] = (byte) ((byte) Character.getNumericValue(uuid.charAt(j)) << 4 |
                    (byte) Character.getNumericValue(uuid.charAt(++j)));
            }
            dataout.write(byteUuid);
            for (int i = 0; i < UUID_RESERVED; i++) {
                dataout.writeByte(0);
            }
            dataout.writeByte(authType);
            dataout.writeByte(keyId);
            dataout.writeByte(authLength);
            dataout.writeShort(saltNumber);
            // Body bytes follow the header directly; no digest is appended here.
            dataout.write(body.getByteArray());
            dataout.flush();
            headBytes = byteout.toByteArray();
            dataout.close();
            byteout.close();
        } catch (IOException e) {
            isValidate = false;
        }

        return headBytes;
    }

    public boolean isValidate() {
        return isValidate;
    }

	@Override
	public String toString() {
		String strMessage="version:"+version+" type:"+type
                +" length"+length+" uuid:"+uuid+" authType:"+authType+" keyId:"
                +keyId+" authLenth:"+authLength+" saltNumber:"+saltNumber;
		// Body is null for type 3, unrecognized types and failed parses, so it is left out of the
		// text.
		if(body==null){return strMessage;}
		return strMessage+" body:"+body.toString();
	}
}
