/*
 * Body without content: the stream constructor reads nothing and encoding yields no bytes, though
 * getLength still reports 2.
 */
package org.lordazo.communication.packet;

import java.io.DataInputStream;
import java.io.IOException;

public class Type3Body implements Body {


    public Type3Body(DataInputStream dataIn) throws IOException{
    }

    public Type3Body() {

    }

    @Override
    public byte[] getByteArray() throws IOException {
        return new byte[0];
    }

    @Override
    public int getLength() {
        return 2;
    }
}
