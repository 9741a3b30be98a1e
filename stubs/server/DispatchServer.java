// Stand-in for the dispatch server, which is outside code that can't be had here: a small TLS server on 127.0.0.1
// that runs the client's login sequence, serves the accounts, users, contacts, groups and profiles of a data file
// (stubs/server/server-data.json), answers PING, tells the other connected clients when a user comes online or goes
// offline, keeps the push-to-talk floors (PTT_REQUEST, CALL_RESPONSE, PTT_SELECT_GROUP), sends the data file's
// location requests (DATAEX 15, then GPS_SERVER_REQUEST to each client one names), passes each reported position on
// to the other clients (28 -> 29), relays RTP between the clients on its two UDP ports (a talker's RTP to the
// clients of that talk only; a call's video only while the sender has it on; a talk's audio is kept as its recording
// and served on request), and relays chat
// messages (storage jobs) to a user or to a group's logged-in clients,
// keeping their attachments and serving them in chunks; it lists each account's guard tours and runs their start,
// stop and point confirmations (Tours), passes a client's SOS alarm to every client until a dispatcher clears it
// (console). Its code<->wire values come from the project's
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
import java.nio.file.Files;
import java.nio.ByteBuffer;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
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
            SERVER_CONFIG = 12, DEVICE_CONFIG = 13, LOGIN = 17, DATAEX = 41,
            CALL_RESPONSE = 35, PTT_REQUEST = 37, PTT_RESPONSE = 38, PTT_SELECT_GROUP = 40;
    static final int USERS = 10, CONTACTS = 11, GROUPS = 12, PROFILES = 30;
    // The dispatcher console's jobs (settings push and export, confirm requests, listen-in) and the remote log.
    public static final int SIMPLE_MESSAGE = 11, OTAP_JOB_REQUEST = 54, OTAP_JOB_RESPONSE = 55,
            OTAP_SETTINGS_REQUEST = 59, OTAP_SETTINGS_RESPONSE = 60, COMMAND_REQUEST = 74, COMMAND_RESPONSE = 75,
            COMMAND_CONFIRM = 76, DEVICE_STEALTH_CONTROL = 77;
    static final int GPS_SERVER_REQUEST = 26, GPS_RESULT_TO_SERVER = 28, GPS_RESULT_TO_CLIENT = 29, LOCATION_REQUESTS = 15;
    static final int JOB_REQUEST = 48, JOB_CONTENT = 49, JOB_CONTENT_REQUEST = 50, JOB_STATE = 51, JOB_CONTROL = 52;
    static final int RESOURCE_REQUEST = 67, RESOURCE_RESPONSE = 68, RESOURCE_READ = 69, RESOURCE_FETCH = 70,
            RESOURCE_CLOSE = 71;
    static final int CHUNK = 4096;
    static final int UPDATE = 14, UPDATE_INFO = 15, UPDATE_BLOCK = 16, OTAP_JOB_CONTENT = 57,
            OTAP_JOB_CONTENT_REQUEST = 58;
    // The status picker: DEVICE_CONTROL {TagID} from a client, the tag list (DATAEX type 13).
    static final int DEVICE_CONTROL = 18, TAGS = 13;
    public static final int TOURS = 16, WELSAFEN_UPDATE = 72, WELSAFEN_POINT_UPDATE = 73;
    // Voice calls: CALL_INVITE, CALL_CONTROL, PTT_CONTROL (the answer to an invite), SIP_REQUEST/SIP_RESPONSE.
    static final int CALL_INVITE = 34, CALL_CONTROL = 36, PTT_CONTROL = 39, SIP_REQUEST = 65, SIP_RESPONSE = 66;
    // SOS: START_EMERGENCY from a client, EMERGENCY to every client, EMERGENCY_ACK when a dispatcher clears it.
    static final int START_EMERGENCY = 79, EMERGENCY = 80, EMERGENCY_ACK = 82;
    /** The active alarms (EMERGENCY bodies), by EmergencyID. */
    private final Map<String, ObjectNode> alarms = new ConcurrentHashMap<>();
    // Bluetooth buttons: the device list request and reports (Mode 1 all, 0 one found, 2 scan ended), a remote press.
    public static final int DICTIONARY_REQUEST = 61, DICTIONARY_DATA = 62, BEACON_REQUEST = 63;

    private final ObjectMapper json = new ObjectMapper();
    private final ObjectMapper bson = new ObjectMapper(new BsonFactory());
    private final JsonNode data;
    private final File keyStore;
    private final List<Client> clients = new CopyOnWriteArrayList<>();
    private final Set<SocketAddress> mediaPeers = ConcurrentHashMap.newKeySet();
    private final Map<Integer, Integer> rtpByPort = new ConcurrentHashMap<>();
    private final Map<UUID, Talk> talks = new ConcurrentHashMap<>();
    private final Map<UUID, Call> calls = new ConcurrentHashMap<>();
    private SSLServerSocket serverSocket;
    private DatagramSocket audioSocket, videoSocket;
    private volatile boolean running;
    private final Map<UUID, Job> jobs = new ConcurrentHashMap<>();
    /** The recordings of the talks, by session id: each RTP payload the talker sent, after its length (2 bytes). */
    private final Map<String, ByteArrayOutputStream> recordings = new ConcurrentHashMap<>();
    /** Ids of the jobs whose transfer a client stopped (STORAGE_JOB_CONTROL_REQUEST). */
    public final Set<UUID> stopped = ConcurrentHashMap.newKeySet();
    // The update package that the data file names (null: none), and the job states the clients reported.
    private final byte[] updatePackage;
    private final Map<String, Integer> jobStates = new ConcurrentHashMap<>();
    private final Tours tours;

    public DispatchServer(File dataFile, File keyStore) throws IOException {
        this.data = json.readTree(dataFile);
        this.keyStore = keyStore;
        String update = data.path("updatePackage").asText("");
        this.updatePackage = update.isEmpty() ? null : Files.readAllBytes(dataFile.toPath().resolveSibling(update));
        this.tours = new Tours(bson, data);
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
        thread("audio-relay", () -> relay(audioSocket, new ConcurrentHashMap<>()));
        thread("video-relay", () -> relay(videoSocket, new ConcurrentHashMap<>()));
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

    // The RTP of a talk's holder goes to the other clients of that talk, whose addresses are known by the SSRC of
    // their DEVICE_CONFIG; other clients of a talk send only to be known. Every other RTP packet is passed on to the
    // other clients that have sent on the same socket.
    private void relay(DatagramSocket socket, Map<Integer, SocketAddress> senders) {
        byte[] buffer = new byte[65536];
        while (running) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                SocketAddress from = packet.getSocketAddress();
                int ssrc = packet.getLength() >= 12 ? ByteBuffer.wrap(buffer, 8, 4).getInt() : 0;
                senders.put(ssrc, from);
                Call call = callOf(ssrc);
                if (call != null && call.connected) {
                    Client other = call.caller.ssrc == ssrc ? call.callee : call.caller;
                    SocketAddress to = senders.get(other.ssrc);
                    if (socket == videoSocket) { // a party's video, while it is on, to the other's video port
                        to = !call.video.contains(ssrc) ? null
                                : to != null ? to : new InetSocketAddress(other.socket.getInetAddress(), other.mediaPort + 1);
                    }
                    if (to != null) {
                        socket.send(new DatagramPacket(packet.getData(), packet.getLength(), to));
                    }
                    continue;
                }
                Talk talk = talkOf(ssrc);
                if (talk != null) {
                    if (talk.holder.ssrc == ssrc && socket == audioSocket) {
                        record(talk.sessionId.toString(), packet);
                    }
                    for (Client member : talk.holder.ssrc == ssrc ? talk.members : List.<Client>of()) {
                        SocketAddress to = senders.get(member.ssrc);
                        if (member != talk.holder && to != null) {
                            socket.send(new DatagramPacket(packet.getData(), packet.getLength(), to));
                        }
                    }
                    continue;
                }
                mediaPeers.add(from);
                rtpByPort.merge(((InetSocketAddress) from).getPort(), 1, Integer::sum);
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

    /** Dispatcher console: replaces the location requests and sends the new list to every logged-in client. */
    public void setLocationRequests(ArrayNode requests) {
        ((ObjectNode) data).set("locationRequests", requests);
        for (Client client : clients) {
            if (client.user != null) {
                client.sendQuietly(DATAEX, list(LOCATION_REQUESTS, 0, locationRequests()));
            }
        }
    }

    /** Dispatcher console: replaces the guard tours and sends every logged-in client its list. */
    public void setTours(ArrayNode list) {
        ((ObjectNode) data).set("tours", list);
        for (Client client : clients) {
            if (client.user != null) {
                client.sendQuietly(DATAEX, list(TOURS, 0, tours.of(client.user.path("UserID").asText())));
            }
        }
    }

    // The location requests as FleetDataStore reads type 15: all four fields and the three target lists.
    private ArrayNode locationRequests() {
        ArrayNode requests = bson.createArrayNode();
        for (JsonNode r : data.path("locationRequests")) {
            ObjectNode request = requests.addObject();
            request.put("requestID", r.path("id").asText());
            request.put("Type", r.path("type").asInt());
            request.put("Timing", r.path("timing").asInt());
            request.put("Period", r.path("period").asInt());
            request.put("Distance", r.path("distance").asDouble());
            for (String[] targets : new String[][] {{"deviceIds", "ToDevicesIDs"}, {"userIds", "ToUserIDs"}, {"groupIds", "ToGroupIDs"}}) {
                ArrayNode ids = request.putArray(targets[1]);
                for (JsonNode id : r.path(targets[0])) {
                    ids.addObject().put("ID", id.asText());
                }
            }
        }
        return requests;
    }

    /** Dispatcher console: an update job (OTAP Operation 1) for the clients logged in as login; content on request. */
    public void pushUpdateJob(String login, UUID jobId, String version, byte[] content) {
        for (Client client : clients) {
            if (client.user != null && client.user.path("Login").asText().equals(login)) {
                client.jobs.put(jobId.toString(), new ByteArrayInputStream(content));
                ObjectNode job = bson.createObjectNode();
                job.put("Operation", 1);
                job.put("JobID", jobId.toString());
                job.put("Version", version);
                client.sendQuietly(OTAP_JOB_REQUEST, job);
            }
        }
    }

    /** The state a client reported for a job in its DEVICE_CONFIG (null: none reported). */
    public Integer jobState(UUID jobId) {
        return jobStates.get(jobId.toString());
    }

    // True when version a is newer than b, compared part by part (numbers as numbers, a missing part as 0).
    static boolean isNewer(String a, String b) {
        String[] x = a.split("[.-]"), y = b.split("[.-]");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            String p = i < x.length ? x[i] : "0", q = i < y.length ? y[i] : "0";
            int c = p.matches("\\d+") && q.matches("\\d+")
                    ? Long.compare(Long.parseLong(p), Long.parseLong(q)) : p.compareTo(q);
            if (c != 0) {
                return c > 0;
            }
        }
        return false;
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

    /** A chat message: from a client (or a data-file user without one) to a user or group, with its attachment. */
    private static final class Job {
        UUID id;
        Client from;
        ObjectNode message;
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        boolean complete;
    }

    /**
     * Dispatcher console: a message from a data-file user (by login) to a login or a group name, with an
     * attachment when fileName is given. Returns the message id.
     */
    public UUID consoleMessage(String fromLogin, String to, String text, String fileName, byte[] content) {
        JsonNode contact = null;
        for (JsonNode c : data.path("contacts")) {
            if (c.path("login").asText().equals(fromLogin)) {
                contact = c;
            }
        }
        String device = "";
        for (JsonNode u : data.path("users")) {
            if (contact != null && u.path("contactId").asText().equals(contact.path("id").asText())) {
                device = u.path("id").asText();
            }
        }
        String target = to;
        for (JsonNode g : data.path("groups")) {
            if (g.path("name").asText().equals(to)) {
                target = g.path("id").asText();
            }
        }
        ObjectNode account = findAccount(to);
        if (account != null) {
            target = account.path("id").asText();
        }
        Job job = new Job();
        job.id = UUID.randomUUID();
        job.message = message(job.id, contact, device, target, text, fileName, content == null ? 0 : content.length);
        if (content != null) {
            job.content.write(content, 0, content.length);
        }
        job.complete = true;
        jobs.put(job.id, job);
        deliver(job);
        return job.id;
    }

    private ObjectNode message(UUID id, JsonNode sender, String device, String target, String text, String fileName,
            int size) {
        ObjectNode m = bson.createObjectNode();
        m.put("JobID", id.toString());
        m.put("SenderID", sender == null ? "" : sender.path("id").asText());
        m.put("DeviceID", device);
        m.put("SenderName", sender == null ? "" : sender.path("name").asText());
        for (JsonNode g : data.path("groups")) {
            if (g.path("id").asText().equals(target)) {
                m.put("GroupID", target);
            }
        }
        m.put("Target", target);
        m.put("Text", text);
        m.put("Time", System.currentTimeMillis());
        if (fileName != null && !fileName.isEmpty()) {
            m.put("FileName", fileName);
            m.put("Size", size);
        }
        return m;
    }

    // The storage jobs of a logged-in client: a message it sends (48, its attachment asked for with 50 and taken
    // from 49 chunks), a download it asks for (50) and a stop (52).
    private void onJob(Client client, Frame frame) throws IOException {
        JsonNode body = frame.body;
        if (body.path("JobID").asText().isEmpty()) {
            return;
        }
        UUID id = UUID.fromString(body.path("JobID").asText());
        Job job = jobs.get(id);
        if (frame.code == JOB_REQUEST && client.user != null && body.has("Target")) {
            job = new Job();
            job.id = id;
            job.from = client;
            String fileName = body.path("FileName").asText("");
            job.message = message(id, contactById(client.user.path("UserID").asText()), client.user.path("ID").asText(),
                    body.path("Target").asText(), body.path("Text").asText(), fileName, body.path("Size").asInt());
            jobs.put(id, job);
            if (fileName.isEmpty()) {
                job.complete = true;
                deliver(job);
            } else {
                ObjectNode request = bson.createObjectNode();
                request.put("JobID", id.toString());
                client.send(JOB_CONTENT_REQUEST, request);
            }
        } else if (frame.code == JOB_CONTENT && job != null && job.from == client && !job.complete) {
            byte[] chunk = body.path("Data").binaryValue();
            if (chunk != null) {
                job.content.write(chunk, 0, chunk.length);
            }
            if ((body.path("DataFlags").asInt() & 1) != 0) {
                job.complete = true;
                deliver(job);
            }
        } else if (frame.code == JOB_CONTENT_REQUEST && job != null && job.complete) {
            stopped.remove(id);
            Job serving = job;
            thread("transfer", () -> serve(client, serving));
        } else if (frame.code == JOB_CONTROL) {
            stopped.add(id);
        }
    }

    // Sends the attachment in chunks (the last one flagged DataFlags 1), until the client stops the transfer.
    private void serve(Client client, Job job) {
        byte[] content = job.content.toByteArray();
        int offset = 0;
        do {
            if (stopped.contains(job.id)) {
                return;
            }
            int length = Math.min(CHUNK, content.length - offset);
            ObjectNode chunk = bson.createObjectNode();
            chunk.put("JobID", job.id.toString());
            chunk.put("ContentType", 0);
            chunk.put("DataFlags", offset + length >= content.length ? 1 : 0);
            chunk.put("Data", Arrays.copyOfRange(content, offset, offset + length));
            client.sendQuietly(JOB_CONTENT, chunk);
            offset += length;
        } while (offset < content.length);
    }

    // Hands the message to its user's clients or to every other logged-in client for a group; the sender hears
    // State 30 (taken) and, once a user's client has it, 60 (delivered).
    private void deliver(Job job) {
        String target = job.message.path("Target").asText();
        boolean group = job.message.has("GroupID");
        boolean delivered = false;
        for (Client client : clients) {
            if (client.user == null || client == job.from) {
                continue;
            }
            if (group || target.equals(client.user.path("ID").asText()) || target.equals(client.user.path("UserID").asText())) {
                client.sendQuietly(JOB_REQUEST, job.message);
                delivered = true;
            }
        }
        if (job.from != null) {
            ObjectNode state = bson.createObjectNode();
            state.put("JobID", job.id.toString());
            state.put("State", 30);
            job.from.sendQuietly(JOB_STATE, state);
            if (delivered && !group) {
                state.put("State", 60);
                job.from.sendQuietly(JOB_STATE, state);
            }
        }
    }

    /** Dispatcher console: clears every active alarm (clearAlarm with an empty note). */
    public void clearAlarms() {
        for (String id : alarms.keySet()) {
            clearAlarm(UUID.fromString(id), "");
        }
    }

    /** One connected client: the login sequence, then PING/PONG until it goes away. */
    private final class Client {
        private final Socket socket;
        private DataOutputStream out;
        private ObjectNode user;
        private int mediaPort;
        private final Map<Integer, List<ObjectNode>> inbox = new ConcurrentHashMap<>();
        /** The read position in each recording this client opened (RESOURCE_REQUEST), by FileID. */
        private final Map<String, Integer> reads = new ConcurrentHashMap<>();
        /** The last position this client reported, as sent to the others (29). */
        private ObjectNode position;
        // The update package being served, and the content of the update jobs pushed to this client, by JobID.
        private ByteArrayInputStream update;
        private final Map<String, ByteArrayInputStream> jobs = new ConcurrentHashMap<>();
        private int ssrc;
        private UUID group;
        // The Bluetooth buttons this client reported (DICTIONARY_DATA), each {Name, Address, IsPtt, IsSos}.
        private final List<JsonNode> buttons = new CopyOnWriteArrayList<>();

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
                    } else {
                        keep(frame);
                        if (frame.code == GPS_RESULT_TO_SERVER) {
                            reportPosition(frame.body);
                        } else if (frame.code >= JOB_REQUEST && frame.code <= JOB_CONTROL) {
                            onJob(this, frame);
                        } else if (frame.code >= RESOURCE_REQUEST && frame.code <= RESOURCE_CLOSE) {
                            onResource(this, frame);
                        } else if (frame.code == PTT_REQUEST) {
                            pttRequest(this, frame.body);
                        } else if (frame.code == PTT_SELECT_GROUP) {
                            group = readUuid(frame.body, "GroupID");
                        } else if (frame.code == DEVICE_CONTROL && frame.body.has("TagID")) {
                            setStatus(frame.body.path("TagID").asText());
                        } else if (frame.code == WELSAFEN_UPDATE || frame.code == WELSAFEN_POINT_UPDATE) {
                            String owner = user.path("UserID").asText();
                            ObjectNode answer = frame.code == WELSAFEN_UPDATE
                                    ? tours.update(frame.body, owner, user.path("UserName").asText()) : tours.confirm(frame.body, owner);
                            if (answer != null) {
                                send(frame.code, answer);
                            }
                        } else if (frame.code == START_EMERGENCY) {
                            alarm(frame.body.path("EmergencyID").asText(), frame.body.get("ProfileID"),
                                    frame.body.path("Reason").asInt(), user.path("ID").asText(), user.path("UserID").asText());
                        } else if (frame.code == CALL_INVITE || frame.code == CALL_RESPONSE
                                || frame.code == CALL_CONTROL || frame.code == SIP_REQUEST) {
                            onCall(this, frame);
                        } else if (frame.code == DICTIONARY_DATA) {
                            reportButtons(frame.body);
                        }
                    }
                    update(frame);
                }
            } catch (IOException e) {
                // the client went away
            } finally {
                clients.remove(this);
                leaveTalks(this);
                for (Call call : calls.values()) {
                    if (call.caller == this || call.callee == this) {
                        endCall(this, call);
                    }
                }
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

        // Mode 1: the client's whole list, 0: a button it found; each device is its settings JSON text.
        private void reportButtons(ObjectNode body) throws IOException {
            int mode = body.path("Mode").asInt();
            if (mode == 1) {
                buttons.clear();
            }
            if (mode == 0 || mode == 1) {
                for (JsonNode device : body.path("Devices")) {
                    buttons.add(json.readTree(device.asText()));
                }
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
            config.put("LocalPort", mediaPort = freePortPair());
            send(SERVER_CONFIG, config);

            Frame device = expect(in, DEVICE_CONFIG);
            if (device.body.hasNonNull("JobID")) {
                jobStates.put(device.body.path("JobID").asText(), device.body.path("JobState").asInt());
            }
            if (device.body.path("VersionCode").asInt() < data.path("minVersionCode").asInt()) {
                ObjectNode refused = bson.createObjectNode();
                refused.put("Reason", 1);
                refused.put("UpdateSize", updatePackage == null ? 0 : updatePackage.length);
                refused.put("ServerVersion", data.path("serverVersion").asText());
                send(NACK, refused);
                return;
            }
            ObjectNode accepted = bson.createObjectNode();
            accepted.put("Encryption", false);
            accepted.put("ServerTime", System.currentTimeMillis());
            accepted.put("ServerVersion", data.path("serverVersion").asText());
            accepted.put("ProtocolVersion", "5.8.1.3");
            boolean newer = isNewer(data.path("serverVersion").asText(), device.body.path("VersionName").asText());
            accepted.put("UpdateSize", newer && updatePackage != null ? updatePackage.length : 0);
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
            context.put("ServerFlag", data.path("serverFlag").asBoolean());
            context.put("ServerLog", data.path("serverLog").asBoolean());
            send(DEVICE_CONTEXT, context);

            JsonNode device2 = device.body.path("User");
            String id = device2.path("ID").asText();
            user = userEntry(id.isEmpty() ? UUID.randomUUID() : UUID.fromString(id), account,
                    device2.path("DeviceDescription").asText());
            ssrc = device.body.path("Ssrc").asInt();
            send(DATAEX, list(PROFILES, 0, profiles()));
            send(DATAEX, list(CONTACTS, 0, contacts()));
            send(DATAEX, list(GROUPS, 0, groups()));
            send(DATAEX, list(TAGS, 0, tags()));
            send(DATAEX, list(USERS, 0, users()));
            broadcast(this, 1, user);
            send(DATAEX, list(LOCATION_REQUESTS, 0, locationRequests()));
            send(DATAEX, list(TOURS, 0, tours.of(account.path("id").asText())));
            requestLocations();
            for (Client other : clients) {
                if (other != this && other.position != null) {
                    send(GPS_RESULT_TO_CLIENT, other.position);
                }
            }
        }

        // GPS_SERVER_REQUEST when a location request names this device, its user or a group (every user is in every
        // group of the data file).
        private void requestLocations() throws IOException {
            for (JsonNode r : data.path("locationRequests")) {
                if (r.path("groupIds").size() > 0 || contains(r.path("deviceIds"), user.path("ID").asText())
                        || contains(r.path("userIds"), user.path("UserID").asText())) {
                    send(GPS_SERVER_REQUEST, null);
                    return;
                }
            }
        }

        private boolean contains(JsonNode ids, String id) {
            for (JsonNode each : ids) {
                if (each.asText().equals(id)) {
                    return true;
                }
            }
            return false;
        }

        // Keeps the sender's position and passes it on to the other logged-in clients.
        private void reportPosition(ObjectNode fix) {
            if (user == null) {
                return;
            }
            ObjectNode report = bson.createObjectNode();
            report.put("ID", user.path("UserID").asText());
            report.put("Name", user.path("UserName").asText());
            report.put("Latitude", fix.path("Latitude").asDouble());
            report.put("Longitude", fix.path("Longitude").asDouble());
            report.put("Accuracy", fix.path("Accuracy").asDouble());
            report.put("Time", fix.path("Time").asLong());
            position = report;
            for (Client client : clients) {
                if (client != this && client.user != null) {
                    client.sendQuietly(GPS_RESULT_TO_CLIENT, report);
                }
            }
        }

        // Keeps what the client sent after its login for the console; log lines (SIMPLE_MESSAGE with a Level) are printed.
        private void keep(Frame frame) {
            inbox.computeIfAbsent(frame.code, code -> new CopyOnWriteArrayList<>()).add(frame.body);
            if (frame.code == SIMPLE_MESSAGE && frame.body.has("Level")) {
                System.out.println(user.path("Login").asText() + " log " + frame.body.path("Level").asInt() + ": "
                        + frame.body.path("Text").asText());
            }
        }

        // UPDATE (also while the login waits): UPDATE_INFO {Size} and the first block; each UPDATE_BLOCK asks for the
        // next one. OTAP_JOB_CONTENT_REQUEST {JobID}: the next block of that job's content, the last flagged.
        private void update(Frame frame) throws IOException {
            int blockSize = data.path("updateBlockSize").asInt(16384);
            if (frame.code == UPDATE && updatePackage != null) {
                update = new ByteArrayInputStream(updatePackage);
                ObjectNode info = bson.createObjectNode();
                info.put("Size", updatePackage.length);
                send(UPDATE_INFO, info);
            }
            if ((frame.code == UPDATE || frame.code == UPDATE_BLOCK) && update != null && update.available() > 0) {
                ObjectNode block = bson.createObjectNode();
                block.put("Data", update.readNBytes(blockSize));
                send(UPDATE_BLOCK, block);
            }
            ByteArrayInputStream job = jobs.get(frame.body.path("JobID").asText());
            if (frame.code == OTAP_JOB_CONTENT_REQUEST && job != null) {
                ObjectNode content = bson.createObjectNode();
                content.put("JobID", frame.body.path("JobID").asText());
                content.put("Data", job.readNBytes(blockSize));
                content.put("Flags", job.available() == 0 ? 1 : 0);
                send(OTAP_JOB_CONTENT, content);
            }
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
                update(frame);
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

    // Dispatcher console: what a dispatcher does for the device logged in as the given login (the latest such client).
    private Client client(String login) {
        Client found = null;
        for (Client client : clients) {
            if (client.user != null && client.user.path("Login").asText().equals(login)) {
                found = client;
            }
        }
        if (found == null) {
            throw new IllegalStateException(login + " is not logged in");
        }
        return found;
    }

    /** Sends a settings job (OTAP_JOB_REQUEST operation 0) with the settings JSON; returns its JobID. */
    public UUID pushSettings(String login, String settings) throws IOException {
        UUID id = UUID.randomUUID();
        ObjectNode job = bson.createObjectNode();
        job.put("Operation", 0);
        job.put("JobID", id.toString());
        job.put("Content", settings);
        client(login).send(OTAP_JOB_REQUEST, job);
        return id;
    }

    /** Asks the device for its settings (OTAP_SETTINGS_REQUEST); returns the request's ID. */
    public UUID requestSettings(String login) throws IOException {
        UUID id = UUID.randomUUID();
        ObjectNode request = bson.createObjectNode();
        request.put("ID", id.toString());
        client(login).send(OTAP_SETTINGS_REQUEST, request);
        return id;
    }

    /** Sends a COMMAND_REQUEST, or a COMMAND_RESPONSE with Status 0, carrying the value; returns its ID. */
    public UUID sendCommand(String login, int code, String value) throws IOException {
        UUID id = UUID.randomUUID();
        ObjectNode command = bson.createObjectNode();
        command.put("ID", id.toString());
        command.put("Value", value);
        if (code == COMMAND_RESPONSE) {
            command.put("Status", 0);
        }
        client(login).send(code, command);
        return id;
    }

    /** Starts (media bits, 1 = audio) or stops (0) listening in on the device (DEVICE_STEALTH_CONTROL). */
    public void stealthControl(String login, int media) throws IOException {
        ObjectNode control = bson.createObjectNode();
        control.put("Media", media);
        client(login).send(DEVICE_STEALTH_CONTROL, control);
    }

    /** Dispatcher console: a profile's new settings (its Profile JSON) to every logged-in client (type 30 action 3). */
    public void changeProfile(String id, String name, String profile) {
        ArrayNode objects = bson.createArrayNode();
        objects.addObject().put("ProfileID", id).put("Name", name).put("Description", "").put("Profile", profile);
        for (Client client : clients) {
            if (client.user != null) {
                client.sendQuietly(DATAEX, list(PROFILES, 3, objects));
            }
        }
    }

    // An alarm of a device (ClientID) in a session (SessionID, its user's id): kept, and sent to every logged-in client.
    private void alarm(String id, JsonNode profileId, int reason, String clientId, String sessionId) {
        ObjectNode alarm = bson.createObjectNode();
        alarm.put("EmergencyID", id);
        alarm.set("ProfileID", profileId);
        alarm.put("Reason", reason);
        alarm.put("ClientID", clientId);
        alarm.put("SessionID", sessionId);
        alarms.put(id, alarm);
        for (Client client : clients) {
            if (client.user != null) {
                client.sendQuietly(EMERGENCY, alarm);
            }
        }
    }

    /**
     * Raises an alarm of the data-file user with that login: from its device in the data file, or from the given
     * device id in that user's session; with the user's profile. Returns the EmergencyID.
     */
    public UUID raiseAlarm(String login, UUID deviceId) {
        for (JsonNode contact : data.path("contacts")) {
            if (contact.path("login").asText().equals(login)) {
                String device = deviceId == null ? null : deviceId.toString();
                for (JsonNode u : data.path("users")) {
                    if (device == null && u.path("contactId").asText().equals(contact.path("id").asText())) {
                        device = u.path("id").asText();
                    }
                }
                UUID id = UUID.randomUUID();
                alarm(id.toString(), contact.get("profileId"), 0, device, contact.path("id").asText());
                return id;
            }
        }
        throw new IllegalArgumentException(login + " is not in the data file");
    }

    /** Clears an active alarm with a note: EMERGENCY_ACK {EmergencyID, Content, ClientID of the alarm} to every client. */
    public void clearAlarm(UUID emergencyId, String note) {
        ObjectNode alarm = alarms.remove(emergencyId.toString());
        if (alarm == null) {
            throw new IllegalStateException("no active alarm " + emergencyId);
        }
        ObjectNode ack = bson.createObjectNode();
        ack.put("EmergencyID", emergencyId.toString());
        ack.put("Content", note);
        ack.put("ClientID", alarm.path("ClientID").asText());
        for (Client client : clients) {
            if (client.user != null) {
                client.sendQuietly(EMERGENCY_ACK, ack);
            }
        }
    }

    /** Asks the device for its Bluetooth buttons (DICTIONARY_REQUEST Mode 1): its list, then a scan's finds. */
    public void listButtons(String login) throws IOException {
        ObjectNode request = bson.createObjectNode();
        request.put("Mode", 1);
        client(login).send(DICTIONARY_REQUEST, request);
    }

    /** The Bluetooth buttons the device reported (name, address, roles). */
    public List<JsonNode> buttons(String login) {
        return client(login).buttons;
    }

    /** Presses (or releases) a button of the device remotely (BEACON_REQUEST; key 2 is SOS, others PTT). */
    public void pressButton(String login, int key, boolean pressed) throws IOException {
        ObjectNode press = bson.createObjectNode();
        press.put("Source", 0);
        press.put("Key", key);
        press.put("Action", pressed ? 1 : 0);
        press.put("Pressed", pressed);
        client(login).send(BEACON_REQUEST, press);
    }

    /**
     * Gives the reported buttons with these addresses the PTT and SOS roles (null: none) in a settings job
     * (BluetoothPttDevices, flags as the client writes them); returns its JobID.
     */
    public UUID assignButtons(String login, String pttAddress, String sosAddress) throws IOException {
        ArrayNode devices = json.createArrayNode();
        for (JsonNode button : client(login).buttons) {
            String address = button.path("Address").asText();
            ObjectNode device = devices.addObject();
            device.put("Name", button.path("Name").asText());
            device.put("Address", address);
            device.put("IsPtt", String.valueOf(address.equals(pttAddress)));
            device.put("IsSos", String.valueOf(address.equals(sosAddress)));
        }
        ObjectNode settings = json.createObjectNode();
        settings.set("BluetoothPttDevices", devices);
        return pushSettings(login, json.writeValueAsString(settings));
    }

    /** The bodies of the frames of that code the device sent since its login, in order. */
    public List<ObjectNode> received(String login, int code) {
        return client(login).inbox.getOrDefault(code, List.of());
    }

    /** The RTP packets the device has sent from its media port. */
    public int rtpCount(String login) {
        return rtpByPort.getOrDefault(client(login).mediaPort, 0);
    }

    // Appends the RTP payload of a talker's packet to the recording of the talk.
    private void record(String sessionId, DatagramPacket packet) {
        byte[] rtp = packet.getData();
        int header = 12 + 4 * (rtp[0] & 0x0f);
        int length = packet.getLength() - header;
        if (length > 0) {
            ByteArrayOutputStream recording = recordings.computeIfAbsent(sessionId, id -> new ByteArrayOutputStream());
            synchronized (recording) {
                recording.write(length >> 8);
                recording.write(length);
                recording.write(rtp, header, length);
            }
        }
    }

    // The recordings a client fetches by FileID (a talk's session id): RESOURCE_REQUEST {Mode, FileID} is answered
    // with RESOURCE_RESPONSE {Status, FileID, Size} (Status 1 for an unknown id), each RESOURCE_READ {FileID, Size}
    // with RESOURCE_FETCH {FileID, Data} holding the next bytes, and RESOURCE_CLOSE drops the read position.
    private void onResource(Client client, Frame frame) throws IOException {
        String id = frame.body.path("FileID").asText();
        ByteArrayOutputStream recording = recordings.get(id);
        if (frame.code == RESOURCE_REQUEST) {
            ObjectNode response = bson.createObjectNode();
            response.put("Status", recording == null ? 1 : 0);
            response.put("FileID", id);
            response.put("Size", recording == null ? 0 : recording.size());
            if (recording != null) {
                client.reads.put(id, 0);
            }
            client.send(RESOURCE_RESPONSE, response);
        } else if (frame.code == RESOURCE_READ && recording != null && client.reads.containsKey(id)) {
            byte[] content = recording.toByteArray();
            int offset = client.reads.get(id);
            int end = Math.min(content.length, offset + Math.max(frame.body.path("Size").asInt(), 0));
            client.reads.put(id, end);
            ObjectNode chunk = bson.createObjectNode();
            chunk.put("FileID", id);
            chunk.put("Data", Arrays.copyOfRange(content, offset, end));
            client.send(RESOURCE_FETCH, chunk);
        } else if (frame.code == RESOURCE_CLOSE) {
            client.reads.remove(id);
        }
    }

    /** A push-to-talk floor: a group's (statuses 4-7) or a user's (0-3), its holder and the clients concerned. */
    private static final class Talk {
        UUID target;
        String targetName;
        boolean group;
        UUID sessionId = UUID.randomUUID();
        Client holder;
        List<Client> members = new CopyOnWriteArrayList<>();
    }

    private static UUID readUuid(JsonNode body, String field) {
        try {
            return UUID.fromString(body.path(field).asText());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static UUID idOf(Client client) {
        return UUID.fromString(client.user.path("ID").asText());
    }

    private Talk talkOf(int ssrc) {
        for (Talk talk : talks.values()) {
            for (Client member : talk.members) {
                if (member.ssrc == ssrc) {
                    return talk;
                }
            }
        }
        return null;
    }

    // PTT_REQUEST {CallID, Action}: an even action asks for the floor of the group or user CallID, an odd one gives
    // it back. The answer is PTT_RESPONSE {CallID, Action, State}, State 1 when another client holds that floor.
    private void pttRequest(Client from, ObjectNode body) throws IOException {
        if (from.user == null) {
            return;
        }
        UUID target = readUuid(body, "CallID");
        int action = body.path("Action").asInt();
        int state = 0;
        Talk talk = target == null ? null : talks.get(target);
        if (target != null && action % 2 == 0) {
            Talk called = talks.get(idOf(from));
            if (action == 0 && called != null && idOf(called.holder).equals(target)) {
                // the called user's client joins the talk it was called into
            } else if (talk != null) {
                state = talk.holder == from ? 0 : 1;
            } else {
                startTalk(from, target);
            }
        } else if (talk != null && talk.holder == from) {
            endTalk(talk);
        }
        ObjectNode response = bson.createObjectNode();
        response.put("CallID", body.path("CallID").asText());
        response.put("Action", action);
        response.put("State", state);
        from.send(PTT_RESPONSE, response);
    }

    private void startTalk(Client holder, UUID target) {
        Talk talk = new Talk();
        talk.target = target;
        talk.holder = holder;
        for (JsonNode g : data.path("groups")) {
            if (g.path("id").asText().equals(target.toString())) {
                talk.group = true;
                talk.targetName = g.path("name").asText();
            }
        }
        for (Client client : clients) {
            if (client.user != null && (talk.group || client == holder || idOf(client).equals(target))) {
                talk.members.add(client);
                if (!talk.group && client != holder) {
                    talk.targetName = client.user.path("UserName").asText();
                }
            }
        }
        talks.put(target, talk);
        int base = talk.group ? 4 : 0;
        callResponse(talk, base);
        for (Client member : talk.members) {
            if (talk.group && target.equals(member.group)) {
                member.sendQuietly(CALL_RESPONSE, callStatus(talk, 10));
            }
        }
        callResponse(talk, base + 1);
        for (Client member : talk.group ? List.<Client>of() : talk.members) {
            if (member != holder) {
                member.sendQuietly(CALL_RESPONSE, callStatus(talk, 9)); // the called client's private call is selected
            }
        }
    }

    private void endTalk(Talk talk) {
        talks.remove(talk.target);
        int base = talk.group ? 4 : 0;
        callResponse(talk, base + 2);
        callResponse(talk, base + 3);
    }

    // A client that goes away ends the talks it holds and leaves the others.
    private void leaveTalks(Client client) {
        for (Talk talk : talks.values()) {
            talk.members.remove(client);
            if (talk.holder == client) {
                endTalk(talk);
            }
        }
    }

    private ObjectNode callStatus(Talk talk, int status) {
        ObjectNode body = bson.createObjectNode();
        body.put("Status", status);
        body.put("TargetID", talk.target.toString());
        body.put("TargetName", talk.targetName);
        body.put("UserID", talk.holder.user.path("ID").asText());
        body.put("UserName", talk.holder.user.path("UserName").asText());
        body.put("DeviceID", talk.holder.user.path("ID").asText());
        body.put("SessionID", talk.sessionId.toString());
        return body;
    }

    private void callResponse(Talk talk, int status) {
        ObjectNode body = callStatus(talk, status);
        for (Client member : talk.members) {
            member.sendQuietly(CALL_RESPONSE, body);
        }
    }

    /** A voice (Type 0) or type-10 call between two clients: invited until the callee answers, then connected. */
    private static final class Call {
        UUID id;
        int type;
        Client caller, callee;
        boolean connected;
        /** The SSRCs of the parties whose video is relayed (CALL_CONTROL Control 2 Param 1, till Param 0). */
        final Set<Integer> video = ConcurrentHashMap.newKeySet();
    }

    private Call callOf(int ssrc) {
        for (Call call : calls.values()) {
            if (call.caller.ssrc == ssrc || call.callee.ssrc == ssrc) {
                return call;
            }
        }
        return null;
    }

    // CALL_INVITE {Type, CallID, DeviceID} is passed on to the invited device as CALL_INVITE {UserID, CallID,
    // CallType}, or refused with PTT_CONTROL {CallID, Response 1} when that device is not logged in or in a call. The
    // callee's CALL_RESPONSE {CallID, Response} is the caller's PTT_CONTROL answer. CALL_CONTROL {CallID, Control 1}
    // ends the call for the other party: CALL_CONTROL {CallID, Type 1} once connected, 0 before (a withdrawn invite);
    // a callee that ends the invite refuses it. CALL_CONTROL {CallID, Control 2, Param 1/0} starts/stops relaying the
    // sender's video; {CallID, Type 5, Data} (a camera's rotation and resolution) goes to the other party of a
    // connected call. SIP_REQUEST {UserID} is answered with SIP_RESPONSE {Text}.
    private void onCall(Client from, Frame frame) throws IOException {
        ObjectNode body = frame.body;
        if (from.user == null) {
            return;
        }
        UUID id = readUuid(body, "CallID");
        Call call = id == null ? null : calls.get(id);
        if (frame.code == CALL_INVITE && id != null) {
            Client callee = null;
            for (Client client : clients) {
                if (client.user != null && client != from
                        && client.user.path("ID").asText().equals(body.path("DeviceID").asText())) {
                    callee = client;
                }
            }
            if (callee == null || callOf(callee.ssrc) != null || callOf(from.ssrc) != null) {
                answer(from, id, 1);
                return;
            }
            call = new Call();
            call.id = id;
            call.type = body.path("Type").asInt();
            call.caller = from;
            call.callee = callee;
            calls.put(id, call);
            ObjectNode invite = bson.createObjectNode();
            invite.put("UserID", from.user.path("ID").asText());
            invite.put("CallID", id.toString());
            invite.put("CallType", call.type);
            callee.send(CALL_INVITE, invite);
        } else if (frame.code == CALL_RESPONSE && call != null && call.callee == from && !call.connected) {
            int response = body.path("Response").asInt();
            if (response == 0) {
                call.connected = true;
            } else {
                calls.remove(id);
            }
            answer(call.caller, id, response);
        } else if (frame.code == CALL_CONTROL && call != null && body.path("Control").asInt() == 1) {
            endCall(from, call);
        } else if (frame.code == CALL_CONTROL && call != null && body.path("Control").asInt() == 2) {
            if (body.path("Param").asInt() == 1) {
                call.video.add(from.ssrc);
            } else {
                call.video.remove(from.ssrc);
            }
        } else if (frame.code == CALL_CONTROL && call != null && call.connected && body.path("Type").asInt() == 5) {
            (from == call.caller ? call.callee : call.caller).sendQuietly(CALL_CONTROL, body);
        } else if (frame.code == SIP_REQUEST) {
            JsonNode contact = contactById(body.path("UserID").asText());
            boolean online = false;
            for (Client client : clients) {
                online |= contact != null && client.user != null
                        && client.user.path("UserID").asText().equals(contact.path("id").asText());
            }
            ObjectNode response = bson.createObjectNode();
            response.put("Text", contact == null ? "Unknown contact"
                    : contact.path("name").asText() + (online ? " is available" : " is not available"));
            from.send(SIP_RESPONSE, response);
        }
    }

    // One party ends the call (hangs up, cancels, rejects or goes away): the other one is told.
    private void endCall(Client from, Call call) {
        if (calls.remove(call.id) == null) {
            return;
        }
        if (!call.connected && from == call.callee) {
            answer(call.caller, call.id, 1);
            return;
        }
        ObjectNode control = bson.createObjectNode();
        control.put("CallID", call.id.toString());
        control.put("Type", call.connected ? 1 : 0);
        (from == call.caller ? call.callee : call.caller).sendQuietly(CALL_CONTROL, control);
    }

    private void answer(Client caller, UUID callId, int response) {
        ObjectNode answer = bson.createObjectNode();
        answer.put("CallID", callId.toString());
        answer.put("Response", response);
        caller.sendQuietly(PTT_CONTROL, answer);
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
