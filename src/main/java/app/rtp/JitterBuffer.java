package app.rtp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.TreeMap;

/**
 * One UDP media stream. The sending side (socket, address, port) wraps each payload in packet and
 * sends it. The receiving side (socket, depth, size) keeps up to depth packets ordered by sequence
 * number and hands out the oldest, so late and reordered packets still play in order.
 */
public final class JitterBuffer {
    public final DatagramSocket socket;
    public InetAddress address;
    public int port;
    public RtpPacket packet;
    public volatile int depth;
    public volatile boolean resetRequested;
    public volatile Boolean flushed = Boolean.FALSE;

    private final int size;
    private final TreeMap<Long, RtpPacket> queue = new TreeMap<>();
    private long lastSequence = -1L;
    private long newestSequence = -1L;

    public JitterBuffer(DatagramSocket socket, InetAddress address, int port) {
        this.socket = socket;
        this.address = address;
        this.port = port;
        this.size = 0;
    }

    public JitterBuffer(DatagramSocket socket, int depth, int size) {
        this.socket = socket;
        this.depth = depth;
        this.size = size;
    }

    /**
     * Sends length bytes of payload as the next packet of the stream, stamped with timestamp.
     */
    public void send(byte[] payload, int length, long timestamp) throws IOException {
        RtpPacket rtp = this.packet;
        synchronized (rtp) {
            rtp.setPayload(payload, length);
            rtp.setTimestamp(timestamp);
            socket.send(new DatagramPacket(rtp.data, rtp.length, address, port));
            rtp.setSequence(rtp.getSequence() + 1);
        }
    }

    /**
     * Blocks until a packet is due. While packets wait and nothing new arrives within 60 ms, the
     * oldest waiting one is handed out, so the end of a stream is not held back.
     */
    public RtpPacket nextPacket() throws IOException {
        while (true) {
            if (resetRequested || flushed) {
                queue.clear();
                lastSequence = -1L;
                newestSequence = -1L;
                resetRequested = false;
                flushed = Boolean.FALSE;
            }
            if (!queue.isEmpty() && queue.size() > depth) {
                return takeOldest();
            }
            byte[] buffer = new byte[size];
            DatagramPacket datagram = new DatagramPacket(buffer, buffer.length);
            int timeout = socket.getSoTimeout();
            try {
                if (!queue.isEmpty()) {
                    socket.setSoTimeout(60);
                }
                socket.receive(datagram);
            } catch (SocketTimeoutException e) {
                if (!queue.isEmpty()) {
                    return takeOldest();
                }
                throw e;
            } finally {
                if (!socket.isClosed()) {
                    socket.setSoTimeout(timeout);
                }
            }
            if (datagram.getLength() < 12) {
                continue;
            }
            RtpPacket received = new RtpPacket(datagram.getLength(), buffer);
            long sequence = extend(received.getSequence());
            // Packets not newer than the last one handed out come too late and are dropped.
            if (lastSequence >= 0 && sequence <= lastSequence) {
                continue;
            }
            queue.put(sequence, received);
        }
    }

    /**
     * Counts sequence numbers on past the 16-bit wrap: each number is placed at the nearest
     * position to the newest one received, so 0 after 65535 becomes 65536.
     */
    private long extend(int sequence) {
        if (newestSequence < 0) {
            // Starting one wrap up keeps numbers from a little before the first one positive.
            newestSequence = sequence + 0x10000;
            return newestSequence;
        }
        long extended = newestSequence + (short) (sequence - (int) (newestSequence & 0xFFFF));
        newestSequence = Math.max(newestSequence, extended);
        return extended;
    }

    private RtpPacket takeOldest() {
        Map.Entry<Long, RtpPacket> oldest = queue.pollFirstEntry();
        lastSequence = oldest.getKey();
        return oldest.getValue();
    }
}
