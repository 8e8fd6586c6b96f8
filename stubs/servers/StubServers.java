/*
 * Stand-ins for the maker's two servers, which cannot be had here: the portal API (device
 * registration by phone number and one-time code, push-token checks, shipments and their tokens,
 * log ingest, the alert webhook) and the location listener (TCP and UDP packets from the device).
 * JDK only. Run from the repository root:
 *     java stubs/servers/StubServers.java --shipment stubs/servers/shipment.json
 * options: --portal-port N (8080), --tcp-ports N,N (30000,30007), --udp-port N (30003),
 * --shipment FILE (the shipment answered by shipment/fetch; none: 404). Serves on loopback only.
 */
package stubservers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServers {

    public static void main(String[] args) throws Exception {
        int portalPort = 8080;
        int[] tcpPorts = {30000, 30007};
        int udpPort = 30003;
        Path shipment = null;
        for (int i = 0; i < args.length; i++) {
            String value = i + 1 < args.length ? args[i + 1] : null;
            switch (args[i]) {
                case "--portal-port": portalPort = Integer.parseInt(value); i++; break;
                case "--udp-port": udpPort = Integer.parseInt(value); i++; break;
                case "--shipment": shipment = Paths.get(value); i++; break;
                case "--tcp-ports": {
                    String[] parts = value.split(",");
                    tcpPorts = new int[parts.length];
                    for (int p = 0; p < parts.length; p++) tcpPorts[p] = Integer.parseInt(parts[p].trim());
                    i++;
                    break;
                }
                default:
                    System.err.println("usage: java stubs/servers/StubServers.java [--portal-port N]"
                            + " [--tcp-ports N,N] [--udp-port N] [--shipment FILE]");
                    System.exit(2);
            }
        }
        Portal portal = new Portal(portalPort, shipment);
        Listener listener = new Listener(tcpPorts, udpPort);
        portal.start();
        listener.start();
        System.out.println("portal   http://127.0.0.1:" + portal.port() + "/  (device services under /services/)"
                + (shipment != null ? "  shipment " + shipment : "  no shipment file"));
        StringBuilder tcp = new StringBuilder();
        for (int p : listener.tcpPorts()) tcp.append(tcp.length() == 0 ? "" : ",").append(p);
        System.out.println("listener 127.0.0.1 tcp:" + tcp + " udp:" + listener.udpPort());
        CountDownLatch stopped = new CountDownLatch(1);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            listener.stop();
            portal.stop();
            stopped.countDown();
        }));
        stopped.await();
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    static String newToken() {
        byte[] bytes = new byte[24];
        RANDOM.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }

    /** Replaces line breaks so that one exchange prints as one line. */
    static String oneLine(String s) {
        return s.replace("\r", "").replace("\n", " ");
    }

    /** The portal API: device services under /services/, shipments, log ingest and webhook at the root. */
    public static class Portal {
        private final int requestedPort;
        private final Path shipmentFile;
        private HttpServer server;
        private ExecutorService executor;

        private final List<String> smsOutbox = new CopyOnWriteArrayList<>();
        private final List<String> webhookAlerts = new CopyOnWriteArrayList<>();
        private final List<String> logEntries = new CopyOnWriteArrayList<>();

        /** Devices by phone number and by IMEI. */
        private final Map<String, Device> devicesByNumber = new HashMap<>();
        private final Map<String, Device> devicesByImei = new HashMap<>();
        /** Device access tokens (registration) -> device. */
        private final Map<String, Device> deviceTokens = new HashMap<>();
        /** Latest one-time code sent to each number, and numbers whose code was verified. */
        private final Map<String, String> pendingCodes = new HashMap<>();
        private final Set<String> verifiedNumbers = new HashSet<>();
        /** Shipment tokens: every token known -> device IMEI; the one valid token per IMEI. */
        private final Map<String, String> shipmentTokenOwner = new HashMap<>();
        private final Map<String, String> currentShipmentToken = new HashMap<>();
        /** Shipment status per device IMEI. */
        private final Map<String, String> shipmentStatus = new HashMap<>();

        public Portal(int port, Path shipmentFileOrNull) {
            this.requestedPort = port;
            this.shipmentFile = shipmentFileOrNull;
        }

        public void start() throws IOException {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
            executor = Executors.newFixedThreadPool(4);
            server.setExecutor(executor);
            server.createContext("/", this::handle);
            server.start();
        }

        public void stop() {
            if (server != null) server.stop(0);
            if (executor != null) executor.shutdownNow();
        }

        public int port() {
            return server.getAddress().getPort();
        }

        /** Lines "SMS to <number>: <code> is your verification code", oldest first. */
        public List<String> smsOutbox() {
            return smsOutbox;
        }

        /** Alert bodies received on the webhook, as JSON text. */
        public List<String> webhookAlerts() {
            return webhookAlerts;
        }

        /** Log entries received by the log ingest, each as JSON text. */
        public List<String> logEntries() {
            return logEntries;
        }

        private static class Device {
            String mobileNumber;
            String imei;
            String beeName;
            String beeNumber;
            String fcmToken = "";
            String deviceType = "";
            String accessToken;
            boolean registered;

            Map<String, Object> data() {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("imei", imei);
                m.put("mobile_number", mobileNumber);
                m.put("bee_name", beeName);
                m.put("bee_number", beeNumber);
                return m;
            }
        }

        /** A reply: HTTP status and JSON body. */
        private static class Reply {
            final int status;
            final Object body;

            Reply(int status, Object body) {
                this.status = status;
                this.body = body;
            }
        }

        private static Reply message(int status, String message) {
            return new Reply(status, obj("message", message));
        }

        private static Map<String, Object> obj(Object... keyValues) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (int i = 0; i < keyValues.length; i += 2) m.put((String) keyValues[i], keyValues[i + 1]);
            return m;
        }

        private void handle(HttpExchange exchange) throws IOException {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            String body;
            try (InputStream in = exchange.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            String bearer = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;

            Reply reply;
            try {
                synchronized (this) {
                    reply = route(method, path, query, body, bearer);
                }
            } catch (Json.ParseException e) {
                reply = message(400, "invalid JSON: " + e.getMessage());
            }

            String answer = Json.write(reply.body);
            System.out.println("PORTAL " + method + " " + path + (query != null ? "?" + query : "") + " "
                    + (body.isEmpty() ? "-" : oneLine(body)) + " -> " + reply.status + " " + answer);
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(reply.status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }

        private Reply route(String method, String path, String query, String body, String bearer) {
            String route;
            switch (path) {
                case "/services/otp/send": route = "POST sendOtp"; break;
                case "/services/otp/verify": route = "POST verifyOtp"; break;
                case "/services/device/check": route = "GET checkDevice"; break;
                case "/services/device/register": route = "POST registerDevice"; break;
                case "/services/device/fcm/verify": route = "POST verifyFcm"; break;
                case "/services/device/fcm/refresh": route = "POST refreshFcm"; break;
                case "/shipment/fetch": route = "POST fetchShipment"; break;
                case "/shipment/start": route = "POST shipmentStart"; break;
                case "/shipment/token/refresh": route = "POST refreshToken"; break;
                case "/mobile_app_maab/_json": route = "POST pushLogData"; break;
                case "/webhook/dds-alert": route = "POST pushDDSAlert"; break;
                default: return message(404, "not found");
            }
            if (!route.startsWith(method + " ")) return message(405, "method not allowed");
            switch (route.substring(route.indexOf(' ') + 1)) {
                case "sendOtp": return sendOtp(form(body));
                case "verifyOtp": return verifyOtp(form(body));
                case "checkDevice": return checkDevice(form(query == null ? "" : query));
                case "registerDevice": return registerDevice(jsonObject(body));
                case "verifyFcm": return verifyFcm(jsonObject(body));
                case "refreshFcm": return refreshFcm(jsonObject(body), bearer);
                case "fetchShipment": return fetchShipment(jsonObject(body));
                case "shipmentStart": return shipmentStart(bearer);
                case "refreshToken": return refreshToken(jsonObject(body));
                case "pushLogData": return pushLogData(body);
                default: return pushDDSAlert(body);
            }
        }

        // ---- device services ----

        private Reply sendOtp(Map<String, String> form) {
            String number = form.get("mobile_number");
            if (number == null || number.isEmpty()) return message(400, "mobile_number is required");
            sendCode(number);
            return message(200, "OTP sent");
        }

        /** Picks a new 6-digit code for the number and "texts" it: printed and kept in the outbox. */
        private void sendCode(String number) {
            String code = String.format("%06d", RANDOM.nextInt(1_000_000));
            pendingCodes.put(number, code);
            String sms = "SMS to " + number + ": " + code + " is your verification code";
            smsOutbox.add(sms);
            System.out.println(sms);
        }

        private Reply verifyOtp(Map<String, String> form) {
            String number = form.get("mobile_number");
            String otp = form.get("otp");
            if (number != null && otp != null && otp.equals(pendingCodes.get(number))) {
                pendingCodes.remove(number);
                verifiedNumbers.add(number);
                return message(200, "OTP verified");
            }
            return message(400, "Invalid OTP");
        }

        /**
         * The device on record for the number (created on first check); "available" while it is
         * not registered. The registration screen opens the code dialog on any answer and has
         * already started listening for the SMS, so the check also sends a code.
         */
        private Reply checkDevice(Map<String, String> query) {
            String number = query.get("mobile_number");
            if (number == null || number.isEmpty()) return message(400, "mobile_number is required");
            Device device = deviceFor(number);
            sendCode(number);
            return new Reply(200, obj("message", device.registered ? "Device already registered" : "available",
                    "data", device.data()));
        }

        private Device deviceFor(String number) {
            Device device = devicesByNumber.get(number);
            if (device == null) {
                device = new Device();
                device.mobileNumber = number;
                device.imei = imeiFor(number);
                device.beeName = "Bee-" + device.imei.substring(10, 14);
                device.beeNumber = "BEE" + device.imei.substring(8, 14);
                devicesByNumber.put(number, device);
                devicesByImei.put(device.imei, device);
            }
            return device;
        }

        /** 15 digits: "35", 12 digits from a hash of the number, and a Luhn check digit. */
        static String imeiFor(String number) {
            byte[] hash;
            try {
                hash = MessageDigest.getInstance("SHA-256").digest(number.getBytes(StandardCharsets.UTF_8));
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
            StringBuilder digits = new StringBuilder("35");
            for (int i = 0; digits.length() < 14; i++) digits.append((hash[i] & 0xff) % 10);
            int sum = 0;
            for (int i = 0; i < 14; i++) {
                int d = digits.charAt(i) - '0';
                if (i % 2 == 1) {
                    d *= 2;
                    if (d > 9) d -= 9;
                }
                sum += d;
            }
            return digits.append((10 - sum % 10) % 10).toString();
        }

        private Reply registerDevice(Map<String, Object> req) {
            String number = str(req, "mobile_number");
            if (number.isEmpty() || !verifiedNumbers.contains(number)) {
                return message(401, "Mobile number is not verified");
            }
            verifiedNumbers.remove(number);
            Device device = deviceFor(number);
            String imei = str(req, "imei");
            if (!imei.isEmpty() && !imei.equals(device.imei)) {
                devicesByImei.remove(device.imei);
                device.imei = imei;
                devicesByImei.put(imei, device);
            }
            if (!str(req, "bee_name").isEmpty()) device.beeName = str(req, "bee_name");
            if (!str(req, "bee_number").isEmpty()) device.beeNumber = str(req, "bee_number");
            device.fcmToken = str(req, "fcm_token");
            device.deviceType = str(req, "device_type");
            if (device.accessToken != null) deviceTokens.remove(device.accessToken);
            device.accessToken = newToken();
            deviceTokens.put(device.accessToken, device);
            device.registered = true;
            return new Reply(200, obj("message", "Device registered", "access_token", device.accessToken));
        }

        private Reply verifyFcm(Map<String, Object> req) {
            Device device = devicesByImei.get(str(req, "imei"));
            if (device == null || !device.registered) return message(404, "Device not found");
            if (!device.fcmToken.equals(str(req, "fcm_token"))) return message(409, "FCM token does not match");
            return new Reply(200, obj("message", "FCM token verified", "data", device.data()));
        }

        private Reply refreshFcm(Map<String, Object> req, String bearer) {
            Device device = bearer == null ? null : deviceTokens.get(bearer);
            if (device == null) return message(401, "Invalid access token");
            String imei = str(req, "imei");
            if (!imei.equals(device.imei)) return message(401, "Access token is not this device's");
            String fcm = str(req, "fcm_token");
            if (fcm.isEmpty()) return message(400, "fcm_token is required");
            device.fcmToken = fcm;
            return new Reply(200, obj("message", "FCM token updated", "data", device.data()));
        }

        // ---- shipments ----

        private Reply fetchShipment(Map<String, Object> req) {
            if (shipmentFile == null) return message(404, "No shipment for this device");
            String imei = str(req, "device_imei");
            if (imei.isEmpty()) return message(400, "device_imei is required");
            Map<String, Object> shipment;
            try {
                shipment = asObject(Json.parse(Files.readString(shipmentFile)));
            } catch (IOException | Json.ParseException e) {
                return message(500, "Cannot read shipment file: " + e.getMessage());
            }
            if (shipment == null) return message(500, "Shipment file does not hold a JSON object");
            String uuid = str(req, "shipment_uuid");
            if (!uuid.isEmpty() && !uuid.equals(str(shipment, "shipment_uuid"))) {
                return message(404, "Shipment not found");
            }
            String token = currentShipmentToken.get(imei);
            if (token == null) {
                String fileToken = str(shipment, "access_token");
                if (!fileToken.isEmpty()) {
                    // Known (so it can be refreshed) but never issued, so a start with it is refused.
                    token = fileToken;
                    shipmentTokenOwner.put(token, imei);
                } else {
                    token = issueShipmentToken(imei);
                }
            }
            String fileStatus = str(shipment, "shipment_status");
            String status = shipmentStatus.computeIfAbsent(imei, k -> fileStatus.isEmpty() ? "NOT_STARTED" : fileStatus);
            shipment.put("device_imei", imei);
            shipment.put("access_token", token);
            shipment.put("shipment_status", status);
            return new Reply(200, obj("payload", Json.write(shipment)));
        }

        private String issueShipmentToken(String imei) {
            String token = newToken();
            shipmentTokenOwner.put(token, imei);
            currentShipmentToken.put(imei, token);
            return token;
        }

        private Reply shipmentStart(String bearer) {
            if (bearer == null || bearer.isEmpty()) return message(401, "Missing bearer token");
            String imei = shipmentTokenOwner.get(bearer);
            if (imei == null || !bearer.equals(currentShipmentToken.get(imei))) {
                return message(403, "Access token expired");
            }
            String status = shipmentStatus.getOrDefault(imei, "NOT_STARTED");
            if (!status.equals("NOT_STARTED")) return message(409, "Shipment is already " + status);
            shipmentStatus.put(imei, "STARTED");
            return new Reply(200, obj("message", "Shipment started", "shipment_status", "STARTED"));
        }

        private Reply refreshToken(Map<String, Object> req) {
            String imei = shipmentTokenOwner.get(str(req, "token"));
            if (imei == null) return message(401, "Unknown token");
            String token = issueShipmentToken(imei);
            return new Reply(200, obj("message", "Token refreshed", "data", obj("access_token", token)));
        }

        // ---- log ingest and webhook ----

        private Reply pushLogData(String body) {
            Object parsed = Json.parse(body);
            if (!(parsed instanceof List)) return message(400, "Expected a JSON array");
            int n = 0;
            for (Object entry : (List<?>) parsed) {
                Map<String, Object> e = asObject(entry);
                if (e == null) continue;
                logEntries.add(Json.write(e));
                System.out.println("LOG " + str(e, "serverName") + " " + str(e, "deviceIMEI") + " " + oneLine(str(e, "log")));
                n++;
            }
            return new Reply(200, obj("received", (long) n));
        }

        private Reply pushDDSAlert(String body) {
            Map<String, Object> alert = jsonObject(body);
            String text = Json.write(alert);
            webhookAlerts.add(text);
            System.out.println("ALERT " + text);
            return message(200, "alert received");
        }

        // ---- helpers ----

        private static Map<String, String> form(String encoded) {
            Map<String, String> m = new HashMap<>();
            for (String pair : encoded.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                m.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
            return m;
        }

        private static Map<String, Object> jsonObject(String body) {
            Map<String, Object> m = asObject(Json.parse(body.isBlank() ? "{}" : body));
            if (m == null) throw new Json.ParseException("expected a JSON object");
            return m;
        }

        @SuppressWarnings("unchecked")
        private static Map<String, Object> asObject(Object o) {
            return o instanceof Map ? (Map<String, Object>) o : null;
        }

        /** A string-valued member, "" when missing or null; numbers and booleans as their text. */
        private static String str(Map<String, Object> m, String key) {
            Object v = m.get(key);
            if (v == null || v instanceof Map || v instanceof List) return "";
            return v.toString();
        }
    }

    /** The location listener: TCP packets end with '$' (or the connection's close), UDP ones are datagrams. */
    public static class Listener {
        private final int[] requestedTcpPorts;
        private final int requestedUdpPort;
        private final List<ServerSocket> tcpSockets = new ArrayList<>();
        private DatagramSocket udpSocket;
        private final List<String> packets = new CopyOnWriteArrayList<>();
        private volatile boolean running;

        public Listener(int[] tcpPorts, int udpPort) {
            this.requestedTcpPorts = tcpPorts.clone();
            this.requestedUdpPort = udpPort;
        }

        public void start() throws IOException {
            running = true;
            InetAddress loopback = InetAddress.getLoopbackAddress();
            for (int port : requestedTcpPorts) {
                ServerSocket server = new ServerSocket(port, 50, loopback);
                tcpSockets.add(server);
                Thread accept = new Thread(() -> acceptLoop(server), "listener-tcp-" + server.getLocalPort());
                accept.setDaemon(true);
                accept.start();
            }
            udpSocket = new DatagramSocket(new InetSocketAddress(loopback, requestedUdpPort));
            Thread udp = new Thread(this::udpLoop, "listener-udp-" + udpSocket.getLocalPort());
            udp.setDaemon(true);
            udp.start();
        }

        public void stop() {
            running = false;
            for (ServerSocket s : tcpSockets) {
                try {
                    s.close();
                } catch (IOException ignored) {
                    // closing anyway
                }
            }
            if (udpSocket != null) udpSocket.close();
        }

        /** Every packet received, as sent (a TCP packet keeps its closing '$'), oldest first. */
        public List<String> packets() {
            return packets;
        }

        /** The bound TCP ports, in the order given (an ephemeral port 0 as bound). */
        public int[] tcpPorts() {
            int[] ports = new int[tcpSockets.size()];
            for (int i = 0; i < ports.length; i++) ports[i] = tcpSockets.get(i).getLocalPort();
            return ports;
        }

        public int udpPort() {
            return udpSocket.getLocalPort();
        }

        private void acceptLoop(ServerSocket server) {
            while (running) {
                try {
                    Socket client = server.accept();
                    Thread t = new Thread(() -> readConnection(client, server.getLocalPort()), "listener-conn");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    if (running) System.err.println("LISTENER tcp:" + server.getLocalPort() + " accept failed: " + e);
                }
            }
        }

        /** The device writes the packet text, ending in '$', then closes without reading anything. */
        private void readConnection(Socket client, int port) {
            try (Socket c = client; InputStream in = c.getInputStream()) {
                ByteArrayOutputStream packet = new ByteArrayOutputStream();
                int b;
                while ((b = in.read()) != -1) {
                    packet.write(b);
                    if (b == '$') {
                        record("tcp", port, packet.toString(StandardCharsets.UTF_8));
                        packet.reset();
                    }
                }
                String rest = packet.toString(StandardCharsets.UTF_8);
                if (!rest.isBlank()) record("tcp", port, rest);
            } catch (IOException e) {
                System.err.println("LISTENER tcp:" + port + " read failed: " + e);
            }
        }

        private void udpLoop() {
            byte[] buffer = new byte[65535];
            while (running) {
                try {
                    DatagramPacket dp = new DatagramPacket(buffer, buffer.length);
                    udpSocket.receive(dp);
                    record("udp", udpSocket.getLocalPort(),
                            new String(dp.getData(), dp.getOffset(), dp.getLength(), StandardCharsets.UTF_8));
                } catch (IOException e) {
                    if (running) System.err.println("LISTENER udp: receive failed: " + e);
                }
            }
        }

        private void record(String transport, int port, String packet) {
            packets.add(packet);
            System.out.println("LISTENER " + transport + ":" + port + " " + oneLine(packet));
        }
    }

    /**
     * A tiny JSON reader and writer: objects as LinkedHashMap, arrays as ArrayList, strings,
     * numbers (Long when integral, else Double), Boolean and null.
     */
    static class Json {
        static class ParseException extends RuntimeException {
            ParseException(String message) {
                super(message);
            }
        }

        private final String s;
        private int pos;

        private Json(String s) {
            this.s = s;
        }

        static Object parse(String text) {
            Json p = new Json(text);
            p.skipSpace();
            Object value = p.value();
            p.skipSpace();
            if (p.pos != p.s.length()) throw p.error("trailing text");
            return value;
        }

        private ParseException error(String what) {
            return new ParseException(what + " at " + pos);
        }

        private void skipSpace() {
            while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) pos++;
        }

        private Object value() {
            if (pos >= s.length()) throw error("unexpected end");
            char c = s.charAt(pos);
            switch (c) {
                case '{': return object();
                case '[': return array();
                case '"': return string();
                case 't': return literal("true", Boolean.TRUE);
                case 'f': return literal("false", Boolean.FALSE);
                case 'n': return literal("null", null);
                default:
                    if (c == '-' || (c >= '0' && c <= '9')) return number();
                    throw error("unexpected '" + c + "'");
            }
        }

        private Object literal(String word, Object value) {
            if (!s.startsWith(word, pos)) throw error("bad literal");
            pos += word.length();
            return value;
        }

        private Map<String, Object> object() {
            Map<String, Object> m = new LinkedHashMap<>();
            pos++;
            skipSpace();
            if (pos < s.length() && s.charAt(pos) == '}') {
                pos++;
                return m;
            }
            while (true) {
                skipSpace();
                if (pos >= s.length() || s.charAt(pos) != '"') throw error("expected a key");
                String key = string();
                skipSpace();
                expect(':');
                skipSpace();
                m.put(key, value());
                skipSpace();
                if (pos < s.length() && s.charAt(pos) == ',') {
                    pos++;
                    continue;
                }
                expect('}');
                return m;
            }
        }

        private List<Object> array() {
            List<Object> list = new ArrayList<>();
            pos++;
            skipSpace();
            if (pos < s.length() && s.charAt(pos) == ']') {
                pos++;
                return list;
            }
            while (true) {
                skipSpace();
                list.add(value());
                skipSpace();
                if (pos < s.length() && s.charAt(pos) == ',') {
                    pos++;
                    continue;
                }
                expect(']');
                return list;
            }
        }

        private void expect(char c) {
            if (pos >= s.length() || s.charAt(pos) != c) throw error("expected '" + c + "'");
            pos++;
        }

        private String string() {
            pos++;
            StringBuilder sb = new StringBuilder();
            while (true) {
                if (pos >= s.length()) throw error("unterminated string");
                char c = s.charAt(pos++);
                if (c == '"') return sb.toString();
                if (c != '\\') {
                    sb.append(c);
                    continue;
                }
                if (pos >= s.length()) throw error("unterminated escape");
                char e = s.charAt(pos++);
                switch (e) {
                    case '"': case '\\': case '/': sb.append(e); break;
                    case 'b': sb.append('\b'); break;
                    case 'f': sb.append('\f'); break;
                    case 'n': sb.append('\n'); break;
                    case 'r': sb.append('\r'); break;
                    case 't': sb.append('\t'); break;
                    case 'u':
                        if (pos + 4 > s.length()) throw error("bad \\u escape");
                        sb.append((char) Integer.parseInt(s.substring(pos, pos + 4), 16));
                        pos += 4;
                        break;
                    default: throw error("bad escape");
                }
            }
        }

        private Object number() {
            int start = pos;
            if (s.charAt(pos) == '-') pos++;
            while (pos < s.length() && "0123456789.eE+-".indexOf(s.charAt(pos)) >= 0) pos++;
            String text = s.substring(start, pos);
            try {
                if (text.contains(".") || text.contains("e") || text.contains("E")) return Double.parseDouble(text);
                return Long.parseLong(text);
            } catch (NumberFormatException e) {
                throw error("bad number " + text);
            }
        }

        static String write(Object value) {
            StringBuilder sb = new StringBuilder();
            write(sb, value);
            return sb.toString();
        }

        private static void write(StringBuilder sb, Object value) {
            if (value == null) {
                sb.append("null");
            } else if (value instanceof Map) {
                sb.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                    if (!first) sb.append(',');
                    first = false;
                    writeString(sb, e.getKey().toString());
                    sb.append(':');
                    write(sb, e.getValue());
                }
                sb.append('}');
            } else if (value instanceof List) {
                sb.append('[');
                boolean first = true;
                for (Object o : (List<?>) value) {
                    if (!first) sb.append(',');
                    first = false;
                    write(sb, o);
                }
                sb.append(']');
            } else if (value instanceof Number || value instanceof Boolean) {
                sb.append(value);
            } else {
                writeString(sb, value.toString());
            }
        }

        private static void writeString(StringBuilder sb, String s) {
            sb.append('"');
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                switch (c) {
                    case '"': sb.append("\\\""); break;
                    case '\\': sb.append("\\\\"); break;
                    case '\n': sb.append("\\n"); break;
                    case '\r': sb.append("\\r"); break;
                    case '\t': sb.append("\\t"); break;
                    default:
                        if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                        else sb.append(c);
                }
            }
            sb.append('"');
        }
    }
}
