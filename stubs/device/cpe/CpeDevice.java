/*
 * Stand-in for a CPE device, which can't be had here: it speaks the controller's UDP and TCP
 * protocol from the device's side. It logs in over UDP (type 1, answered by type 2), sends type-3
 * keepalives, opens TCP to the address in a type-5 message and authenticates there, answers the
 * "show" lines the controller reads gateways and interfaces from, prints every other line it is
 * sent, closes TCP on type 6, and treats "reboot" as a restart: it drops TCP and logs in again
 * 3 s later.
 *
 *   java [-Dcontroller=127.0.0.1:5050] stubs/device/cpe/CpeDevice.java \
 *        <uuid: 24 hex digits> <password> <device type> <WAN address> <gateway> [<WAN 2> <gateway 2>]
 *
 * Device type 3 (a vCPE) has two WAN links, lag1 and lag2; every other type has one, GE0/1/1.
 */
package cpe;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CpeDevice {

    private static final byte[] KEY = "Lz#Cpe01".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] IV = "Lz#Ctl02".getBytes(StandardCharsets.US_ASCII);
    private static final int HEADER_LENGTH = 36;

    public final String uuid;
    private final String password;
    private final int devType;
    private final String[] wanAddresses;
    private final String[] gateways;
    private final InetSocketAddress controller;
    private final DatagramSocket udp;
    private final BlockingQueue<Integer> loginResults = new ArrayBlockingQueue<>(8);
    /** Every CLI line received over TCP, in order. */
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());
    private volatile boolean keepalive = true;
    private volatile boolean loggedIn;
    private volatile boolean awaitingLogin;
    private volatile boolean running = true;
    private volatile Socket tcp;
    private int sequence;

    public CpeDevice(String uuid, String password, int devType, String[] wanAddresses, String[] gateways,
                     InetSocketAddress controller) throws IOException {
        this.uuid = uuid;
        this.password = password;
        this.devType = devType;
        this.wanAddresses = wanAddresses;
        this.gateways = gateways;
        this.controller = controller;
        this.udp = new DatagramSocket(new InetSocketAddress("127.0.0.1", 0));
        thread("udp", this::readUdp);
        thread("keepalive", this::sendKeepalives);
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 5 && args.length != 7) {
            System.err.println("usage: CpeDevice <uuid> <password> <device type> <WAN address> <gateway> [<WAN 2> <gateway 2>]");
            System.exit(2);
        }
        String[] controller = System.getProperty("controller", "127.0.0.1:5050").split(":");
        String[] wans = args.length == 7 ? new String[]{args[3], args[5]} : new String[]{args[3]};
        String[] gateways = args.length == 7 ? new String[]{args[4], args[6]} : new String[]{args[4]};
        CpeDevice device = new CpeDevice(args[0], args[1], Integer.parseInt(args[2]), wans, gateways,
                new InetSocketAddress(controller[0], Integer.parseInt(controller[1])));
        int result;
        while ((result = device.login()) < 0) {
            System.out.println("[" + args[0] + "] login answer: none, trying again");
        }
        System.out.println("[" + args[0] + "] login answer: result " + result);
        if (result != 0) {
            System.exit(1);
        }
    }

    /** Sends type 1 and waits for the type-2 answer: 0 accepted, 1 refused, -1 no answer. */
    public int login() throws IOException, InterruptedException {
        loginResults.clear();
        awaitingLogin = true;
        sendUdp(1, type1Body());
        Integer result = loginResults.poll(10, TimeUnit.SECONDS);
        awaitingLogin = false;
        loggedIn = result != null && result == 0;
        if (loggedIn && keepalive) {
            sendUdp(3, new byte[0]);
        }
        return result == null ? -1 : result;
    }

    /** Keepalives go out right after a login and every 10 s while this is on and the device is logged in. */
    public void setKeepalive(boolean keepalive) {
        this.keepalive = keepalive;
    }

    public boolean tcpOpen() {
        return tcp != null && !tcp.isClosed();
    }

    public void close() throws IOException {
        running = false;
        udp.close();
        closeTcp();
    }

    private byte[] type1Body() throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (String field : new String[]{uuid, password, wanAddresses[0]}) {
            body.write(field.length());
            body.write(field.getBytes(StandardCharsets.US_ASCII));
        }
        return body.toByteArray();
    }

    private void sendUdp(int type, byte[] body) throws IOException {
        boolean digest = type == 1;
        int total = HEADER_LENGTH + body.length + (digest ? 16 : 0);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(sequence++);
        out.writeShort(0);
        out.writeShort(0);
        out.writeByte(0);
        out.writeByte(0);
        out.writeShort(total);
        out.writeByte(1);
        out.writeByte(type);
        out.writeShort(total - 12);
        for (int i = 0; i < 24; i += 2) {
            out.writeByte(Integer.parseInt(uuid.substring(i, i + 2), 16));
        }
        out.write(new byte[8]);
        out.write(body);
        if (digest) {
            out.write(md5(bytes.toByteArray()));
        }
        byte[] frame = seal(bytes.toByteArray());
        udp.send(new DatagramPacket(frame, frame.length, controller));
    }

    private void readUdp() {
        byte[] buffer = new byte[1500];
        while (running) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                udp.receive(packet);
                byte[] message = open(Arrays.copyOf(buffer, packet.getLength()));
                if (message == null) {
                    continue;
                }
                int type = message[13] & 0xff;
                if (type == 2 && awaitingLogin) {
                    loginResults.offer(message[HEADER_LENGTH] & 0xff);
                } else if (type == 2) {
                    System.out.println("[" + uuid + "] the controller asks for a new login");
                    thread("login", this::relogin);
                } else if (type == 5) {
                    String host = (message[38] & 0xff) + "." + (message[39] & 0xff) + "."
                            + (message[40] & 0xff) + "." + (message[41] & 0xff);
                    int port = ((message[44] & 0xff) << 8) | (message[45] & 0xff);
                    thread("tcp", () -> connectTcp(host, port));
                } else if (type == 6) {
                    System.out.println("[" + uuid + "] the controller closes the TCP link");
                    closeTcp();
                }
            } catch (IOException e) {
                if (running) {
                    System.out.println("[" + uuid + "] UDP: " + e);
                }
            }
        }
    }

    private void sendKeepalives() {
        while (running) {
            try {
                if (loggedIn && keepalive) {
                    sendUdp(3, new byte[0]);
                }
                Thread.sleep(10000);
            } catch (IOException | InterruptedException e) {
                return;
            }
        }
    }

    private void relogin() {
        try {
            int result = login();
            System.out.println("[" + uuid + "] login answer: " + (result < 0 ? "none" : "result " + result));
        } catch (IOException | InterruptedException e) {
            System.out.println("[" + uuid + "] login: " + e);
        }
    }

    private synchronized void connectTcp(String host, int port) {
        if (tcpOpen()) {
            return;
        }
        try {
            Socket socket = new Socket(host, port);
            tcp = socket;
            ByteArrayOutputStream auth = new ByteArrayOutputStream();
            auth.write("auth".getBytes(StandardCharsets.US_ASCII));
            for (int i = 0; i < 24; i += 2) {
                auth.write(Integer.parseInt(uuid.substring(i, i + 2), 16));
            }
            auth.write(type1Body(), 0, 2 + uuid.length() + password.length());
            sendTcp(socket, auth.toByteArray());
            System.out.println("[" + uuid + "] TCP link open to " + host + ":" + port);
            thread("tcp-read", () -> readTcp(socket));
        } catch (IOException e) {
            System.out.println("[" + uuid + "] TCP: " + e);
        }
    }

    private void closeTcp() {
        Socket socket = tcp;
        tcp = null;
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ignored) {
        }
    }

    /** A frame is MD5 and DES text, then CRLF; CRLFs added to the text keep the frame free of others. */
    private void sendTcp(Socket socket, byte[] content) throws IOException {
        byte[] frame = seal(content);
        while (indexOfCrlf(frame) >= 0) {
            content = Arrays.copyOf(content, content.length + 2);
            content[content.length - 2] = '\r';
            content[content.length - 1] = '\n';
            frame = seal(content);
        }
        OutputStream out = socket.getOutputStream();
        synchronized (out) {
            out.write(frame);
            out.write(new byte[]{'\r', '\n'});
            out.flush();
        }
    }

    /** The controller sends MD5 and DES text with no delimiter: a message ends where the MD5 matches. */
    private void readTcp(Socket socket) {
        byte[] pending = new byte[0];
        byte[] buffer = new byte[4096];
        try {
            InputStream in = socket.getInputStream();
            for (int n; (n = in.read(buffer)) > 0; ) {
                pending = Arrays.copyOf(pending, pending.length + n);
                System.arraycopy(buffer, 0, pending, pending.length - n, n);
                for (int end = 24; end <= pending.length; end += 8) {
                    byte[] message = open(Arrays.copyOf(pending, end));
                    if (message != null) {
                        pending = Arrays.copyOfRange(pending, end, pending.length);
                        end = 16;
                        handleLine(socket, new String(message, StandardCharsets.US_ASCII).trim());
                    }
                }
            }
        } catch (IOException e) {
            // the link is gone
        }
        if (tcp == socket) {
            tcp = null;
        }
        System.out.println("[" + uuid + "] TCP link closed");
    }

    private void handleLine(Socket socket, String line) throws IOException {
        received.add(line);
        System.out.println("[" + uuid + "] " + line);
        String answer = null;
        if (line.equals("show ip route 0.0.0.0/0")) {
            answer = route(0);
        } else if (line.equals("show ip route 10.0.0.0/8") && devType == 3) {
            answer = route(1);
        } else if (line.equals("show ip interface brief")) {
            StringBuilder brief = new StringBuilder(String.format("%-22s%-18s%s\r\n", "Interface", "IP-Address", "Status"));
            for (int i = 0; i < wanAddresses.length; i++) {
                brief.append(String.format("%-22s%-18s%s\r\n", wanInterface(i), wanAddresses[i], "up"));
            }
            for (int i = devType == 3 ? 1 : 2; i <= 4; i++) {
                brief.append(String.format("%-22s%-18s%s\r\n", "GE0/1/" + i, "unassigned", "up"));
            }
            answer = brief.toString();
        } else if (line.startsWith("reboot")) {
            System.out.println("[" + uuid + "] rebooting");
            loggedIn = false;
            closeTcp();
            thread("reboot", () -> {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    return;
                }
                relogin();
            });
        }
        if (answer != null) {
            sendTcp(socket, answer.getBytes(StandardCharsets.US_ASCII));
        }
    }

    private String route(int link) {
        return "  * " + gateways[link] + ", via " + wanInterface(link) + "\r\n";
    }

    private String wanInterface(int link) {
        return devType == 3 ? "lag" + (link + 1) : "GE0/1/1";
    }

    private static int indexOfCrlf(byte[] bytes) {
        for (int i = 0; i + 1 < bytes.length; i++) {
            if (bytes[i] == '\r' && bytes[i + 1] == '\n') {
                return i;
            }
        }
        return -1;
    }

    private static byte[] seal(byte[] content) {
        byte[] des = des(Cipher.ENCRYPT_MODE, content);
        byte[] frame = Arrays.copyOf(md5(des), 16 + des.length);
        System.arraycopy(des, 0, frame, 16, des.length);
        return frame;
    }

    /** The text of an MD5 and DES frame, or null when the digest does not match. */
    private static byte[] open(byte[] frame) {
        if (frame.length <= 16 || !Arrays.equals(Arrays.copyOf(frame, 16), md5(Arrays.copyOfRange(frame, 16, frame.length)))) {
            return null;
        }
        return des(Cipher.DECRYPT_MODE, Arrays.copyOfRange(frame, 16, frame.length));
    }

    private static byte[] des(int mode, byte[] bytes) {
        try {
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(KEY, "DES"), new IvParameterSpec(IV));
            return cipher.doFinal(bytes);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] md5(byte[] bytes) {
        try {
            return MessageDigest.getInstance("MD5").digest(bytes);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void thread(String name, Runnable body) {
        new Thread(body, "cpe-" + name).start();
    }
}
