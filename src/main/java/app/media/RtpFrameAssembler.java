/*
 * Rebuilds one frame from buffered RTP packets. assembleFrame finds the first marker packet and
 * joins the payloads of every packet from the head through it. It then records that packet's
 * timestamp and a flag bit, and drops those packets from the list. payloadSize trims trailerSize
 * bytes from each payload. If no marker packet is buffered yet, the list is left as it is and null
 * is returned.
 */
package app.media;

import app.rtp.RtpPacket;
import app.ui.AppLog;

import java.util.ArrayList;

public final class RtpFrameAssembler {
    public int trailerSize;
    public short payloadType;
    public ArrayList<RtpPacket> packets;
    public short sequence;
    public long timestamp;
    public byte flags;
    public ArrayList units;
    public Boolean marker;

    public final byte[] assembleFrame() {
        // The scan, copy and removals all run under the list's monitor, so code adding packets
        // needs the same lock to avoid interleaving with them.
        synchronized (this.packets) {
            if (this.packets.size() == 0) {
                return null;
            }
            int seq = -1;
            for (int i = 0; i < this.packets.size(); i++) {
                RtpPacket pkt = this.packets.get(i);
                if (seq == -1) {
                    seq = pkt.getSequence();
                }
                if (pkt.isMarker()) {
                    pkt.getSequence();
                    int totalLen = 0;
                    // Payloads are joined in list order, and nothing here reorders them by
                    // sequence number.
                    for (int j = 0; j <= i; j++) {
                        RtpPacket part = this.packets.get(j);
                        totalLen += payloadSize(part);
                    }
                    byte[] data = new byte[totalLen];
                    int offset = 0;
                    for (int j = 0; j <= i; j++) {
                        RtpPacket part = this.packets.get(j);
                        int payloadSize = payloadSize(part);
                        if (payloadSize > 0) {
                            System.arraycopy(part.getPayload(), 0, data, offset, payloadSize);
                        }
                        offset += payloadSize;
                    }
                    // Packets shorter than 12 bytes give timestamp 0. Otherwise the timestamp is
                    // read from the packet data starting at byte 4.
                    long updatedTimestamp = pkt.length >= 12 ? RtpPacket.bytesToLong(pkt.data, 4, 8) : 0L;
                    this.timestamp = updatedTimestamp;
                    int flagIndex = pkt.length - 1;
                    byte flagByte = flagIndex >= 0 && flagIndex < pkt.data.length ? pkt.data[flagIndex] : 0;
                    // Bit 0x04 of the packet's last byte sets flags to 1 or 0. A zero length reads
                    // no byte and gives 0.
                    boolean isLastPacket = (flagByte & 4) != 0;
                    this.flags = (byte) (isLastPacket ? 1 : 0);
                    // Runs i+1 times, removing the head each time, so exactly the packets that
                    // went into the frame leave the list. Packets after the marker stay for the
                    // next call.
                    for (int removed = i; removed >= 0; removed--) {
                        this.packets.remove(0);
                    }
                    int remains = this.packets.size();
                    if (remains > 0) {
                        AppLog.logInfo("RtpMuxer", String.format("remains %d first seq = %d", Integer.valueOf(remains), Integer.valueOf(this.packets.get(0).getSequence())));
                    }
                    return data;
                }
            }
            return null;
        }
    }

    private int payloadSize(RtpPacket part) {
        int packetLength = part.length;
        // Packets shorter than a fixed RTP header carry no payload
        int payloadLength = packetLength >= 12 ? packetLength - part.getHeaderLength() : 0;
        // For example, a 1012-byte packet with a 12-byte header and trailerSize 4 gives 996
        // payload bytes. A negative result is clamped to 0, so the copy skips that packet.
        int size = payloadLength - this.trailerSize;
        return size > 0 ? size : 0;
    }
}
