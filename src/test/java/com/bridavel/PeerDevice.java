package com.bridavel;

import app.codec.ProtocolCodes;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import de.undercouch.bson4jackson.BsonFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * The other device in a test: a small protocol client that logs in to the stand-in server as another account of its
 * data file, as a second handset would, and then sends and receives what the job needs. TLS frames
 * [int32 length][int16 10000][int16 wire code][flags][int32 body length][BSON] with the codes of ProtocolCodes
 * (internal codes as in ProtocolCodes.opcodeName), and a UDP socket for RTP. It is not a stand-in for program code.
 */
public final class PeerDevice implements AutoCloseable {
    public static final int ACK = 6, LOGIN_RESPONSE = 8, SERVER_CONFIG = 12, DEVICE_CONFIG = 13, LOGIN = 17,
            DATAEX = 41;

    /** One received message: its internal code and BSON body (empty when it had none). */
    public static final class Message {
        public final int code;
        public final ObjectNode body;

        Message(int code, ObjectNode body) {
            this.code = code;
            this.body = body;
        }
    }

    public final ObjectMapper bson = new ObjectMapper(new BsonFactory());
    /** This device's id (DEVICE_CONFIG User.ID), which the server puts in its user entry. */
    public final UUID deviceId = UUID.randomUUID();
    /** The SSRC of this device's RTP, announced in DEVICE_CONFIG (Ssrc). */
    public final int ssrc = new java.util.Random().nextInt();
    private int rtpSequence;
    /** The server's SERVER_CONFIG body (AudioPort, VideoPort, ...). */
    public ObjectNode serverConfig;
    private final SSLSocket socket;
    private final DataOutputStream out;
    private final List<Message> received = new ArrayList<>();
    private DatagramSocket media, video;
    private volatile boolean closed;

    private PeerDevice(int port) throws Exception {
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, new TrustManager[] {new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String type) {
            }

            public void checkServerTrusted(X509Certificate[] chain, String type) {
            }

            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        }}, null);
        socket = (SSLSocket) context.getSocketFactory().createSocket("127.0.0.1", port);
        out = new DataOutputStream(socket.getOutputStream());
        Thread reader = new Thread(this::readLoop, "peer-device");
        reader.setDaemon(true);
        reader.start();
    }

    /** Connects to the stand-in server on 127.0.0.1:port and logs in; fails unless the login is accepted. */
    public static PeerDevice login(int port, String login, String password) throws Exception {
        PeerDevice peer = new PeerDevice(port);
        peer.serverConfig = peer.await(SERVER_CONFIG, 10000);
        ObjectNode config = peer.body();
        config.put("Login", login);
        config.put("Password", password);
        config.putObject("User").put("ID", peer.deviceId.toString()).put("DeviceDescription", "peer device");
        config.put("VersionCode", Integer.MAX_VALUE);
        config.put("Ssrc", peer.ssrc);
        peer.send(DEVICE_CONFIG, config);
        peer.await(ACK, 10000);
        peer.send(LOGIN, null);
        int result = peer.await(LOGIN_RESPONSE, 10000).path("Result").asInt(-1);
        if (result != 0) {
            peer.close();
            throw new IOException("login of " + login + " refused: " + result);
        }
        return peer;
    }

    /** A new empty BSON body. */
    public ObjectNode body() {
        return bson.createObjectNode();
    }

    /** Sends a message with an internal code and a BSON body (null: none). */
    public synchronized void send(int code, ObjectNode body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : bson.writeValueAsBytes(body);
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        DataOutputStream w = new DataOutputStream(frame);
        w.writeInt(8 + (bytes.length == 0 ? 0 : 5 + bytes.length));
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

    /**
     * The body of the next received message with this code, taken out of what has arrived (messages of other codes
     * stay for later calls); waits up to timeoutMillis, then fails.
     */
    public ObjectNode await(int code, long timeoutMillis) throws IOException, InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        synchronized (received) {
            while (true) {
                for (Iterator<Message> it = received.iterator(); it.hasNext();) {
                    Message message = it.next();
                    if (message.code == code) {
                        it.remove();
                        return message.body;
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0 || closed) {
                    throw new IOException("no message " + ProtocolCodes.opcodeName(code) + " (" + code + ") received");
                }
                received.wait(left);
            }
        }
    }

    /** A UDP socket on loopback for RTP (to the server's AudioPort/VideoPort of serverConfig). */
    public DatagramSocket media() throws IOException {
        if (media == null) {
            media = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0));
        }
        return media;
    }

    /** Sends one RTP packet (payload type 106, this device's SSRC, next sequence number) to the server's AudioPort. */
    public void sendRtp(byte[] payload) throws IOException {
        ByteBuffer packet = ByteBuffer.allocate(12 + payload.length);
        packet.put((byte) 0x80).put((byte) 106).putShort((short) ++rtpSequence).putInt(rtpSequence * 320).putInt(ssrc);
        packet.put(payload);
        media().send(new DatagramPacket(packet.array(), packet.capacity(), InetAddress.getByName("127.0.0.1"),
                serverConfig.path("AudioPort").asInt()));
    }

    /**
     * Sends one video frame as one RTP packet (payload type 96, marker set, the receiver's one-byte trailer 5: a
     * frame's first packet) from this device's video socket to the server's VideoPort.
     */
    public void sendVideo(byte[] frame) throws IOException {
        if (video == null) {
            video = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0));
        }
        ByteBuffer packet = ByteBuffer.allocate(12 + frame.length + 1);
        packet.put((byte) 0x80).put((byte) (0x80 | 96)).putShort((short) ++rtpSequence).putInt(rtpSequence * 3000)
                .putInt(ssrc).put(frame).put((byte) 5);
        video.send(new DatagramPacket(packet.array(), packet.capacity(), InetAddress.getByName("127.0.0.1"),
                serverConfig.path("VideoPort").asInt()));
    }

    /** The payload of the next RTP packet that reaches this device's media socket, or null after timeoutMillis. */
    public byte[] receiveRtp(int timeoutMillis) throws IOException {
        return receive(media(), timeoutMillis);
    }

    /** The payload of the next RTP packet that reaches this device's video socket, or null after timeoutMillis. */
    public byte[] receiveVideo(int timeoutMillis) throws IOException {
        return receive(video, timeoutMillis);
    }

    private static byte[] receive(DatagramSocket socket, int timeoutMillis) throws IOException {
        byte[] buffer = new byte[4096];
        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
        socket.setSoTimeout(timeoutMillis);
        try {
            socket.receive(packet);
        } catch (SocketTimeoutException e) {
            return null;
        }
        int header = 12 + 4 * (buffer[0] & 0x0f);
        byte[] payload = new byte[Math.max(packet.getLength() - header, 0)];
        System.arraycopy(buffer, header, payload, 0, payload.length);
        return payload;
    }

    /** Goes away as a device that drops its link: the server sees the connection close. */
    @Override
    public void close() {
        closed = true;
        try {
            socket.close();
        } catch (IOException ignored) {
        }
        if (media != null) {
            media.close();
        }
        if (video != null) {
            video.close();
        }
        synchronized (received) {
            received.notifyAll();
        }
    }

    private void readLoop() {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            while (!closed) {
                byte[] rest = new byte[in.readInt() - 4];
                in.readFully(rest);
                DataInputStream frame = new DataInputStream(new ByteArrayInputStream(rest));
                short first = frame.readShort();
                int code = ProtocolCodes.toInternalCode(first == 10000 ? frame.readShort() : first);
                ObjectNode body = bson.createObjectNode();
                if (first == 10000 && rest.length > 4 + 5) {
                    boolean gzip = (frame.readByte() & 1) != 0;
                    byte[] bytes = new byte[frame.readInt()];
                    frame.readFully(bytes);
                    InputStream bodyIn = new ByteArrayInputStream(bytes);
                    JsonNode tree = bson.readTree(gzip ? new GZIPInputStream(bodyIn) : bodyIn);
                    if (tree instanceof ObjectNode) {
                        body = (ObjectNode) tree;
                    }
                }
                synchronized (received) {
                    received.add(new Message(code, body));
                    received.notifyAll();
                }
            }
        } catch (IOException e) {
            closed = true;
            synchronized (received) {
                received.notifyAll();
            }
        }
    }
}
