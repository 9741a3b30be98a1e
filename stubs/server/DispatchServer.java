// Stand-in for the dispatch server, which is outside code that can't be had here: a small TLS server on 127.0.0.1
// that runs the client's login sequence, serves the accounts, users, contacts, groups and profiles of a data file
// (stubs/server/server-data.json), answers PING, tells the other connected clients when a user comes online or goes
// offline, and relays RTP between the clients on its two UDP ports. Its code<->wire values come from the project's
// own table (app.codec.ProtocolCodes), so both ends share one table. Start: see README.
package server;

import app.codec.ProtocolCodes;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import de.undercouch.bson4jackson.BsonFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.security.KeyStore;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

public final class DispatchServer {
    // Internal codes (ProtocolCodes.opcodeName).
    static final int PING = 2, PONG = 3, ACK = 6, NACK = 7, LOGIN_RESPONSE = 8, DEVICE_CONTEXT = 9,
            SERVER_CONFIG = 12, DEVICE_CONFIG = 13, LOGIN = 17, DATAEX = 41;
    static final int USERS = 10, CONTACTS = 11, GROUPS = 12, PROFILES = 30;
    // The status picker: DEVICE_CONTROL {TagID} from a client, the tag list (DATAEX type 13).
    static final int DEVICE_CONTROL = 18, TAGS = 13;

    private final ObjectMapper json = new ObjectMapper();
    private final ObjectMapper bson = new ObjectMapper(new BsonFactory());
    private final JsonNode data;
    private final File keyStore;
    private final List<Client> clients = new CopyOnWriteArrayList<>();
    private final Set<SocketAddress> mediaPeers = ConcurrentHashMap.newKeySet();
    private SSLServerSocket serverSocket;
    private DatagramSocket audioSocket, videoSocket;
    private volatile boolean running;

    public DispatchServer(File dataFile, File keyStore) throws IOException {
        this.data = json.readTree(dataFile);
        this.keyStore = keyStore;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 10000;
        File data = new File(args.length > 1 ? args[1] : "stubs/server/server-data.json");
        DispatchServer server = new DispatchServer(data, new File("stubs/server/server.p12"));
        server.start(port);
        System.out.println("Dispatch server on 127.0.0.1:" + server.getPort() + " (" + data + ")");
        Thread.currentThread().join();
    }

    /** Binds TLS on 127.0.0.1:port (0 = any free port) and the two UDP relay ports, then accepts clients. */
    public void start(int port) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            store.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, "changeit".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        serverSocket = (SSLServerSocket) context.getServerSocketFactory().createServerSocket(port, 50, loopback);
        audioSocket = new DatagramSocket(new InetSocketAddress(loopback, 0));
        videoSocket = new DatagramSocket(new InetSocketAddress(loopback, 0));
        running = true;
        thread("accept", this::acceptLoop);
        thread("audio-relay", () -> relay(audioSocket));
        thread("video-relay", () -> relay(videoSocket));
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void stop() {
        running = false;
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        audioSocket.close();
        videoSocket.close();
        for (Client client : clients) {
            client.close();
        }
    }

    private static void thread(String name, Runnable body) {
        Thread thread = new Thread(body, "dispatch-server-" + name);
        thread.setDaemon(true);
        thread.start();
    }

    private void acceptLoop() {
        while (running) {
            try {
                Client client = new Client(serverSocket.accept());
                thread("client", client::run);
            } catch (IOException e) {
                return;
            }
        }
    }

    // Every RTP packet is passed on to the other clients that have sent on the same socket.
    private void relay(DatagramSocket socket) {
        byte[] buffer = new byte[65536];
        while (running) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                SocketAddress from = packet.getSocketAddress();
                mediaPeers.add(from);
                for (SocketAddress peer : mediaPeers) {
                    if (!peer.equals(from)) {
                        socket.send(new DatagramPacket(packet.getData(), packet.getLength(), peer));
                    }
                }
            } catch (IOException e) {
                return;
            }
        }
    }

    private ObjectNode findAccount(String login) {
        for (JsonNode contact : data.path("contacts")) {
            if (contact.path("login").asText().equals(login) && contact.has("password")) {
                return (ObjectNode) contact;
            }
        }
        return null;
    }

    private ObjectNode list(int objectType, int action, ArrayNode objects) {
        ObjectNode body = bson.createObjectNode();
        body.put("ObjectType", objectType);
        body.put("Action", action);
        body.putObject("Payload").set("DataObjetcs", objects);
        return body;
    }

    // The user entry of a connected client, as FleetDataStore reads type 10.
    private ObjectNode userEntry(UUID id, JsonNode account, String description) {
        ObjectNode user = bson.createObjectNode();
        user.put("ID", id.toString());
        user.put("Type", 0);
        user.put("UserID", account.path("id").asText());
        user.put("StatusID", data.path("onlineStatusId").asText(new UUID(0, 0).toString()));
        user.put("Login", account.path("login").asText());
        user.put("UserName", account.path("name").asText());
        user.put("DeviceDescription", description);
        user.put("AvatarHash", "");
        user.put("IsLinked", true);
        return user;
    }

    private ArrayNode users() {
        ArrayNode users = bson.createArrayNode();
        for (JsonNode user : data.path("users")) {
            JsonNode account = contactById(user.path("contactId").asText());
            if (account != null) {
                users.add(userEntry(UUID.fromString(user.path("id").asText()), account, user.path("description").asText()));
            }
        }
        for (Client client : clients) {
            if (client.user != null) {
                users.add(client.user);
            }
        }
        return users;
    }

    private JsonNode contactById(String id) {
        for (JsonNode contact : data.path("contacts")) {
            if (contact.path("id").asText().equals(id)) {
                return contact;
            }
        }
        return null;
    }

    private ArrayNode contacts() {
        ArrayNode contacts = bson.createArrayNode();
        for (JsonNode c : data.path("contacts")) {
            ObjectNode contact = contacts.addObject();
            contact.put("ID", c.path("id").asText());
            contact.put("Login", c.path("login").asText());
            contact.put("Name", c.path("name").asText());
            contact.put("Priority", c.path("priority").asInt());
            contact.put("Permissions", c.path("permissions").asInt());
            if (c.hasNonNull("profileId")) {
                contact.put("ProfileID", c.path("profileId").asText());
            }
        }
        return contacts;
    }

    private ArrayNode groups() {
        ArrayNode groups = bson.createArrayNode();
        for (JsonNode g : data.path("groups")) {
            ObjectNode group = groups.addObject();
            group.put("ID", g.path("id").asText());
            group.put("Type", g.path("type").asInt());
            group.put("Name", g.path("name").asText());
            group.put("Priority", g.path("priority").asInt());
            group.put("Emergency", g.path("emergency").asInt());
            group.put("AllCall", g.path("allCall").asInt());
            group.put("Broadcast", g.path("broadcast").asInt());
            group.put("RxOnly", g.path("rxOnly").asBoolean());
        }
        return groups;
    }

    // The status tags, as FleetDataStore reads type 13 (Color is the ARGB colour).
    private ArrayNode tags() {
        ArrayNode tags = bson.createArrayNode();
        for (JsonNode t : data.path("tags")) {
            ObjectNode tag = tags.addObject();
            tag.put("ID", t.path("id").asText());
            tag.put("Type", 0);
            tag.put("Name", t.path("name").asText());
            tag.put("Color", t.path("color").asInt());
        }
        return tags;
    }

    private ArrayNode profiles() {
        ArrayNode profiles = bson.createArrayNode();
        for (JsonNode p : data.path("profiles")) {
            ObjectNode profile = profiles.addObject();
            profile.put("ProfileID", p.path("id").asText());
            profile.put("Name", p.path("name").asText());
            profile.put("Description", p.path("description").asText());
            profile.put("Profile", p.path("profile").toString());
        }
        return profiles;
    }

    /** Dispatcher console: a status tag changed its name or colour; every logged-in client gets it (type 13 action 3). */
    public void changeTag(String id, String name, int color) {
        ArrayNode objects = bson.createArrayNode();
        objects.addObject().put("ID", id).put("Type", 0).put("Name", name).put("Color", color);
        for (Client client : clients) {
            if (client.user != null) {
                client.sendQuietly(DATAEX, list(TAGS, 3, objects));
            }
        }
    }

    private void broadcast(Client from, int action, ObjectNode user) {
        ArrayNode objects = bson.createArrayNode();
        objects.add(user);
        for (Client client : clients) {
            if (client != from && client.user != null) {
                client.sendQuietly(DATAEX, list(USERS, action, objects));
            }
        }
    }

    /** One connected client: the login sequence, then PING/PONG until it goes away. */
    private final class Client {
        private final Socket socket;
        private DataOutputStream out;
        private ObjectNode user;

        Client(Socket socket) {
            this.socket = socket;
        }

        void run() {
            clients.add(this);
            try {
                out = new DataOutputStream(socket.getOutputStream());
                DataInputStream in = new DataInputStream(socket.getInputStream());
                login(in);
                while (running) {
                    Frame frame = read(in);
                    if (frame.code == PING) {
                        send(PONG, null);
                    } else if (frame.code == DEVICE_CONTROL && frame.body.has("TagID")) {
                        setStatus(frame.body.path("TagID").asText());
                    }
                }
            } catch (IOException e) {
                // the client went away
            } finally {
                clients.remove(this);
                close();
                if (user != null) {
                    ObjectNode gone = bson.createObjectNode();
                    gone.put("ID", user.path("ID").asText());
                    broadcast(this, 2, gone);
                }
            }
        }

        // The client chose a status tag (zero: none): its user entry takes it, and every client, this one too, gets
        // the changed entry.
        private void setStatus(String tagId) {
            if (user != null) {
                user.put("StatusID", tagId);
                broadcast(null, 3, user);
            }
        }

        // Runs the login sequence; a refused client stays connected, not logged in, until it closes.
        private void login(DataInputStream in) throws IOException {
            ObjectNode config = bson.createObjectNode();
            config.put("CodecType", 0);
            config.put("SampleRate", data.path("sampleRate").asInt(16000));
            config.put("CodecMode", 20);
            config.put("AudioPort", audioSocket.getLocalPort());
            config.put("VideoPort", videoSocket.getLocalPort());
            config.put("LocalPort", freePortPair());
            send(SERVER_CONFIG, config);

            Frame device = expect(in, DEVICE_CONFIG);
            if (device.body.path("VersionCode").asInt() < data.path("minVersionCode").asInt()) {
                ObjectNode refused = bson.createObjectNode();
                refused.put("Reason", 1);
                refused.put("UpdateSize", 0);
                refused.put("ServerVersion", data.path("serverVersion").asText());
                send(NACK, refused);
                return;
            }
            ObjectNode accepted = bson.createObjectNode();
            accepted.put("Encryption", false);
            accepted.put("ServerTime", System.currentTimeMillis());
            accepted.put("ServerVersion", data.path("serverVersion").asText());
            accepted.put("ProtocolVersion", "5.8.1.3");
            send(ACK, accepted);

            expect(in, LOGIN);
            ObjectNode account = findAccount(device.body.path("Login").asText());
            ObjectNode result = bson.createObjectNode();
            int code = account == null || !account.path("password").asText().equals(device.body.path("Password").asText())
                    ? 2 : account.path("locked").asBoolean() ? 7 : 0;
            result.put("Result", code);
            if (code != 0) {
                send(LOGIN_RESPONSE, result);
                return;
            }
            result.put("SessionID", account.path("id").asText());
            send(LOGIN_RESPONSE, result);

            ObjectNode context = bson.createObjectNode();
            context.put("PingTimeout", data.path("pingTimeout").asInt(30000));
            context.put("SampleRate", data.path("sampleRate").asInt(16000));
            context.put("LogoHash", "");
            send(DEVICE_CONTEXT, context);

            JsonNode device2 = device.body.path("User");
            String id = device2.path("ID").asText();
            user = userEntry(id.isEmpty() ? UUID.randomUUID() : UUID.fromString(id), account,
                    device2.path("DeviceDescription").asText());
            send(DATAEX, list(PROFILES, 0, profiles()));
            send(DATAEX, list(CONTACTS, 0, contacts()));
            send(DATAEX, list(GROUPS, 0, groups()));
            send(DATAEX, list(TAGS, 0, tags()));
            send(DATAEX, list(USERS, 0, users()));
            broadcast(this, 1, user);
        }

        private Frame expect(DataInputStream in, int code) throws IOException {
            while (true) {
                Frame frame = read(in);
                if (frame.code == code) {
                    return frame;
                }
                if (frame.code == PING) {
                    send(PONG, null);
                }
            }
        }

        // [int32 total length][int16 10000][int16 wire code][flags][int32 body length][BSON | gzip(BSON)]
        private Frame read(DataInputStream in) throws IOException {
            int total = in.readInt();
            byte[] rest = new byte[total - 4];
            in.readFully(rest);
            DataInputStream frame = new DataInputStream(new ByteArrayInputStream(rest));
            short first = frame.readShort();
            Frame result = new Frame();
            int offset;
            if (first == 10000) {
                result.code = ProtocolCodes.toInternalCode(frame.readShort());
                offset = 4;
            } else {
                result.code = ProtocolCodes.toInternalCode(first);
                offset = 2;
            }
            result.body = bson.createObjectNode();
            if (first == 10000 && rest.length > offset + 5) {
                boolean gzip = (frame.readByte() & 1) != 0;
                byte[] body = new byte[frame.readInt()];
                frame.readFully(body);
                InputStream bodyIn = new ByteArrayInputStream(body);
                if (gzip) {
                    bodyIn = new GZIPInputStream(bodyIn);
                }
                JsonNode tree = bson.readTree(bodyIn);
                if (tree instanceof ObjectNode) {
                    result.body = (ObjectNode) tree;
                }
            }
            return result;
        }

        synchronized void send(int code, ObjectNode body) throws IOException {
            byte[] bytes = body == null ? new byte[0] : bson.writeValueAsBytes(body);
            ByteArrayOutputStream frame = new ByteArrayOutputStream();
            DataOutputStream w = new DataOutputStream(frame);
            int length = 8 + (bytes.length == 0 ? 0 : 5 + bytes.length);
            w.writeInt(length);
            w.writeShort(10000);
            w.writeShort(ProtocolCodes.wireOf(code));
            if (bytes.length != 0) {
                w.writeByte(0);
                w.writeInt(bytes.length);
                w.write(bytes);
            }
            out.write(frame.toByteArray());
            out.flush();
        }

        void sendQuietly(int code, ObjectNode body) {
            try {
                send(code, body);
            } catch (IOException ignored) {
                // that client is going away
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    // Two consecutive free UDP ports on this machine for the client's audio and video.
    private static int freePortPair() throws IOException {
        for (int attempt = 0; attempt < 50; attempt++) {
            try (DatagramSocket probe = new DatagramSocket(0)) {
                int port = probe.getLocalPort();
                if (port < 65535) {
                    try (DatagramSocket next = new DatagramSocket(port + 1)) {
                        return port;
                    } catch (IOException busy) {
                        // try another pair
                    }
                }
            }
        }
        throw new IOException("no free UDP port pair");
    }

    private static final class Frame {
        int code;
        ObjectNode body;
    }
}
