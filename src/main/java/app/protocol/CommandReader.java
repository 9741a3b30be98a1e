package app.protocol;

import android.os.SystemClock;

import app.codec.ProtocolCodes;
import app.welsafen.ThreadWorker;
import app.ui.AppLog;
import app.ui.MultiTypeCallback;
import app.util.AudioRouting;

import device.hardware.BleUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.SSLSocket;

public final class CommandReader extends ThreadWorker {
    public AtomicLong lastReceived;
    public MultiTypeCallback connector;
    public int headerLength;
    public byte[] headerBuf;
    public InputStream input;
    public Object queueLock;
    public CommandQueue queue;
    public byte[] recvData;

    public void execute() {
        try {
            while (!this.cancelled) {
                byte[] decompressed = null;
                this.recvData = null;
                if (!readFully(this.headerBuf, 0, this.headerLength)) {
                    throw new Exception("Error reading from socket");
                }
                int packetLength = BleUtils.readInt(0, this.headerBuf);
                if (packetLength < this.headerLength) {
                    throw new Exception("Invalid packet length: " + packetLength);
                }
                this.recvData = new byte[packetLength];
                int length = this.recvData.length - this.headerLength;
                byte[] bArr = this.headerBuf;
                System.arraycopy(bArr, 0, this.recvData, 0, bArr.length);
                if (readFully(this.recvData, this.headerBuf.length, length)) {
                    byte[] recv = this.recvData;
                    Packet fromBytes = new Packet();
                    fromBytes.version = 10000;
                    fromBytes.flag = Boolean.FALSE;
                    int size = BleUtils.readInt(0, recv);
                    // Packets marked with version 10000 have an 8-byte header, all others a 6-byte one
                    if (BleUtils.readShort(4, recv) != 10000) {
                        fromBytes.headerSize = 6;
                        fromBytes.version = -1;
                        fromBytes.command = ProtocolCodes.toInternalCode(BleUtils.readShort(4, recv));
                        int dataLength = size - 6;
                        fromBytes.data = new byte[dataLength];
                        System.arraycopy(recv, 6, fromBytes.data, 0, dataLength);
                    } else {
                        fromBytes.headerSize = 8;
                        fromBytes.version = BleUtils.readShort(4, recv);
                        fromBytes.command = ProtocolCodes.toInternalCode(BleUtils.readShort(6, recv));
                        int dataLength = size - 8;
                        if (dataLength < 0 || (dataLength != 0 && dataLength < 5)) {
                            throw new Exception("Invalid packet length: " + size);
                        }
                        fromBytes.data = new byte[dataLength];
                        if (dataLength != 0) {
                            System.arraycopy(recv, 8, fromBytes.data, 0, dataLength);
                            // Body starts with a flags byte (bit 0 = compressed) and a 4-byte length
                            byte[] body = fromBytes.data;
                            byte bodyFlags = body[0];
                            int bodyLength = BleUtils.readInt(1, body);
                            if ((bodyFlags & 1) != 0) {
                                try {
                                    decompressed = BleUtils.decompress(bodyLength, fromBytes.data);
                                } catch (Exception e) {
                                    AppLog.logError("FleetCommand", e.getMessage());
                                }
                                fromBytes.data = decompressed;
                            } else {
                                byte[] stripped = new byte[body.length - 5];
                                System.arraycopy(body, 5, stripped, 0, body.length - 5);
                                fromBytes.data = stripped;
                            }
                        }
                    }
                    this.lastReceived.set(SystemClock.uptimeMillis());
                    Message2 parse = fromBytes.parse();
                    int categoryOf = AudioRouting.categoryOf(fromBytes.command);
                    if (categoryOf != 1 && categoryOf != 2 && categoryOf != 15 && categoryOf != 48 && categoryOf != 49) {
                        AppLog.logVerbose("FleetCommandReader", "message recieved: " + parse.toString());
                    }
                    synchronized (this.queueLock) {
                        this.queue.add(parse);
                        this.queueLock.notify();
                    }
                } else {
                    throw new Exception("Error reading from socket");
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public void logError(Class cls) {
        super.logError(CommandReader.class);
    }

    public void prepare() throws IOException {
        this.lastReceived.set(0);
        this.queue.clear();
        this.input = ((SSLSocket) this.connector.target).getInputStream();
    }

    public void cleanup() throws IOException {
        this.input.close();
        this.queue.clear();
    }

    public void stop() {
        this.cancelled = true;
        try {
            ((SSLSocket) this.connector.target).close();
        } catch (Exception unused) {
        }
        try {
            this.input.close();
        } catch (Exception unused2) {
        }
        super.stop();
    }

    public boolean readFully(byte[] bArr, int i, int i2) {
        int i3 = i2 + i;
        int i4 = i;
        while (!this.cancelled && i4 < i3) {
            int i5 = -1;
            try {
                i5 = this.input.read(bArr, i4, i3 - i4);
            } catch (IOException unused) {
            }
            if (i5 == -1) {
                return false;
            }
            i4 += i5;
        }
        return !this.cancelled;
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
