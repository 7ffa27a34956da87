/*
 * Contract for a packet body that reports a length and serializes to bytes.
 */
package org.lordazo.communication.packet;

import java.io.IOException;

/**
 * UDP body 数据
 */
public interface Body {

    int getLength();

    byte[] getByteArray() throws IOException;
}
