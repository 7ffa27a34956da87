/*
 * Unit tests of packet framing that need no running program. Each encoded body must be as long as
 * its own reported length. A Type 5 body with text that is not an IPv4 address must throw instead
 * of encoding. A TCP auth message must read length bytes as unsigned, and UpdateHashtable must
 * report a missing port as -1.
 */
package org.lordazo.communication.packet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.Test;

/** Packet bodies and messages as the controller frames them for the devices and reads them back. */
public class PacketTest {

    @Test
    public void framesBodiesAtTheLengthTheyReport() throws Exception {
        Type6Body close = new Type6Body(1);
        assertEquals(close.getLength(), close.getByteArray().length);
        Type5Body v6 = new Type5Body.Builder().setIpType(2).setIpLen(16).setIp("2001:db8::1").setPortType(1)
                .setPortLen(2).setPort(5051).build();
        assertEquals(v6.getLength(), v6.getByteArray().length);
        try {
            new Type5Body.Builder().setIpType(1).setIpLen(4).setIp("localhost").build().getByteArray();
            fail("an address that is no IPv4 address went out as zeros");
        } catch (NumberFormatException e) {
            assertEquals("For input string: \"localhost\"", e.getMessage());
        }
    }

    @Test
    public void readsALongPasswordOfATcpAuthMessage() {
        // A length of 130 is over 127, so its byte is negative when read as signed. The message is
        // 16 zero bytes, then a length and "cpe", then a length and the password.
        char[] password = new char[130];
        Arrays.fill(password, 'p');
        ByteArrayOutputStream auth = new ByteArrayOutputStream();
        auth.write(new byte[16], 0, 16);
        auth.write(3);
        auth.write("cpe".getBytes(), 0, 3);
        auth.write(130);
        auth.write(new String(password).getBytes(), 0, 130);
        TcpAuthMessage message = new TcpAuthMessage(auth.toByteArray());
        assertEquals("cpe", message.getUserName());
        assertEquals(new String(password), message.getPassword());
    }

    @Test
    public void reportsNoPortForAnEntryWithoutOne() {
        // An entry created only through `setCpeState` has no port, so `getPort` returns -1.
        UpdateHashtable.setCpeState("0123456789abcdef01234567", 1);
        assertEquals(-1, UpdateHashtable.getPort("0123456789abcdef01234567"));
    }
}
