package app.protocol;

import android.os.SystemClock;

import app.codec.ProtocolCodes;
import app.welsafen.ClientSession;
import app.welsafen.ThreadWorker;
import app.settings.AppSettings;
import app.ui.AppLog;
import app.ui.MultiTypeCallback;
import app.util.AudioRouting;

import com.fasterxml.jackson.databind.node.ObjectNode;

import device.hardware.BleUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.SSLSocket;

public final class CommandSender extends ThreadWorker {
    public AtomicLong commandSent;
    public AtomicLong heartbeatSent;
    public CommandQueue history;
    public ClientSession session;
    public MultiTypeCallback listener;
    public MultiTypeCallback connector;
    public int idleTicks;
    public CommandQueue outgoing;
    public OutputStream output;

    public void execute() throws IOException, InterruptedException {
        while (!this.cancelled) {
            synchronized (this.lock) {
                if (this.outgoing.size() == 0) {
                    this.lock.wait(300);
                }
                if (!this.cancelled) {
                    Packet packet = (Packet) this.outgoing.peek();
                    if (packet != null) {
                        if (AudioRouting.categoryOf(packet.command) == 83) {
                            this.outgoing.remove();
                            synchronized (this.history) {
                                while (true) {
                                    Packet packet2 = (Packet) this.history.poll();
                                    if (packet2 == null) {
                                        break;
                                    }
                                    if (ClientSession.pingEnabled) {
                                        this.output.write(packet2.serialize());
                                        this.output.flush();
                                    }
                                }
                            }
                        } else {
                            this.output.write(packet.serialize());
                            this.output.flush();
                            this.outgoing.remove();
                            switch (AudioRouting.categoryOf(packet.command)) {
                                case 1:
                                    this.heartbeatSent.set(SystemClock.uptimeMillis());
                                    break;
                                case 2:
                                    break;
                                default:
                                    this.commandSent.set(SystemClock.uptimeMillis());
                                    break;
                            }
                            switch (AudioRouting.categoryOf(packet.command)) {
                                case 1:
                                case 2:
                                case 10:
                                case 15:
                                case 48:
                                case 49:
                                    break;
                                default:
                                    AppLog.logVerbose("FleetCommandSender", "command sent: " + ProtocolCodes.opcodeName(packet.command));
                                    break;
                            }
                        }
                    } else {
                        int i = this.idleTicks + 1;
                        this.idleTicks = i;
                        if (i == 5 && AppSettings.modeLevel > AppSettings.modeThreshold && AppSettings.keepAliveEnabled) {
                            this.output.write(toPacket(new ServiceCommand(4, (byte) 0)).serialize());
                            this.output.flush();
                            this.idleTicks = 0;
                        }
                    }
                }
            }
        }
    }

    public void logError(Class cls) {
        super.logError(CommandSender.class);
    }

    public void prepare() throws IOException {
        this.heartbeatSent.set(0);
        this.commandSent.set(0);
        while (true) {
            Packet packet = (Packet) this.outgoing.poll();
            if (packet == null) {
                break;
            }
            if (packet.flag.booleanValue()) {
                this.history.add(packet);
                if (this.history.size() > 1000) {
                    this.history.remove();
                }
            }
        }
        this.output = ((SSLSocket) this.connector.target).getOutputStream();
    }

    public void cleanup() throws IOException {
        this.output.close();
        while (true) {
            Packet packet = (Packet) this.outgoing.poll();
            if (packet != null) {
                if (packet.flag.booleanValue()) {
                    this.history.add(packet);
                    if (this.history.size() > 1000) {
                        this.history.remove();
                    }
                }
            } else {
                return;
            }
        }
    }

    public void dropPendingPings() {
        synchronized (this.lock) {
            Object[] array = this.outgoing.toArray();
            Vector vector = new Vector();
            for (Object obj : array) {
                Packet packet = (Packet) obj;
                if (packet.command == 2) {
                    vector.add(packet);
                }
            }
            this.outgoing.removeAll(vector);
        }
    }

    public void send(Message2 message) {
        try {
            Packet packet = toPacket(message);
            synchronized (this.lock) {
                this.outgoing.add(packet);
                this.lock.notify();
            }
        } catch (Exception e) {
            AppLog.logError("FleetCommandSender", e.getMessage());
        }
    }

    public static Packet toPacket(Message2 message2) {
        ObjectNode json;
        synchronized (Message2.mapperLock) {
            json = message2.toJson();
        }
        byte[] bArr = json != null ? Message2.toBytes(json) : null;
        int command = message2.command;
        Boolean compressed = message2.compressed;
        Packet packet = new Packet();
        packet.version = 10000;
        packet.flag = Boolean.FALSE;
        packet.headerSize = 8;
        if (compressed) {
            try {
                ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                GZIPOutputStream gzipStream = new GZIPOutputStream(byteStream);
                gzipStream.write(bArr, 0, bArr.length);
                gzipStream.close();
                bArr = byteStream.toByteArray();
            } catch (Exception e) {
                AppLog.logError("FleetCommand", e.getMessage());
            }
        }
        if (bArr != null) {
            // Prefix the body with a compression flag byte and the 4-byte body length
            byte[] framed = new byte[bArr.length + 5];
            framed[0] = compressed.booleanValue() ? (byte) 1 : (byte) 0;
            System.arraycopy(BleUtils.intToBytes(bArr.length), 0, framed, 1, 4);
            System.arraycopy(bArr, 0, framed, 5, bArr.length);
            bArr = framed;
        }
        packet.command = command;
        packet.data = bArr;
        packet.flag = message2.flag;
        return packet;
    }
}
