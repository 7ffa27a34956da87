/*
 * Starts the whole program once, when the first test class that extends this one is loaded, and
 * gives the tests helpers to drive it from outside. `call` and `ok` send JSON over HTTP to the
 * fixed port. `register`, `device` and `upDevice` create CPE records and client devices that log
 * in over UDP to the fixed UDP port. The `await` helpers poll the database or a device's received
 * lines until a condition holds. Every subclass runs against the same program, database and static
 * maps, so each test builds its own IDs with `newUuid`.
 */
package org.lordazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import cpe.CpeDevice;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.lordazo.service.DbService;
import org.lordazo.util.SpringUtil;

/**
 * Starts the program once, as Application does, against the hosts that stubs/hosts.sh started, and
 * drives it the way its users and devices do: over HTTP, and through the CPE device stand-in.
 */
public abstract class ControllerTestSupport {

    /**
     * `call` builds every request URL on this port, and it is the `--server.port` given at
     * startup.
     */
    static final int HTTP_PORT = 18080;
    /**
     * `device` points each client device at this port, and it is also the `--app.udp-port` given
     * at startup.
     */
    static final int UDP_PORT = 15050;

    static {
        // A static initializer runs once per class loader, so all test classes in one JVM share
        // this single running program. `db()` and the HTTP helpers depend on it having started.
        Application.main(new String[]{"--server.port=" + HTTP_PORT, "--app.udp-port=" + UDP_PORT,
                "--app.tcp-port=15051"});
    }

    /**
     * The bean is looked up in the Spring context on every call, not cached. This works only after
     * the static start above has created the context.
     */
    protected static DbService db() {
        return SpringUtil.getBean(DbService.class);
    }

    /**
     * Removing the dashes from a random UUID leaves 32 hex digits, and the first 24 are kept. That
     * is the length the device parses into 12 ID bytes, two hex digits at a time.
     */
    protected static String newUuid() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 24);
    }

    /**
     * Holds the status code and the whole body as text, so tests can assert on error bodies as
     * well as successful ones.
     */
    static class Response {
        final int status;
        final String body;

        Response(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }

    /**
     * A null `json` sends no body. Otherwise every single quote is replaced by a double quote, so
     * tests can write JSON inside Java strings without escapes; an apostrophe inside a value
     * becomes a quote as well.
     */
    static Response call(String method, String path, String json) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + HTTP_PORT + path).openConnection();
        connection.setRequestMethod(method);
        if (json != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = connection.getResponseCode();
        // For a status of 400 or more, `getInputStream` would throw, so the error stream is read
        // instead. That stream can be null when there is no body, which yields an empty body.
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        String body = "";
        if (in != null) {
            // The `\A` delimiter makes the whole stream one token. An empty stream has no token,
            // so the body is "".
            try (Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
                body = scanner.hasNext() ? scanner.next() : "";
            }
        }
        return new Response(status, body);
    }

    static void ok(String method, String path, String json) throws IOException {
        Response response = call(method, path, json);
        // The failure message includes the method, path and body, so a refused request shows the
        // controller's message.
        assertEquals(method + " " + path + ": " + response.body, 200, response.status);
    }

    /**
     * The access type is sent as given. In RegistrationTest, 48 is stored as device type 3, 18 is
     * refused with 400, and 16, 17 and 32 are stored unchanged.
     */
    static void register(String uuid, String password, int accessType) throws IOException {
        ok("POST", "/resmgr/v1/dev", "{'dev_esn':'" + uuid + "','dev_authpw':'" + password
                + "','dev_vendor':'test','access_type':" + accessType + "}");
    }

    static CpeDevice device(String uuid, String password, int devType, String... wansAndGateways) throws IOException {
        // Arguments come in (WAN address, gateway) pairs, so four arguments make two links.
        // Integer division drops an odd last argument. The device opens its socket and threads at
        // once, so the caller must `close` it.
        int links = wansAndGateways.length / 2;
        String[] wans = new String[links];
        String[] gateways = new String[links];
        for (int i = 0; i < links; i++) {
            wans[i] = wansAndGateways[2 * i];
            gateways[i] = wansAndGateways[2 * i + 1];
        }
        return new CpeDevice(uuid, password, devType, wans, gateways, new InetSocketAddress("127.0.0.1", UDP_PORT));
    }

    /** Registers a device, starts its stand-in, logs it in and waits until the controller has it "Up". */
    static CpeDevice upDevice(int accessType, int devType, String... wansAndGateways) throws Exception {
        String uuid = newUuid();
        // The password is derived from the ID, so every device gets its own. `login` returning 0
        // means the controller accepted it.
        register(uuid, "secret-" + uuid, accessType);
        CpeDevice device = device(uuid, "secret-" + uuid, devType, wansAndGateways);
        assertEquals(0, device.login());
        awaitState(uuid, "Up");
        return device;
    }

    static void awaitState(String uuid, String state) throws Exception {
        // Polls the state string that DbService stores for the CPE, for example "Up", "Down" or
        // "Reset".
        await("state " + state + " of " + uuid, () -> state.equals(db().getCpeState(uuid)));
    }

    static void awaitLine(CpeDevice device, String line) throws Exception {
        // `received` holds each trimmed line the device got over TCP, and `contains` needs an
        // exact whole-line match.
        await("line '" + line + "' on the device", () -> device.received.contains(line));
    }

    /**
     * Checks up to 600 times with 100 ms pauses, about 60 s in all, then fails. An exception
     * thrown by the condition ends the wait at once.
     */
    static void await(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 600; i++) {
            if (condition.call()) {
                return;
            }
            Thread.sleep(100);
        }
        fail("timed out waiting for " + what);
    }
}
