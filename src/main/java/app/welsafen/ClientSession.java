package app.welsafen;

import app.ui.AppLog;
import app.ui.DatabaseHelper;
import app.ui.DispatchTask;
import app.ui.MultiTypeCallback;
import app.ui.FleetDatabase;
import app.ui.NotificationHelper2;
import app.ui.PocBridgeManager;
import app.ui.SelectedItem;
import app.ui.ServerConfig;

import app.protocol.ApkChunkMessage;
import app.protocol.AuthResultMessage;
import app.protocol.CallEndedMessage;
import app.protocol.CallRecord;
import app.protocol.CallCreatedMessage;
import app.protocol.CallStatusMessage;
import app.protocol.CallUpdateMessage;
import app.protocol.ClientConnector;
import app.protocol.CommandProcessor;
import app.protocol.CommandSender;
import app.protocol.ConfirmRequest;
import app.protocol.ConfirmResponse;
import app.protocol.ControlMessage;
import app.protocol.ConversationStatesMessage;
import app.protocol.DataMessage;
import app.protocol.Decryptor;
import app.protocol.EmergencyMessage;
import app.protocol.EventRecord;
import app.protocol.CallRequestMessage;
import app.protocol.CommandReader;
import app.protocol.IncomingJobMessage;
import app.protocol.JobBuffer;
import app.protocol.JobContentMessage;
import app.protocol.JobContentRequest;
import app.protocol.JobFlagsMessage;
import app.protocol.JobStatesMessage;
import app.protocol.JobTimeMessage;
import app.protocol.KeyValueMessage;
import app.protocol.LocationConfigMessage;
import app.protocol.LocationMessage;
import app.protocol.LogEntry;
import app.protocol.LoginRequest;
import app.protocol.MediaMessage;
import app.protocol.MediaRequest;
import app.protocol.Message2;
import app.protocol.CommandQueue;
import app.protocol.NodeMessage;
import app.protocol.OutgoingJobMessage;
import app.protocol.Packet;
import app.protocol.PacketMessage;
import app.protocol.PingTask;
import app.protocol.ProfileMessage;
import app.protocol.PttButtonMessage;
import app.protocol.PttConfigMessage;
import app.protocol.PttConfigRequest;
import app.protocol.RawNodeMessage;
import app.protocol.ServiceCommand;
import app.protocol.SetStatusMessage;
import app.protocol.SettingsMessage;
import app.protocol.SettingsRequest;
import app.protocol.TcpConnection;
import app.protocol.TextMessage;
import app.protocol.TimingMessage;
import app.protocol.UpdateResponseMessage;
import app.protocol.UpdateStatus;
import app.protocol.UserStateMessage;
import app.protocol.VersionInfoMessage;
import app.protocol.VersionSizeMessage;

import app.events.AlarmClearedEvent;
import app.events.AlarmEvent;
import app.events.CallAddedEvent;
import app.events.ControlEvent;
import app.events.DeviceEvent;
import app.events.DownloadProgressEvent;
import app.events.JobEvent;
import app.events.LocationEvent;
import app.events.LoginEvent;
import app.events.MonitoringEvent;
import app.events.CallEvent2;
import app.events.SubscriberStatus;
import app.events.TextEvent;

import app.audio.AudioListener;
import app.audio.AudioReader;
import app.audio.SoundCapture;
import app.audio.VideoReader;

import app.fleet.call.ActiveCall;
import app.fleet.call.CallManager2;
import app.fleet.call.ConferenceCall;

import app.rtp.JitterBuffer;
import app.rtp.RtpPacket;

import app.media.RtpFrameAssembler;

import app.location.LocationCallback;
import app.location.LocationTracker;

import app.cache.ImageCache;
import app.installer.ApkInstaller;
import app.util.AppUtils;
import app.storage.AppStorage;
import app.util.AudioRouting;
import app.codec.ProtocolCodes;

import app.settings.AppSettings;
import app.settings.CustomKey;
import app.settings.SettingsJson;
import app.settings.SipContact;

import device.hardware.BleUtils;
import device.hardware.DeviceHelper;

import ble.BleAccessoryManager;
import ble.DeviceReport;
import ble.PttDetector;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.bridavel.BridaVelSystem;
import com.bridavel.R;
import com.bridavel.client.audiovideo.SoundDevice;
import com.bridavel.client.audiovideo.SoundManager;
import com.bridavel.client.audiovideo.SoundPlayer;
import com.bridavel.client.audiovideo.VideoManager;
import com.bridavel.codecs.Codec;
import com.bridavel.codecs.ICodec;
import com.bridavel.codecs.Opus;
import com.bridavel.video.SDLView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.Random;
import java.util.Timer;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public final class ClientSession implements Runnable, AudioListener {

    public static boolean pingEnabled;
    public static ClientSession current;
    public static String deviceName;
    public static String clientTag;
    public static String sessionLabel;
    public static String serverAddress;
    public static String userGroup = "";
    public static String lastHash = "";
    public static UUID currentUserId;
    public static final RtpFrameAssembler rtpMuxState;
    public DatagramSocket videoSocket;
    public VideoReader videoReceiver;
    public BridaVelSystem listener;
    public BridaVelSystem videoListener;
    public BridaVelSystem hostSystem;
    public ICodec audioCodec;
    public UUID sessionId;
    public int versionCode;
    public String versionName;
    public Timer audioPortTimer;
    public VersionSizeMessage transferInfo;
    public byte[] apkBuffer;
    public int apkBytesReceived;
    public byte[] encodeBuffer;
    public byte[] cryptoKey;
    public Decryptor audioEncryptor;
    public Decryptor videoEncryptor;
    public Decryptor videoDecryptor;
    public InetAddress serverIp;
    public DatagramSocket audioSocket;
    public AudioReader audioReceiver;
    public JitterBuffer audioSender;
    public JitterBuffer videoSender;
    public RtpPacket audioPacket;
    public RtpPacket videoPacket;
    public byte callType = 0;
    public byte callOptions = 0;
    /** PTT status bits shown by DeviceHelper.updatePttStatus: 16 pressed, 32 talking, 64 busy. */
    public byte pttState;
    public Boolean audioMonitored;
    public Boolean videoMonitored;
    public boolean transferCancelled;
    public final MultiTypeCallback commandQueue;
    public final MultiTypeCallback sendQueue;
    public final Object audioLock;
    public final Object videoLock;
    public final Object codecLock;
    public final int audioJitterDepth;
    public Boolean encryptionEnabled;
    public long lastPingTime;
    public final byte[] silenceBuffer;
    public final Object timerLock;
    public final AtomicBoolean connected;
    public Boolean audioSendEnabled;
    public Boolean videoSendEnabled;
    public int audioWarmupCount;
    public int videoWarmupCount;
    public Boolean loggedIn;
    public Boolean serverLogEnabled;
    public Boolean stopped;
    public Boolean userLocked;
    public final ConcurrentSkipListMap activeEntities;
    public final Context appContext;
    public final UUID clientId;
    public final byte[] clientIdBytes;
    public final int ssrc;
    public final JobManager jobManager;
    public final FleetDataStore dataStore;
    public final CallManager2 callManager;
    public final LocationTracker locationTracker;
    public final ServerConfig serverConfig;
    public SoundCapture audioCapture;
    public SoundPlayer soundPlayer;
    public final CommandProcessor commandProcessor;
    public final CommandSender commandSender;
    public final CommandReader heartbeat;
    public final SSLSocketFactory sslSocketFactory;
    public final ClientConnector connector;

    static {
        RtpFrameAssembler state = new RtpFrameAssembler();
        state.payloadType = 0;
        state.trailerSize = 0;
        state.sequence = 0;
        state.marker = Boolean.TRUE;
        state.packets = new ArrayList<>();
        state.units = new ArrayList<>();
        state.flags = 0;
        state.timestamp = 0L;
        rtpMuxState = state;
    }

    public ClientSession(Context context, UUID uuid, ServerConfig serverConfig, SoundCapture capture, SoundPlayer player)
            throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException,
            CertificateException {
        Boolean no = Boolean.FALSE;
        audioMonitored = no;
        videoMonitored = no;
        transferCancelled = false;
        this.commandQueue = new MultiTypeCallback(7, false);
        sendQueue = new MultiTypeCallback(6);
        audioLock = new Object();
        videoLock = new Object();
        codecLock = new Object();
        audioJitterDepth = 2;
        encryptionEnabled = no;
        lastPingTime = 0L;
        silenceBuffer = new byte[0];
        timerLock = new Object();
        connected = new AtomicBoolean(false);
        audioSendEnabled = no;
        videoSendEnabled = no;
        audioWarmupCount = 0;
        videoWarmupCount = 0;
        loggedIn = no;
        serverLogEnabled = no;
        stopped = no;
        userLocked = no;
        activeEntities = new ConcurrentSkipListMap<>();
        appContext = context;
        clientId = uuid;
        clientIdBytes = uuid.toString().replace("-", "").getBytes();
        ssrc = BleUtils.random.nextInt(Integer.MAX_VALUE);
        JobManager jobs = new JobManager();
        jobs.pendingCount = 0;
        jobs.dispatcher = new MultiTypeCallback(6);
        jobs.outgoing = new HashMap<>();
        jobs.incoming = new HashMap<>();
        jobs.lock = new Object();
        PocBridgeManager storage = ImageCache.storage;
        if (storage != null) {
            JobManager.storagePath = (String) storage.tertiary;
        }
        jobs.session = this;
        jobManager = jobs;
        FleetDataStore store = new FleetDataStore();
        UUID.fromString("00000000-0000-0000-0000-000000000000");
        store.users = new LoadFlagMap();
        store.groups = new LoadFlagMap();
        store.contacts = new LoadFlagMap();
        store.tags = new LoadFlagMap();
        store.streams = new LoadFlagMap();
        store.requests = new LoadFlagMap();
        store.devices = new LoadFlagMap();
        store.profiles = new LoadFlagMap();
        store.dataManager = this;
        store.clearAll();
        dataStore = store;
        CallManager2 calls = new CallManager2();
        calls.speakerActive = no;
        calls.eventSink = new MultiTypeCallback(6);
        calls.calls = new ConcurrentHashMap<>();
        calls.localJoined = false;
        UUID emptyUserId = UUID.fromString("00000000-0000-0000-0000-000000000000");
        UUID emptyGroupId = UUID.fromString("00000000-0000-0000-0000-000000000000");
        calls.fallbackContact = new UserStatus(emptyUserId, emptyGroupId, "unknown", "", null);
        calls.session = this;
        callManager = calls;
        LocationTracker tracker = new LocationTracker();
        tracker.locationLock = new Object();
        tracker.sendLock = new Object();
        tracker.stateLock = new Object();
        tracker.tracking = false;
        tracker.reporting = false;
        tracker.started = false;
        String backupHost = null;
        tracker.provider = null;
        tracker.primaryListener = new LocationCallback(tracker, 0);
        tracker.secondaryListener = new LocationCallback(tracker, 1);
        tracker.session = this;
        if (LocationTracker.locationManager == null) {
            LocationTracker.locationManager = (LocationManager) context.getSystemService("location");
        }
        locationTracker = tracker;
        this.serverConfig = serverConfig;
        audioCapture = capture;
        soundPlayer = player;
        ClientSession.serverAddress = serverConfig.host + ":" + serverConfig.cmdPort;
        CommandQueue processorQueue = new CommandQueue();
        CommandQueue senderQueue = new CommandQueue();
        CommandProcessor processor = new CommandProcessor();
        processor.session = this;
        processor.queue = processorQueue;
        commandProcessor = processor;
        MultiTypeCallback connection = this.commandQueue;
        CommandSender sender = new CommandSender();
        AtomicLong sentCount = sender.commandSent = new AtomicLong();
        AtomicLong receivedCount = sender.heartbeatSent = new AtomicLong();
        sender.listener = new MultiTypeCallback(6);
        sender.idleTicks = 0;
        sender.session = this;
        sender.connector = connection;
        sender.outgoing = senderQueue;
        sentCount.set(0L);
        receivedCount.set(0L);
        sender.history = new CommandQueue();
        commandSender = sender;
        MultiTypeCallback heartbeatConnection = this.commandQueue;
        Object processorLock = commandProcessor.lock;
        CommandReader heartbeatProcessor = new CommandReader();
        AtomicLong lastReceived = heartbeatProcessor.lastReceived = new AtomicLong();
        heartbeatProcessor.headerLength = 4;
        heartbeatProcessor.headerBuf = new byte[4];
        heartbeatProcessor.connector = heartbeatConnection;
        heartbeatProcessor.queue = processorQueue;
        heartbeatProcessor.queueLock = processorLock;
        lastReceived.set(0L);
        this.heartbeat = heartbeatProcessor;
        KeyStore keyStore = KeyStore.getInstance("BKS");
        InputStream stream = appContext.getResources().openRawResource(R.raw.server_trust);
        InputStream stream2 = appContext.getResources().openRawResource(R.raw.server_trust2);
        keyStore.load(stream, "KEYSTORE_PASSWORD".toCharArray());
        Certificate certificate = keyStore.getCertificate((String) keyStore.aliases().nextElement());
        keyStore.load(stream2, "KEYSTORE_PASSWORD_2".toCharArray());
        keyStore.getCertificate((String) keyStore.aliases().nextElement());
        keyStore.setCertificateEntry("WalkieFleetServer", certificate);
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init(keyStore);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
        sslSocketFactory = sslContext.getSocketFactory();
        FleetDatabase fleetDatabase = BridaVelSystem.database;
        String address = ClientSession.serverAddress;
        String backupServer = null;
        synchronized (fleetDatabase.helper) {
            Cursor cursor;
            try {
                String selection;
                String[] selectionArgs;
                if (address.contains(":10000")) {
                    selection = "userserver like ? or userserver like ?";
                    selectionArgs = new String[]{address, address.substring(0, address.length() - 6)};
                } else {
                    selection = "userserver like ?";
                    selectionArgs = new String[]{address};
                }
                SQLiteDatabase readableDatabase = ((DatabaseHelper) fleetDatabase.helper).getReadableDatabase();
                fleetDatabase.db = readableDatabase;
                cursor = readableDatabase.query(true, "users", new String[]{"backupserver"}, selection,
                        selectionArgs, null, null, null, null);
                if (cursor.getCount() == 0 || !cursor.moveToFirst()) {
                    cursor.close();
                    ((SQLiteDatabase) fleetDatabase.db).close();
                    cursor = null;
                }
            } catch (SQLiteException e) {
                DeviceHelper.logException(e);
                cursor = null;
            }
            if (cursor != null) {
                backupServer = cursor.getString(cursor.getColumnIndex("backupserver"));
                cursor.close();
                ((SQLiteDatabase) fleetDatabase.db).close();
            }
        }
        int backupPort;
        if (backupServer != null) {
            String[] parts = backupServer.split(":");
            if (parts.length == 2) {
                backupHost = parts[0];
                backupPort = Integer.parseInt(parts[1]);
            } else {
                backupHost = backupServer;
                backupPort = 10000;
            }
        } else {
            backupPort = 0;
        }
        String primaryHost = serverConfig.host;
        int primaryPort = serverConfig.cmdPort;
        MultiTypeCallback connectorConnection = this.commandQueue;
        CommandReader connectorHeartbeat = this.heartbeat;
        CommandSender connectorSender = commandSender;
        ClientConnector clientConnector = new ClientConnector();
        clientConnector.pingIntervalMs = 1000;
        clientConnector.reconnectDelay = 10000;
        clientConnector.clientPingTimeout = 30000;
        clientConnector.retryLimit = 240000;
        clientConnector.serverPingTimeout = 210000;
        clientConnector.secondaryPort = -1;
        clientConnector.state = "Closed";
        clientConnector.spareConnector = new MultiTypeCallback(6);
        clientConnector.stateLock = new Object();
        clientConnector.monitor = new Object();
        clientConnector.session = this;
        clientConnector.secondaryHost = backupHost;
        clientConnector.secondaryPort = backupPort;
        clientConnector.connector = connectorConnection;
        clientConnector.reader = connectorHeartbeat;
        clientConnector.sender = connectorSender;
        clientConnector.primary = new TcpConnection(clientConnector, "Primary", primaryHost, primaryPort);
        if (backupHost != null) {
            clientConnector.secondary = new TcpConnection(clientConnector, "Secondary", backupHost, backupPort);
        }
        connector = clientConnector;
        connector.callback = this;
        commandProcessor.callback = this;
        commandSender.callback = this;
        this.heartbeat.callback = this;
        RtpFrameAssembler state = ClientSession.rtpMuxState;
        state.trailerSize = 1;
        state.units.clear();
        state.sequence = 0;
        state.packets.clear();
        state.sequence = 0;
        state.marker = Boolean.FALSE;
        current = this;
    }

    public final void sendEvent(Message2 message) {
        this.commandSender.send(message);
    }

    public final void stopAudioTimer() {
        if (this.audioPortTimer != null) {
            synchronized (this.timerLock) {
                Timer timer = this.audioPortTimer;
                if (timer != null) {
                    timer.cancel();
                    this.audioPortTimer = null;
                }
            }
        }
    }

    public final void startAudioTimer() {
        if (!this.audioSendEnabled.booleanValue() && !this.videoSendEnabled.booleanValue()) {
            stopAudioTimer();
            return;
        }

        synchronized (this.timerLock) {
            if (this.audioPortTimer == null) {
                this.audioPortTimer = new Timer("AudioPortUpdateTimer");
                if (this.audioSendEnabled.booleanValue()) {
                    this.audioWarmupCount = 0;
                    if (this.audioSender != null) {
                        for (int i = 0; i < 2; i++) {
                            try {
                                this.audioSender.send(this.silenceBuffer, this.silenceBuffer.length, 0L);
                            } catch (Exception e) {
                                break;
                            }
                        }
                    }
                }
                if (this.videoSendEnabled.booleanValue()) {
                    this.videoWarmupCount = 0;
                    if (this.videoSender != null) {
                        for (int j = 0; j < 2; j++) {
                            try {
                                this.videoSender.send(this.silenceBuffer, this.silenceBuffer.length, 0L);
                            } catch (Exception e2) {
                                break;
                            }
                        }
                    }
                }
                this.audioPortTimer.scheduleAtFixedRate(new DispatchTask(this, 6), 0L, 20L);
            }
        }
    }

    public final void applyAudioSettings() {
        this.audioSendEnabled = CallManager2.callState.receivingAudio && !CallManager2.callState.speakerOutput;
        this.videoSendEnabled = CallManager2.callState.videoEnabled && !CallManager2.callState.speakerOutput;
        startAudioTimer();
        if (CallManager2.callState.speakerOutput) {
            SoundDevice.enableRouting();
        } else {
            SoundDevice.disableRouting();
        }
        if (pingEnabled) {
            if (CallManager2.callState.speakerOutput) {
                ClientConnector clientConnector = this.connector;
                try {
                    if (ClientConnector.clientPingTimer == null) {
                        Timer timer = new Timer("ClientPingTimer");
                        ClientConnector.clientPingTimer = timer;
                        PingTask task = new PingTask(clientConnector, 0);
                        long interval = clientConnector.pingIntervalMs;
                        timer.scheduleAtFixedRate(task, interval, interval);
                    }
                } catch (Exception e) {
                    // scheduling failures leave the client ping disabled
                }
            } else {
                this.connector.stopPingTimer();
            }
        }
    }

    // True when the given version is at least 5.8.1.3.
    public static boolean supportsClientPing(String str) {
        ArrayList versionParts = new ArrayList(Arrays.asList(str.split("\\.")));
        ArrayList minimumParts = new ArrayList(Arrays.asList("5.8.1.3".split("\\.")));
        while (minimumParts.size() < versionParts.size()) {
            minimumParts.add("0");
        }
        while (versionParts.size() < minimumParts.size()) {
            versionParts.add("0");
        }
        for (int i = 0; i < versionParts.size(); i++) {
            String str1 = (String) versionParts.get(i);
            String str2 = (String) minimumParts.get(i);
            try {
                int value1 = Integer.parseInt(str1);
                int value2 = Integer.parseInt(str2);
                if (value1 < value2) {
                    return false;
                }
                if (value1 > value2) {
                    return true;
                }
            } catch (Exception ex) {
                if (str1.compareTo(str2) < 0) {
                    return false;
                }
                if (str1.compareTo(str2) > 0) {
                    return true;
                }
            }
        }
        return true;
    }

    public final void readPendingJob(LoginRequest request) {
        String path = ProtocolCodes.appendTwo(new StringBuilder().append(AppStorage.getDirectory(11)), File.separator,
                "BridaVel.tmp");
        File jobFile = new File(path);
        if (!jobFile.exists()) {
            return;
        }
        try {
            Properties properties = new Properties();
            FileInputStream fis = new FileInputStream(jobFile);
            properties.load(fis);
            String str = properties.getProperty("JobID");
            if (str == null) {
                return;
            }
            UUID jobId = UUID.fromString(str);
            String v = properties.getProperty("Version");
            if (v == null) {
                v = "";
            }
            fis.close();
            jobFile.delete();
            request.jobId = jobId;
            if (this.versionName.equals(v)) {
                request.jobState = 0;
            } else {
                request.jobState = 1;
            }
        } catch (Exception ex) {
            // an unreadable job file is ignored
        }
    }

    public final void requestStatus() {
        sendEvent(new ServiceCommand());
    }

    public final void close() {
        this.stopped = Boolean.TRUE;
        ClientConnector clientConnector = this.connector;
        if (clientConnector != null) {
            clientConnector.stop();
        }
        ThreadWorker processor = this.commandProcessor;
        if (processor != null) {
            processor.stop();
        }
        CommandReader heartbeatProcessor = this.heartbeat;
        if (heartbeatProcessor != null) {
            heartbeatProcessor.stop();
        }
        ThreadWorker sender = this.commandSender;
        if (sender != null) {
            sender.stop();
        }
        DatagramSocket socket = this.audioSocket;
        if (socket != null) {
            socket.close();
        }
        DatagramSocket socket2 = this.videoSocket;
        if (socket2 != null) {
            socket2.close();
        }
        try {
            Socket socket3 = (SSLSocket) this.commandQueue.target;
            if (socket3 != null) {
                socket3.close();
            }
        } catch (Exception ex) {
            // the socket may already be closed
        }
        Timer timer = CallManager2.callStateTimer;
        if (timer != null) {
            timer.cancel();
            CallManager2.callStateTimer = null;
        }
        BridaVelSystem listener = this.listener;
        if (listener != null) {
            listener.OnEvent(this, "Closed");
        }
    }

    public final void closeMedia() {
        AudioReader audioReceiver = this.audioReceiver;
        if (audioReceiver != null) {
            audioReceiver.stop();
        }
        VideoReader videoReceiver = this.videoReceiver;
        if (videoReceiver != null) {
            videoReceiver.stop();
        }
        synchronized (this.videoLock) {
            JitterBuffer jitterBuffer = this.videoSender;
            if (jitterBuffer != null) {
                jitterBuffer.socket.close();
                this.videoSender = null;
                this.videoSocket = null;
            }
        }
        synchronized (this.audioLock) {
            JitterBuffer jitterBuffer2 = this.audioSender;
            if (jitterBuffer2 != null) {
                jitterBuffer2.socket.close();
                this.audioSender = null;
                this.audioSocket = null;
            }
        }
    }

    public final void openSockets() throws SocketException, UnknownHostException {
        this.serverIp = InetAddress.getByName(this.serverConfig.host);
        DatagramSocket audioDatagram = new DatagramSocket(null);
        this.audioSocket = audioDatagram;
        audioDatagram.setTrafficClass(0xB8);
        this.audioSocket.setReceiveBufferSize(20000);
        this.audioSocket.setSendBufferSize(10);
        this.audioSocket.setReuseAddress(true);
        this.audioSocket.bind(new InetSocketAddress(this.serverConfig.statusPort));
        this.audioSocket.setSoTimeout(25);
        this.audioSender = new JitterBuffer(this.audioSocket, this.serverIp, this.serverConfig.dataPort);
        byte[] rtpData = new byte[16384];
        RtpPacket rtpPacket = new RtpPacket(16384, rtpData);
        this.audioPacket = rtpPacket;
        rtpPacket.reset();
        this.audioPacket.setSsrc(this.ssrc);
        this.audioPacket.setPayloadType(106);
        this.audioPacket.setSequence(0);
        this.audioPacket.setTimestamp(0L);
        this.audioSender.packet = this.audioPacket;
        DatagramSocket videoDatagram = new DatagramSocket(null);
        this.videoSocket = videoDatagram;
        videoDatagram.setTrafficClass(0xB8);
        this.videoSocket.setReceiveBufferSize(1048576);
        this.videoSocket.setSendBufferSize(2048);
        this.videoSocket.setReuseAddress(true);
        this.videoSocket.bind(new InetSocketAddress(this.serverConfig.eventPort));
        this.videoSocket.setSoTimeout(250);
        this.videoSender = new JitterBuffer(this.videoSocket, this.serverIp, this.serverConfig.mediaPort);
        byte[] rtpDataVideo = new byte[16384];
        RtpPacket rtpPacket2 = new RtpPacket(16384, rtpDataVideo);
        this.videoPacket = rtpPacket2;
        rtpPacket2.reset();
        this.videoPacket.setSsrc(this.ssrc);
        this.videoPacket.setPayloadType(0);
        this.videoPacket.setSequence(0);
        this.videoPacket.setTimestamp(0L);
        this.videoSender.packet = this.videoPacket;
        if (this.audioReceiver == null) {
            ICodec codec = this.audioCodec;
            AudioReader reader = new AudioReader();
            reader.lock2 = new Object();
            reader.lastSeq = 0;
            reader.paused = Boolean.FALSE;
            reader.codec = codec;
            reader.reset();
            this.audioReceiver = reader;
        }
        if (this.videoReceiver == null) {
            VideoReader reader2 = new VideoReader();
            reader2.lastSeq = 0;
            VideoReader.instance = reader2;
            this.videoReceiver = reader2;
        }
        this.audioReceiver.socket = this.audioSocket;
        this.audioReceiver.codec = this.audioCodec;
        this.audioReceiver.jitterBuffer = new JitterBuffer(this.audioSocket, this.audioJitterDepth, 2880);
        this.videoReceiver.socket = this.videoSocket;
        this.videoReceiver.jitterBuffer = new JitterBuffer(this.videoSocket, 300, 5000);
        this.audioReceiver.listener = this;
        this.videoReceiver.listener = this;
    }

    public final void loadVersionInfo() {
        Context context = this.appContext;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            this.versionCode = packageInfo.versionCode;
            this.versionName = packageInfo.versionName;
        } catch (Exception e) {
            // version info stays unchanged
        }
    }

    @Override
    public final void run() {
        ClientConnector clientConnector = this.connector;
        ThreadWorker processor = this.commandProcessor;
        try {
            this.stopped = Boolean.FALSE;
            processor.stop();
            processor.start2("CommandProcessor");

            clientConnector.stop();
            clientConnector.start2("ClientConnector");
        } catch (Exception ex) {
            System.out.println(ex);
            DeviceHelper.logException(ex);
        }
    }

    public final void forwardEntityEvent(ActiveCall call) {
        BridaVelSystem host = this.hostSystem;
        if ((call instanceof ConferenceCall) && this.encryptionEnabled) {
            byte[] bArr = call.sessionId.toString().replace("-", "").getBytes();
            this.cryptoKey = bArr;
            this.audioReceiver.key = bArr;
        }
        if (host != null) {
            BridaVelSystem.ensureInstance();
            BridaVelSystem instance = BridaVelSystem.instance;
            CallAddedEvent event = new CallAddedEvent(call);
            BridaVelSystem.callAddedDispatcher.dispatchEvent(instance, event);
        }
    }

    public final void notifyHostReady() {
        if (this.hostSystem != null) {
            BridaVelSystem instance = BridaVelSystem.instance;
            MultiTypeCallback event = new MultiTypeCallback(4);
            BridaVelSystem.readyDispatcher.dispatchEvent(instance, event);
        }
    }

    public final void onDisconnected(ThreadWorker thread) {
        if (thread.equals(this.heartbeat)) {
            Boolean no = Boolean.FALSE;
            this.loggedIn = no;
            if (this.listener != null) {
                UserStatus user = (UserStatus) BridaVelSystem.dataStore.users.get(BridaVelSystem.localUserId);
                BridaVelSystem.dataStore.users.clear();
                BridaVelSystem.dataStore.contacts.clear();
                BridaVelSystem.dataStore.groups.clear();
                if (user != null) {
                    BridaVelSystem.dataStore.users.put(user.objectId, user);
                }
                this.listener.OnEvent(this, "Disconnected");
            }
            stopAudioTimer();
            dataStore.groups.loaded = false;
            AudioReader audioReader = this.audioReceiver;
            if (audioReader != null) {
                audioReader.stop();
            }
            VideoReader videoReader = this.videoReceiver;
            if (videoReader != null) {
                videoReader.stop();
            }
            this.callType = 0;
            this.callOptions = 0;
            this.audioMonitored = no;
            this.videoMonitored = no;
            this.callManager.updateCallState(no);
            Object signal = this.connector.monitor;
            synchronized (signal) {
                signal.notifyAll();
            }
            PttDetector.setConnected(false);
        }
    }

    public final void handleFileChunk(JobFlagsMessage packet) {
        JobBuffer job = (JobBuffer) SettingsJson.map.get(packet.jobId);
        String fallback = "NullException";
        if (job != null) {
            byte[] bArr = packet.data;
            try {
                if (job.stream == null) {
                    job.stream = new ByteArrayOutputStream();
                }
                job.stream.write(bArr, 0, bArr.length);
                if ((packet.flags & 1) != 0) {
                    job.data = job.stream.toByteArray();
                    job.stream.close();
                    job.stream = null;
                    job.complete = Boolean.TRUE;
                }
            } catch (Exception e) {
                Random random = BleUtils.random;
                String message = e.getMessage();
                AppLog.logError("Job", message == null ? "NullException" : message);
            }
        }
        if (job != null) {
            boolean complete = job.complete;
            UUID jobId = job.id;
            if (complete) {
                if (DeviceHelper.canInstallUpdates()) {
                    try {
                        String directory = AppStorage.getDirectory(11);
                        String separator = File.separator;
                        String installPath = directory + separator + "BridaVel.apk";
                        String tmpPropsPath = AppStorage.getDirectory(11) + separator + "BridaVel.tmp";
                        File apkFile = new File(installPath);
                        if (apkFile.exists()) {
                            apkFile.delete();
                        }
                        FileOutputStream apkOutput = new FileOutputStream(installPath);
                        apkOutput.write(job.data);
                        apkOutput.close();
                        File tmpFile = new File(tmpPropsPath);
                        if (tmpFile.exists()) {
                            tmpFile.delete();
                        }
                        Properties properties = new Properties();
                        FileOutputStream propsOutput = new FileOutputStream(tmpPropsPath);
                        properties.put("JobID", jobId.toString());
                        properties.put("Version", job.version);
                        properties.store(propsOutput, "");
                        propsOutput.close();
                        ApkInstaller.install(apkFile);
                    } catch (Exception ex2) {
                        String message = ex2.getMessage();
                        AppLog.logError("BridaVel", message != null ? message : fallback);
                    }
                }
            } else {
                sendEvent(new PacketMessage(jobId));
            }
        }
    }

    public final void forwardGroupEvent(UUID uuid, String str, UUID uuid2, ConferenceCall report, byte b5) {
        if (this.encryptionEnabled) {
            if (b5 == 9 || b5 == 10 || b5 == 20 || b5 == 21) {
                byte[] bArr = report.sessionId.toString().replace("-", "").getBytes();
                this.cryptoKey = bArr;
                this.audioReceiver.key = bArr;
            }
        } else {
            this.audioReceiver.key = null;
        }
        if (this.hostSystem != null) {
            BridaVelSystem instance = BridaVelSystem.instance;
            CallEvent2 event = new CallEvent2(uuid, str, uuid2, report, b5);
            BridaVelSystem.notificationDispatcher.dispatchEvent(instance, event);
        }
    }

    public final void handleLoginResponse(boolean success, VersionInfoMessage response, UpdateResponseMessage failure) {
        this.connected.set(true);
        loadVersionInfo();
        if (success) {
            this.userLocked = Boolean.FALSE;
            this.encryptionEnabled = response.compatible;
            this.lastPingTime = response.timestamp;
            String version = this.versionName;
            List allTokens = Arrays.asList(response.versionName.replace(".", "-").split("-"));
            ArrayList serverParts = new ArrayList(allTokens);
            List allTokens2 = Arrays.asList(version.replace(".", "-").split("-"));
            ArrayList clientParts = new ArrayList(allTokens2);
            while (clientParts.size() < serverParts.size()) {
                clientParts.add("0");
            }
            while (serverParts.size() < clientParts.size()) {
                serverParts.add("0");
            }
            // the server version is compared part by part with the client version
            int i = 0;
            Boolean serverIsNewer;
            while (true) {
                if (i >= serverParts.size()) {
                    serverIsNewer = Boolean.FALSE;
                    break;
                }
                String serverSegment = (String) serverParts.get(i);
                String clientSegment = (String) clientParts.get(i);
                Boolean serverIsNum;
                try {
                    Integer.valueOf(serverSegment);
                    serverIsNum = Boolean.TRUE;
                } catch (NumberFormatException ignored) {
                    serverIsNum = Boolean.FALSE;
                }
                compare: {
                    if (serverIsNum) {
                        Boolean clientIsNum;
                        try {
                            Integer.valueOf(clientSegment);
                            clientIsNum = Boolean.TRUE;
                        } catch (NumberFormatException ignored) {
                            clientIsNum = Boolean.FALSE;
                        }
                        if (clientIsNum) {
                            int serverNum = Integer.valueOf(serverSegment);
                            int clientNum = Integer.valueOf(clientSegment);
                            if (serverNum < clientNum) {
                                serverIsNewer = Boolean.FALSE;
                                break;
                            }
                            if (serverNum > clientNum) {
                                serverIsNewer = Boolean.TRUE;
                                break;
                            }
                            break compare;
                        }
                    }
                    if (serverSegment.compareTo(clientSegment) < 0) {
                        serverIsNewer = Boolean.FALSE;
                        break;
                    }
                    if (serverSegment.compareTo(clientSegment) > 0) {
                        serverIsNewer = Boolean.TRUE;
                        break;
                    }
                }
                i++;
            }

            if (serverIsNewer) {
                app.events.ConnectionState event = new app.events.ConnectionState(success, response, failure);
                if (this.listener != null) {
                    this.listener.OnEvent(this, event);
                }
                return;
            }

            sendEvent(new ServiceCommand());
            return;
        }

        byte reason = failure.status;
        if (reason != 1) {
            if (reason != 2) {
                if (reason == 6) {
                    this.userLocked = Boolean.TRUE;
                    disconnectWithReason("user_locked", Boolean.FALSE);
                }
            } else {
                disconnectWithReason("invalid_password", Boolean.FALSE);
            }
        } else if (failure.retryCount == 0) {
            disconnectWithReason("invalid_version", Boolean.FALSE);
        } else {
            app.events.ConnectionState event = new app.events.ConnectionState(success, response, failure);
            if (this.listener != null) {
                this.listener.OnEvent(this, event);
            }
        }
    }

    public final void sendVideoPacket(RtpPacket packet) {
        if (!CallManager2.callState.groupMediaActive) {
            return;
        }
        try {
            long pts = (System.nanoTime() / 1000000) * 90;
            packet.setSsrc(this.ssrc);
            packet.setTimestamp(pts);
            if (this.encryptionEnabled) {
                byte[] key = this.cryptoKey;
                int payloadType = -1;
                if (packet.length >= 12) {
                    payloadType = packet.data[1] & 127;
                }
                if (payloadType == 97) {
                    key = this.clientIdBytes;
                }
                if (key != null) {
                    if (this.videoEncryptor == null) {
                        this.videoEncryptor = new Decryptor(2048);
                    }
                    byte[] head = packet.data;
                    byte[] payload = packet.getPayload();
                    byte[] encrypted = this.videoEncryptor.encrypt(key, payload);
                    int offset = packet.getHeaderLength();
                    int total = encrypted.length + offset;
                    byte[] result = new byte[total];
                    System.arraycopy(head, 0, result, 0, offset);
                    System.arraycopy(encrypted, 0, result, offset, encrypted.length);
                    packet = new RtpPacket(total, result);
                }
            }
            JitterBuffer sender = this.videoSender;
            byte[] data = packet.data;
            int length = data.length;
            byte[] copy = new byte[length];
            System.arraycopy(data, 0, copy, 0, data.length);
            DatagramPacket datagram = new DatagramPacket(copy, length);
            datagram.setAddress(sender.address);
            datagram.setPort(sender.port);
            sender.socket.send(datagram);
        } catch (Exception ex) {
        }
    }

    public final void onWorkerEvent(Object obj, Object obj2) {
        if (obj.equals(this.connector)) {
            if (obj2.equals("Connecting")) {
                this.activeEntities.clear();
                BridaVelSystem.ownAlarmId = null;
                BridaVelSystem.sosActive = false;
            }
            if (this.listener != null && obj2.equals("Connecting")) {
                this.listener.OnEvent(this, obj2);
            }
        } else if (obj2.equals("StartReceivingAudio")) {
            this.audioReceiver.paused = Boolean.FALSE;
        } else if (obj2.equals("StopReceivingAudio")) {
            AudioReader audioReader = this.audioReceiver;
            audioReader.paused = Boolean.TRUE;
            audioReader.reset();
        } else if (obj2.equals("StopCurrentCall")) {
            VideoReader videoReader = this.videoReceiver;
            JitterBuffer inputBuffer = videoReader.jitterBuffer;
            if (inputBuffer != null) {
                inputBuffer.flushed = Boolean.TRUE;
            }
            videoReader.lastSeq = 0;

            RtpFrameAssembler state = rtpMuxState;
            state.units.clear();
            state.sequence = 0;
            state.packets.clear();
            state.sequence = 0;
            state.marker = Boolean.FALSE;
        } else {
            BridaVelSystem system = this.listener;
            if (system != null) {
                system.OnEvent(this, obj2);
            }
        }
    }

    public final void applyServerConfig(SettingsMessage config) {
        BridaVelSystem.serverSettings = config;
        if (!AppSettings.localSettingsLocked) {
            AppSettings.brandTitle = config.brandTitle;
            AppSettings.brandText = config.brandText;
            AppSettings.useCustomLogo = config.useCustomLogo;
            AppSettings.hideDemoLink = config.hideDemoLink;
            AppSettings.enableAllowedServers = config.enableAllowedServers;
            AppSettings.allowedServers = config.allowedServers;
            AppSettings.brandColor = config.brandColor;
            AppSettings.brandImage = config.brandImage;
            AppSettings.brandOption = config.brandOption;
            AppSettings.audioDeviceEnabled = config.audioDeviceEnabled;
            AppSettings.audioDeviceOption = config.audioDeviceOption;
            if (AppSettings.audioDeviceEnabled && AppSettings.audioDevice != -1 && AppSettings.audioDeviceMode != -1) {
                BridaVelSystem.setAudioDevice(AppSettings.audioDevice, AppSettings.audioDeviceMode == 2);
            }
            Properties properties = new Properties();
            File storageDir = DeviceHelper.applicationContext.getExternalFilesDir(null);
            if (storageDir != null) {
                properties.setProperty("UseCustomLogo", String.valueOf(AppSettings.useCustomLogo));
                properties.setProperty("HideDemoLink", String.valueOf(AppSettings.hideDemoLink));
                properties.setProperty("EnableAllowedServers", String.valueOf(AppSettings.enableAllowedServers));
                properties.setProperty("AllowedServers", String.valueOf(AppSettings.allowedServers));
                try {
                    File file = new File(storageDir.getAbsolutePath() + File.separator + "custom.cfg");
                    properties.store(new FileOutputStream(file), "Client custom settings");
                } catch (Exception ex) {
                    // the custom settings file is optional
                }
            }
            int sampleRate = config.sampleRate;
            SoundDevice.setSampleRate(sampleRate);
            SettingsJson.monitoringEnabled = config.serverFlag;
            AppLog.remoteLogging = config.serverLog;
            SoundDevice.SetServerLog(config.serverLog);
            if (AppLog.remoteLogging) {
                AppLog.setLogSink(this);
            } else {
                AppLog.setLogSink(null);
            }
        }
        String currentHost = this.connector.active.host + ":" + this.connector.active.port;
        String backupServer = config.backupServer;
        if (currentHost.equals(ClientSession.serverAddress)) {
            FleetDatabase db = BridaVelSystem.database;
            String address = ClientSession.serverAddress;
            synchronized (db.helper) {
                try {
                    db.db = ((DatabaseHelper) db.helper).getWritableDatabase();
                    ContentValues values = new ContentValues();
                    values.put("backupserver", backupServer);
                    if (address.contains(":10000")) {
                        ((SQLiteDatabase) db.db).update("users", values,
                                "userserver like ? or userserver like ?",
                                new String[]{address, address.substring(0, address.length() - 6)});
                    } else {
                        ((SQLiteDatabase) db.db).update("users", values, "userserver like ?",
                                new String[]{address});
                    }
                    ((SQLiteDatabase) db.db).close();
                } catch (SQLiteException sqlException) {
                    SQLiteDatabase openDb = (SQLiteDatabase) db.db;
                    if (openDb != null && openDb.isOpen()) {
                        ((SQLiteDatabase) db.db).close();
                    }
                    DeviceHelper.logException(sqlException);
                }
            }
            String host;
            int port;
            String[] parts;
            if (backupServer != null && !backupServer.isEmpty() && (parts = backupServer.split(":")).length == 2) {
                host = parts[0];
                port = Integer.parseInt(parts[1]);
            } else {
                host = null;
                port = -1;
            }
            this.connector.setSecondaryAddress(port, host);
        }
        this.serverLogEnabled = config.serverLog;
        ClientConnector conn = this.connector;
        conn.serverPingTimeout = (config.pingTimeout * 2) + 1000;
        conn.retryLimit = 1000;
        Timer timer = ClientConnector.retryTimer;
        if (timer != null) {
            timer.cancel();
            ClientConnector.retryTimer = null;
        }
        Timer pingTimer = ClientConnector.retryTimer = new Timer("ServerPingTimer");
        PingTask task = new PingTask(conn, 1);
        long interval = conn.retryLimit;
        pingTimer.scheduleAtFixedRate(task, interval, interval);

        sendEvent(new ServiceCommand(84, (byte) 0));
        if (!config.logoHash.equals(lastHash) && !DeviceHelper.isStRoipDevice()) {
            if (config.logoHash.isEmpty()) {
                lastHash = "";
                notifyStateChange(null, null, (short) 23, (byte) 3);
            } else if (AppSettings.useCustomLogo) {
                KeyValueMessage message = new KeyValueMessage((short) 22);
                message.put(config.logoHash, "Hash");
                sendEvent(message);
            }
        }
        AppSettings.apply(this.appContext);
        BridaVelSystem.refreshSettings(this.appContext);
    }

    public final void handleApkChunk(ApkChunkMessage chunk) {
        byte[] data = chunk.data;
        int progress = 0;
        System.arraycopy(data, 0, this.apkBuffer, this.apkBytesReceived, data.length);
        int received = this.apkBytesReceived + data.length;
        this.apkBytesReceived = received;
        if (!this.transferCancelled && received < this.transferInfo.size) {
            sendEvent(new ApkChunkMessage(16, (byte) 0));
            int calcProgress = (int) ((float) this.apkBytesReceived / this.transferInfo.size * 100.0F);
            progress = calcProgress > 99 ? 99 : calcProgress;
        } else if (received == this.transferInfo.size) {
            File externalDir = this.appContext.getExternalFilesDir(null);
            String path = ProtocolCodes.appendTwo(new StringBuilder().append(externalDir.getAbsolutePath()),
                    File.separator, "InstallPackges");
            File outputFile = new File(path, "BridaVel.apk");
            if (outputFile.exists()) {
                outputFile.delete();
            }
            PocBridgeManager.ensureDirectory(path);
            PocBridgeManager.writeBytes(outputFile, this.apkBuffer);
            this.apkBuffer = null;
            progress = 100;
        }
        DownloadProgressEvent progressEvent = new DownloadProgressEvent();
        progressEvent.percent = progress;
        DeviceHelper.updateState = progress;
        if (this.listener != null) {
            this.listener.OnEvent(this, progressEvent);
        }
    }

    public final void handleAuthResult(AuthResultMessage result) {
        Boolean yes = Boolean.TRUE;
        this.videoSendEnabled = yes;
        startAudioTimer();
        this.callType = 0;
        this.callOptions = 0;
        Boolean no = Boolean.FALSE;
        this.audioMonitored = no;
        this.videoMonitored = no;
        this.callManager.updateCallState(no);
        byte code = result.result;
        if (code != 0) {
            switch (code) {
                case 2:
                    disconnectWithReason("invalid_password", no);
                    break;
                case 3:
                    disconnectWithReason("invalid_license_expired", no);
                    break;
                case 4:
                    disconnectWithReason("invalid_license_exceeded_clients", no);
                    break;
                case 5:
                    disconnectWithReason("demo_timeout", no);
                    break;
                case 6:
                    disconnectWithReason("single_logon", no);
                    break;
                case 7:
                    disconnectWithReason("user_locked", no);
                    break;
                default:
                    break;
            }
        } else {
            this.sessionId = result.sessionId;
            this.loggedIn = yes;
            disconnectWithReason("ok", yes);
        }
    }

    public final void onAudioFrame(Object sender, short[] samples, long timestamp) {
        if (sender.equals(this.audioReceiver)) {
            this.audioSendEnabled = Boolean.FALSE;
            startAudioTimer();
            if (this.soundPlayer != null) {
                if (!CallManager2.callState.receivingAudio) {
                    return;
                }
                if (this.callManager.speakerActive) {
                    return;
                }
                this.soundPlayer.play(samples, false, timestamp);
            }
            return;
        } else if (!sender.equals(this.audioCapture) || this.commandSender.cancelled) {
            return;
        }
        if (!CallManager2.callState.speakerOutput) {
            return;
        }

        byte[] key = this.cryptoKey;
        byte[] encodedData = null;

        if (samples.length == 1) {
            if (samples[0] == 0) {
                encodedData = new byte[1024];
            }
        } else {
            DtmfTone tone = SoundManager.pendingTone;
            if (tone != null) {
                if (tone.playPosition + samples.length <= tone.samples.length) {
                    System.arraycopy(tone.samples, tone.playPosition, samples, 0, samples.length);
                    tone.playPosition += samples.length;
                }
                this.soundPlayer.play(samples, false, 0L);
                if (tone.samples.length >= tone.sendPosition + samples.length) {
                    System.arraycopy(tone.samples, tone.sendPosition, samples, 0, samples.length);
                    tone.sendPosition += samples.length;
                } else if (BridaVelSystem.session != null) {
                    ActiveCall call = BridaVelSystem.session.callManager.currentCall;
                    if (call != null && call.type == 1) {
                        SoundManager.pendingTone = null;
                        UUID callId = call.callId;
                        BridaVelSystem.sendRequest(new CallRequestMessage(callId, (byte) 1));
                    }
                }
            }
            if (!CallManager2.callState.speakerOutput) {
                return;
            }
            if (this.encodeBuffer == null || this.encodeBuffer.length != Codec.frameSize * 2) {
                this.encodeBuffer = new byte[Codec.frameSize * 2];
            }
            synchronized (this.codecLock) {
                ICodec codec = this.audioCodec;
                if (codec != null) {
                    int encodedLen = ((Opus) codec).encode(this.encodeBuffer, samples, samples.length);
                    encodedData = new byte[encodedLen];
                    System.arraycopy(this.encodeBuffer, 0, encodedData, 0, encodedLen);
                }
            }
        }

        try {
            int payloadType;
            if (CallManager2.callState.callsPresent) {
                payloadType = 106;
            } else {
                payloadType = 107;
            }
            if (this.encryptionEnabled) {
                if (payloadType == 107) {
                    key = this.clientIdBytes;
                }
                if (key != null) {
                    if (this.audioEncryptor == null) {
                        this.audioEncryptor = new Decryptor(1024);
                    }
                    encodedData = this.audioEncryptor.encrypt(key, encodedData);
                }
            }

            synchronized (this.audioLock) {
                if (this.audioSender != null) {
                    this.audioPacket.setPayloadType(payloadType);
                    long pts = ((System.nanoTime() / 1000000) - 180) * 90;
                    this.audioSender.send(encodedData, encodedData.length, pts);
                }
            }
        } catch (Exception ignored) {
        }
    }

    public final void queueMessage(LogEntry entry) {
        if (this.loggedIn) {
            this.commandSender.send(entry);
        } else {
            byte level = entry.level;
            String text = ProtocolCodes.concat(" ... ", entry.text);
            LogEntry copy = new LogEntry(level, text);
            CommandSender sender = this.commandSender;
            Packet packet = CommandSender.toPacket(copy);
            synchronized (sender.history) {
                CommandQueue queue = sender.history;
                queue.add(packet);
                if (queue.size() > 1000) {
                    queue.remove();
                }
            }
        }
    }

    public final void onVideoPacketReceived(Object source, RtpPacket packet) {
        if (!source.equals(this.videoReceiver)) {
            return;
        }
        Boolean no = Boolean.FALSE;
        this.videoSendEnabled = no;
        startAudioTimer();
        if (this.encryptionEnabled && this.cryptoKey != null) {
            try {
                if (this.videoDecryptor == null) {
                    this.videoDecryptor = new Decryptor(2048);
                }
                byte[] payload = packet.getPayload();
                byte[] decrypted = this.videoDecryptor.decrypt(this.cryptoKey, payload);
                if (decrypted == null) {
                    return;
                }
                int length = decrypted.length;
                if (packet.length >= 12) {
                    int offset = packet.getHeaderLength();
                    System.arraycopy(decrypted, 0, packet.data, offset, length);
                    packet.length = offset + length;
                }
            } catch (Exception ignored) {
                return;
            }
        }
        RtpFrameAssembler state = rtpMuxState;
        if (packet.data[packet.length - 1] == 5) {
            state.units.clear();
            state.sequence = 0;
            state.marker = no;
        }
        if (state.marker.booleanValue()) {
            if (!packet.isMarker()) {
                state.units.clear();
                state.sequence = 0;
            } else {
                state.sequence = (short) (packet.getSequence() + 1);
                state.marker = no;
            }
        } else {
            int seq = packet.getSequence();
            short expected = state.sequence;
            if (seq != expected && expected != 0) {
                AppLog.logError("RtpMuxer", String.format("wrong packet sequence %d != %d",
                        Integer.valueOf(packet.getSequence()), Short.valueOf(state.sequence)));
                state.units.clear();
                state.sequence = 0;
                state.marker = Boolean.TRUE;
            } else {
                state.sequence = (short) (packet.getSequence() + 1);
                state.units.add(packet);
                if (packet.isMarker()) {
                    synchronized (state.packets) {
                        state.packets.addAll(state.units);
                    }
                    state.units.clear();
                }
            }
        }
        byte[] frame = state.assembleFrame();
        if (frame != null) {
            SDLView.PlayAvPacket(frame, frame.length, state.flags, state.timestamp);
        }
    }

    public final void onSessionStart(LoginRequest session) {
        try {
            String host = this.connector.active.host;
            ServerConfig config = this.serverConfig;
            config.host = host;
            config.dataPort = session.audioPort;
            config.mediaPort = session.videoPort;
            config.eventPort = (config.statusPort = session.localPort) + 1;
            closeMedia();
            openSockets();
            if (this.listener != null) {
                this.listener.OnEvent(this, "Connected");
            }
            String name = ClientSession.deviceName;
            String tag = "";
            String userName = name.isEmpty() ? "" : name;
            String label = ClientSession.clientTag;
            if (!label.isEmpty()) {
                tag = label;
            }
            String sysInfo = "MANUFACTURER=" + Build.MANUFACTURER + "; " +
                    "MODEL=" + Build.MODEL + "; " +
                    "SERIAL=" + Build.SERIAL + "; " +
                    "OSVERSION=" + Build.VERSION.RELEASE;
            UUID userId = ClientSession.currentUserId;
            if (userId == null) {
                userId = UUID.fromString("00000000-0000-0000-0000-000000000000");
            }
            loadVersionInfo();
            int flags = AppSettings.remoteMonitoring ? 1 : 0;
            UUID ownId = this.clientId;
            int ownSsrc = this.ssrc;
            int code = this.versionCode;
            String vName = this.versionName;
            String group = ClientSession.userGroup;
            LoginRequest loginReq = new LoginRequest(13, (byte) 0);
            loginReq.login = name;
            loginReq.password = ClientSession.sessionLabel;
            loginReq.user = new UserStatus(ownId, userId, userName, sysInfo, group);
            loginReq.tag = tag;
            loginReq.ssrc = ownSsrc;
            loginReq.clientType = "Client for Android";
            loginReq.versionCode = code;
            loginReq.versionName = vName;
            loginReq.remoteMonitoring = flags;
            readPendingJob(loginReq);
            sendEvent(loginReq);
            this.audioReceiver.start2("SoundReceiver");
            this.videoReceiver.start2("VideoReceiver");
        } catch (Exception e) {
            try {
                closeMedia();
            } catch (Exception ignored) {
            }
            VersionInfoMessage failure = new VersionInfoMessage(5, (byte) 0);
            failure.result = 1;
            sendEvent(failure);
        }
    }

    public final void handleSoundState(byte b5, UUID uuid, byte b6) {
        if (this.hostSystem != null) {
            BridaVelSystem instance = BridaVelSystem.instance;
            SubscriberStatus status = new SubscriberStatus();
            status.subscriberId = uuid;
            status.state = b6;
            BridaVelSystem.subscriberDispatcher.dispatchEvent(instance, status);
            switch (b5) {
                case 0:
                case 2:
                case 4:
                case 6:
                    if (b6 == 1 || b6 == 2) {
                        if (AppSettings.busyTone) {
                            SoundManager.playNotification(6);
                        }
                        if (!AppSettings.pttStyle.equals("hold")) {
                            try {
                                Thread.sleep(300L);
                            } catch (InterruptedException ignored) {
                            }
                            SoundManager.playNotification(6);
                        }
                        return;
                    }
                    return;
                case 1:
                case 3:
                case 5:
                case 7:
                    SoundManager.stopSounds();
                    return;
                default:
                    return;
            }
        }
    }

    public final void disconnectWithReason(String reason, Boolean success) {
        dataStore.clearAll();
        CallManager2 manager = callManager;
        synchronized (manager) {
            manager.calls.clear();
        }
        BridaVelSystem system = this.hostSystem;
        if (system != null) {
            system.onLoginResult(reason, success);
        }
    }

    public final void notifyStateChange(Object stateInfo, Object extra, short eventCode, byte action) {
        if (eventCode == 15) {
            // the location requests changed: the tracker follows their shortest period
            locationTracker.restart();
        }
        if (this.hostSystem != null) {
            if (eventCode != 10) {
                if (eventCode == 12) {
                    if (AppSettings.automaticChannelAllocation) {
                        AppSettings.allocateChannels();
                    }
                    if (action == 0) {
                        if (AppSettings.defaultGroupSelected && !AppSettings.hasDefaultGroup() && !AppUtils.initializing) {
                            try {
                                AppSettings.defaultGroup = UUID.fromString(AppSettings.defaultGroupId);
                            } catch (Exception ignored) {
                            }
                        }
                        if (!AppSettings.channelsRestored && AppSettings.hasDeviceChannels()) {
                            AppSettings.restoreChannels();
                            AppSettings.saveChannels(false);
                            if (AppSettings.channelCount > 0) {
                                AppSettings.channelsRestored = true;
                            }
                        }
                        if (AppSettings.hasDefaultGroup()) {
                            BridaVelSystem.selectGroup(AppSettings.defaultGroup);
                        }
                    }
                }
            } else if (action != 0) {
                if (action == 1 || action == 3) {
                    String avatarHash = ((UserStatus) stateInfo).avatarHash;
                    if (!DeviceHelper.isStRoipDevice() && !avatarHash.isEmpty() && !ImageCache.cache.contains(avatarHash)) {
                        KeyValueMessage request = new KeyValueMessage((short) 20);
                        request.put(avatarHash, "Hash");
                        ClientSession session = BridaVelSystem.session;
                        if (session != null) {
                            session.sendEvent(request);
                        }
                    }
                }
            } else if (!AppSettings.channelsRestored && AppSettings.hasDeviceChannels()) {
                AppSettings.restoreChannels();
                AppSettings.saveChannels(false);
                if (AppSettings.channelCount > 0) {
                    AppSettings.channelsRestored = true;
                }
            }

            MultiTypeCallback dispatcher = BridaVelSystem.stateDispatcher;
            BridaVelSystem instance = BridaVelSystem.instance;
            DeviceEvent notice = new DeviceEvent();
            notice.subject = stateInfo;
            notice.data = extra;
            notice.code = eventCode;
            notice.action = action;
            dispatcher.dispatchEvent(instance, notice);
        }
    }

    public final void dispatchMessage(Message2 message) {
        int index = AudioRouting.categoryOf(message.command);
        String defaultUser = null;
        boolean videoFlag = true;
        switch (index) {
            case 1:
                sendEvent(new ServiceCommand(3, (byte) 0));
                break;
            case 5: {
                VersionInfoMessage loginResponse = (VersionInfoMessage) message;
                handleLoginResponse(true, loginResponse, null);
                if (supportsClientPing(loginResponse.checksum)) {
                    ClientSession.pingEnabled = true;
                }
                break;
            }
            case 6:
                handleLoginResponse(false, null, (UpdateResponseMessage) message);
                break;
            case 7:
                handleAuthResult((AuthResultMessage) message);
                break;
            case 8:
                applyServerConfig((SettingsMessage) message);
                break;
            case 11: {
                LoginRequest request = (LoginRequest) message;
                synchronized (codecLock) {
                    Opus encoder = Codec.encoder;
                    if (encoder != null) {
                        encoder.release();
                        Codec.encoder = null;
                    }
                    Codec.configure(request.codecType, request.sampleRate, request.codecMode);
                    SoundManager.instance.setupAudioCapture();
                    audioCodec = Codec.create();
                }
                onSessionStart(request);
                break;
            }
            case 14:
                apkBuffer = new byte[(transferInfo = (VersionSizeMessage) message).size];
                apkBytesReceived = 0;
                break;
            case 15:
                handleApkChunk((ApkChunkMessage) message);
                break;
            case 17: {
                ControlMessage control = (ControlMessage) message;
                ControlEvent event = new ControlEvent();
                event.message = control;
                BridaVelSystem system = listener;
                if (system != null) {
                    system.OnEvent(this, event);
                }
                break;
            }
            case 25: {
                TimingMessage timing = (TimingMessage) message;
                locationTracker.onTiming(timing);
                break;
            }
            case 28: {
                LocationMessage locationMsg = (LocationMessage) message;
                LocationTracker tracker = locationTracker;
                UUID id = locationMsg.id;
                String name = locationMsg.name;
                Location location = locationMsg.location;
                LocationEvent event = new LocationEvent(id, name, location);
                BridaVelSystem system = tracker.session.hostSystem;
                if (system != null) {
                    system.onLocation(event);
                }
                break;
            }
            case 30: {
                LocationConfigMessage locationConfig = (LocationConfigMessage) message;
                locationTracker.applyConfig(locationConfig);
                break;
            }
            case 32: {
                LocationTracker tracker = locationTracker;
                tracker.started = false;
                tracker.restart();
                break;
            }
            case 33: {
                CallCreatedMessage setup = (CallCreatedMessage) message;
                callManager.onCallCreated(setup);
                break;
            }
            case 34: {
                CallStatusMessage callState = (CallStatusMessage) message;
                callManager.onCallStatus(callState);
                break;
            }
            case 35: {
                CallUpdateMessage update = (CallUpdateMessage) message;
                callManager.onCallUpdate(update);
                break;
            }
            case 37: {
                CallRequestMessage groups = (CallRequestMessage) message;
                BridaVelSystem.onGroupList(groups);
                callManager.handleSoundState(groups);
                break;
            }
            case 38: {
                CallEndedMessage closed = (CallEndedMessage) message;
                callManager.onCallEnded(closed);
                break;
            }
            case 39: {
                CallRecord groupMessage = (CallRecord) message;
                AppSettings.defaultGroupId = groupMessage.groupId.toString();
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(DeviceHelper.applicationContext);
                if (prefs != null) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("pref_default_group", AppSettings.defaultGroupId);
                    editor.commit();
                }
                notifyStateChange(null, null, (short) 0, (byte) 4);
                BridaVelSystem.selectGroup(groupMessage.groupId);
                break;
            }
            case 40:
                dataStore.applyUpdate(message);
                break;
            case 42: {
                UserStateMessage userState = (UserStateMessage) message;
                FleetDataStore store = dataStore;
                UUID id = userState.id;
                AbstractMap users = store.users;
                UserStatus user = (UserStatus) users.get(id);
                if (user != null) {
                    user.statusId = userState.state;
                    store.dataManager.notifyStateChange(user, users, (short) 10, (byte) 3);
                }
                break;
            }
            case 44: {
                UpdateStatus update = (UpdateStatus) message;
                dataStore.dataManager.notifyStateChange(null, update, (short) 14, (byte) 3);
                break;
            }
            case 45: {
                ConversationStatesMessage states = (ConversationStatesMessage) message;
                jobManager.onConversationStates(states);
                break;
            }
            case 47: {
                IncomingJobMessage incoming = (IncomingJobMessage) message;
                jobManager.onIncomingJob(incoming);
                break;
            }
            case 48: {
                JobContentMessage content = (JobContentMessage) message;
                jobManager.onJobContent(content);
                break;
            }
            case 49: {
                JobContentRequest contentRequest = (JobContentRequest) message;
                jobManager.onJobContentRequest(contentRequest);
                break;
            }
            case 50: {
                JobStatesMessage jobStates = (JobStatesMessage) message;
                jobManager.onJobStates(jobStates);
                break;
            }
            case 52: {
                OutgoingJobMessage outgoing = (OutgoingJobMessage) message;
                jobManager.onOutgoingJob(outgoing);
                break;
            }
            case 53: {
                JobTimeMessage job = (JobTimeMessage) message;
                int operation = job.operation;
                UUID id = job.id;
                if (operation != 0) {
                    if (operation == 1) {
                        JsonFactory factory = SettingsJson.jsonFactory;
                        JobBuffer buffer = new JobBuffer();
                        buffer.complete = Boolean.FALSE;
                        buffer.id = id;
                        buffer.version = job.version;
                        HashMap jobs = SettingsJson.map;
                        jobs.remove(id);
                        jobs.put(id, buffer);
                        sendEvent(new PacketMessage(id));
                    }
                } else {
                    SettingsJson.applySettings(job.content);
                    PacketMessage reply = new PacketMessage(55, (byte) 0, 3);
                    reply.id = id;
                    sendEvent(reply);
                }
                JobEvent event = new JobEvent();
                BridaVelSystem system = listener;
                if (system != null) {
                    system.OnEvent(this, event);
                }
                break;
            }
            case 56:
                handleFileChunk((JobFlagsMessage) message);
                break;
            case 58: {
                SettingsRequest request = (SettingsRequest) message;
                UUID id = request.id;
                String json = "";
                try {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    JsonGenerator generator = SettingsJson.jsonFactory.createGenerator(stream);
                    generator.useDefaultPrettyPrinter();
                    generator.writeStartObject();
                    generator.writeBooleanField("AutoStart", AppSettings.autoStart);
                    generator.writeBooleanField("AutoLogin", AppSettings.autoLogin);
                    generator.writeBooleanField("ShowOnBoot",
                            AppSettings.showOnBoot.equalsIgnoreCase("true") || DeviceHelper.isStRoipDevice());
                    generator.writeBooleanField("SmallScreen", AppSettings.smallScreen.equalsIgnoreCase("true"));
                    generator.writeBooleanField("TxSound", AppSettings.txSound);
                    generator.writeBooleanField("PttPressSound", AppSettings.pttPressSound);
                    generator.writeBooleanField("TxStopSound", AppSettings.txStopSound);
                    generator.writeBooleanField("RxSound", AppSettings.rxSound);
                    generator.writeBooleanField("BusyTone", AppSettings.busyTone);
                    generator.writeBooleanField("SOSPressSound", AppSettings.sosPressSound);
                    generator.writeBooleanField("ConnectTone", AppSettings.connectTone);
                    generator.writeBooleanField("DisconnectTone", AppSettings.disconnectTone);
                    generator.writeBooleanField("PreSosSound", AppSettings.preSosSound);
                    generator.writeNumberField("BoostLevel", AppSettings.boostLevel);
                    generator.writeBooleanField("VibroPtt", AppSettings.vibroPtt);
                    generator.writeBooleanField("VibroText", AppSettings.vibroText);
                    generator.writeBooleanField("PttPopupOnCall", AppSettings.pttPopupOnCall);
                    generator.writeBooleanField("PttKeepScreenOn", AppSettings.pttKeepScreenOn);
                    generator.writeStringField("PttStyle", AppSettings.pttStyle);
                    generator.writeBooleanField("PttLockHardwarePtt", AppSettings.pttLockHardwarePtt);
                    generator.writeNumberField("PttHardwareKey", AppSettings.pttHardwareKey);
                    generator.writeBooleanField("EnableHeadsetButtonsInBackground",
                            AppSettings.enableHeadsetButtonsInBackground);
                    generator.writeBooleanField("CollectLocationsOffline", AppSettings.collectLocationsOffline);
                    generator.writeStringField("DefaultGroup", AppSettings.defaultGroupId);
                    generator.writeBooleanField("DefaultGroupSelected", AppSettings.defaultGroupSelected);
                    generator.writeBooleanField("SetEmergencyVolume", AppSettings.emergencyVolume >= 0);
                    generator.writeNumberField("EmergencyVolume", AppSettings.emergencyVolume);
                    generator.writeBooleanField("SetNotificationVolume", AppSettings.notificationVolume >= 0);
                    generator.writeNumberField("NotificationVolume", AppSettings.notificationVolume);
                    generator.writeStringField("LocationService", AppSettings.locationService);
                    generator.writeStringField("VideoResolution", String.valueOf(AppSettings.videoResolution));
                    generator.writeBooleanField("FlipRearCamera", AppSettings.flipRearCamera);
                    generator.writeBooleanField("FlipRearCameraH", AppSettings.flipRearCameraH);
                    generator.writeBooleanField("RemoteMonitoring", AppSettings.remoteMonitoring);
                    generator.writeNumberField("LowBatteryLevel", AppSettings.lowBatteryLevel);
                    generator.writeStringField("LowBatteryAnnouncement", AppSettings.lowBatteryAnnouncement);
                    generator.writeBooleanField("PreventCpuSleep", AppSettings.preventCpuSleep);
                    generator.writeBooleanField("PingServer", AppSettings.pingServer);
                    generator.writeBooleanField("DisableTts", AppSettings.disableTts.equalsIgnoreCase("true"));
                    generator.writeStringField("TtsLang", AppSettings.ttsLanguage);
                    generator.writeNumberField("DeleteEventsOlder", AppSettings.deleteEventsOlder);
                    generator.writeNumberField("MaxChannels", AppSettings.maxChannels);
                    generator.writeBooleanField("OverrideSipContacts", AppSettings.overrideSipContacts);
                    generator.writeBooleanField("DisableBTHeadsetUsage", AppSettings.disableBTHeadsetUsage);
                    generator.writeBooleanField("AutomaticChannelAllocation", AppSettings.automaticChannelAllocation);
                    int channelIndex = 0;
                    int hasChannels;
                    while (true) {
                        String[] channels = AppSettings.deviceChannels;
                        if (channelIndex >= channels.length) {
                            hasChannels = 0;
                            break;
                        }
                        if (!channels[channelIndex].trim().equals("")) {
                            hasChannels = 1;
                            break;
                        }
                        channelIndex++;
                    }
                    if (hasChannels != 0) {
                        generator.writeArrayFieldStart("DeviceChannels");
                        int i = 0;
                        while (true) {
                            String[] channels = AppSettings.deviceChannels;
                            if (i >= channels.length) {
                                break;
                            }
                            if (!channels[i].trim().equals("")) {
                                generator.writeRaw(new StringBuilder().append(i > 0 ? "," : "")
                                        .append(SettingsJson.channelToJson(i + 1, channels[i])).toString());
                            }
                            i++;
                        }
                        generator.writeEndArray();
                    }
                    if (AppSettings.customKeys.size() > 0) {
                        generator.writeArrayFieldStart("CustomKeys");
                        int i = 0;
                        while (true) {
                            Vector keys = AppSettings.customKeys;
                            if (i >= keys.size()) {
                                break;
                            }
                            CustomKey customKey = (CustomKey) keys.get(i);
                            generator.writeRaw(new StringBuilder().append(i > 0 ? "," : "")
                                    .append(SettingsJson.keyToJson(customKey)).toString());
                            i++;
                        }
                        generator.writeEndArray();
                    }
                    if (AppSettings.sipContacts.size() > 0) {
                        generator.writeArrayFieldStart("SipContacts");
                        int i = 0;
                        while (true) {
                            Vector contacts = AppSettings.sipContacts;
                            if (i >= contacts.size()) {
                                break;
                            }
                            SipContact contact = (SipContact) contacts.get(i);
                            generator.writeRaw(new StringBuilder().append(i > 0 ? "," : "")
                                    .append(SettingsJson.sipContactToJson(contact)).toString());
                            i++;
                        }
                        generator.writeEndArray();
                    }
                    generator.writeArrayFieldStart("DeviceAccounts");
                    Context context = DeviceHelper.applicationContext;
                    PocBridgeManager accounts = new PocBridgeManager(context, 0);
                    accounts.loadUsers();
                    for (int i = 0; i < ((ArrayList) accounts.primary).size(); i++) {
                        SelectedItem account = (SelectedItem) ((ArrayList) accounts.primary).get(i);
                        if (account.id == AppSettings.defaultAccount) {
                            defaultUser = account.uuid.toString();
                        }
                        generator.writeRaw(new StringBuilder().append(i > 0 ? "," : "")
                                .append(SettingsJson.accountToJson(account)).toString());
                    }
                    generator.writeEndArray();
                    generator.writeStringField("DefaultUser", defaultUser);
                    ArrayList devices = BleAccessoryManager.getActiveDevices();
                    if (devices.size() > 0) {
                        generator.writeArrayFieldStart("BluetoothPttDevices");
                        for (int i = 0; i < devices.size(); i++) {
                            DeviceReport device = (DeviceReport) devices.get(i);
                            generator.writeRaw(new StringBuilder().append(i > 0 ? "," : "")
                                    .append(device.toJson(SettingsJson.jsonFactory)).toString());
                        }
                        generator.writeEndArray();
                    }
                    generator.writeEndObject();
                    generator.flush();
                    stream.flush();
                    byte[] bytes = stream.toByteArray();
                    json = new String(bytes);
                } catch (Exception ignored) {
                }
                SetStatusMessage response = new SetStatusMessage(60, (byte) 1, 0);
                response.id = id;
                response.json = json;
                sendEvent(response);
                break;
            }
            case 60: {
                if (((PttConfigRequest) message).mode != 1) {
                    break;
                }
                ArrayList devices = BleAccessoryManager.getActiveDevices();
                PttConfigMessage reply = new PttConfigMessage(62, (byte) 0);
                reply.devices = devices;
                reply.mode = 1;
                ClientSession session = BridaVelSystem.session;
                if (session != null) {
                    session.sendEvent(reply);
                }
                PttDetector.instance.setScanning(true);
                break;
            }
            case 62: {
                PttButtonMessage button = (PttButtonMessage) message;
                boolean pressed = button.pressed;
                PttDetector.onButton(button.source, button.key, button.action, pressed);
                break;
            }
            case 65: {
                TextMessage text = (TextMessage) message;
                if (hostSystem != null) {
                    BridaVelSystem instance = BridaVelSystem.instance;
                    TextEvent event = new TextEvent();
                    event.message = text;
                    BridaVelSystem.textDispatcher.dispatchEvent(instance, event);
                }
                Log.w("BridaVel", text.text);
                break;
            }
            case 67: {
                MediaRequest mediaRequest = (MediaRequest) message;
                BridaVelSystem system = listener;
                if (system != null) {
                    system.OnEvent(this, mediaRequest);
                }
                break;
            }
            case 69: {
                DataMessage data = (DataMessage) message;
                BridaVelSystem system = listener;
                if (system != null) {
                    system.OnEvent(this, data);
                }
                break;
            }
            case 71: {
                NodeMessage tourMessage = (NodeMessage) message;
                UUID tourId = BleUtils.readUuid(tourMessage.node, "ID");
                ObjectNode node = tourMessage.node;
                int operation = node.get("Operation").asInt();
                FleetDataStore store = dataStore;
                if (operation != 1) {
                    if (operation != 2) {
                        if (operation != 3) {
                            break;
                        }
                        if (store.devices.get(tourId) == null) {
                            Log.w("BridaVel", "guard tour not found {" + tourId + "}");
                            break;
                        }
                        store.devices.remove(tourId);
                        break;
                    }
                    WelsaFen tour = (WelsaFen) store.devices.get(tourId);
                    if (tour == null) {
                        Log.w("BridaVel", "guard tour not found {" + tourId + "}");
                        break;
                    }
                    tour.updateFromJson(node);
                    notifyStateChange(tour, store.devices, (short) 16, (byte) 3);
                    break;
                }
                WelsaFen tour = new WelsaFen();
                tour.points = new ConcurrentSkipListMap<>();
                tour.updateFromJson(node);
                store.devices.put(tour.id, tour);
                break;
            }
            case 72: {
                RawNodeMessage pointMessage = (RawNodeMessage) message;
                UUID tourId = BleUtils.readUuid(pointMessage.node, "WelsaFenID");
                ObjectNode node = pointMessage.node;
                UUID pointId = BleUtils.readUuid(node, "ID");
                int operation = node.get("Operation").asInt();
                WelsaFen tour = (WelsaFen) dataStore.devices.get(tourId);
                if (tour == null) {
                    break;
                }
                ConcurrentSkipListMap points = tour.points;
                if (operation != 1) {
                    if (operation != 2) {
                        if (operation != 3) {
                            break;
                        }
                        if (points.get(pointId) == null) {
                            Log.w("BridaVel", "guard tour point not found {" + pointId + "}");
                            break;
                        }
                        points.remove(pointId);
                        break;
                    }
                    WelsaFenPoint point = (WelsaFenPoint) points.get(pointId);
                    if (point == null) {
                        Log.w("BridaVel", "guard tour point not found {" + pointId + "}");
                        break;
                    }
                    point.updateFromJson(node);
                    break;
                }
                WelsaFenPoint point = new WelsaFenPoint(tour);
                point.updateFromJson(node);
                points.put(point.id, point);
                break;
            }
            case 73: {
                ConfirmRequest confirmRequest = (ConfirmRequest) message;
                BridaVelSystem system = listener;
                if (system != null) {
                    system.OnEvent(this, confirmRequest);
                }
                UUID id = confirmRequest.id;
                ConfirmResponse reply = new ConfirmResponse(75, (byte) 0);
                reply.id = id;
                reply.value = confirmRequest.value;
                reply.status = 0;
                sendEvent(reply);
                break;
            }
            case 74: {
                ConfirmResponse confirmResponse = (ConfirmResponse) message;
                BridaVelSystem system = listener;
                if (system != null) {
                    system.OnEvent(this, confirmResponse);
                }
                UUID id = confirmResponse.id;
                PacketMessage reply = new PacketMessage(76, (byte) 0, 0);
                reply.id = id;
                sendEvent(reply);
                break;
            }
            case 76: {
                MediaMessage monitorRequest = (MediaMessage) message;
                byte previousOptions = callOptions;
                byte requested = monitorRequest.media;
                if (requested != 0 && !AppSettings.remoteMonitoring) {
                    sendEvent(new MediaMessage((byte) 0));
                } else {
                    callType = requested;
                    audioMonitored = (requested & 0xf) > 0;
                    byte flags = monitorRequest.media;
                    int videoBits = flags & 0xf0;
                    videoMonitored = videoBits <= 0 ? false : videoFlag;
                    Boolean no = Boolean.FALSE;
                    callManager.updateCallState(no);
                    if (callType != 0) {
                        byte audioBits = (byte) (flags & 0xf);
                        callOptions = VideoManager.instance != null ? (byte) (audioBits | videoBits) : audioBits;
                        byte options = callOptions;
                        sendEvent(new MediaMessage(options));
                    } else {
                        callOptions = 0;
                    }
                    byte options = callOptions;
                    if (options != previousOptions) {
                        if (options != 0) {
                            String text = DeviceHelper.applicationContext.getResources().getString(R.string.options_active);
                            if ((0x10 & options) > 0) {
                                text = ProtocolCodes.builderOf(text, ", ")
                                        .append(DeviceHelper.applicationContext.getResources().getString(R.string.option_listening)).toString();
                            }
                            if ((options & 0x20) > 0) {
                                text = ProtocolCodes.builderOf(text, ", ")
                                        .append(DeviceHelper.applicationContext.getResources().getString(R.string.option_tracking)).toString();
                            }
                            String body = (options & 0x40) > 0
                                    ? ProtocolCodes.builderOf(text, ", ")
                                    .append(DeviceHelper.applicationContext.getResources().getString(R.string.option_recording)).toString()
                                    : text;
                            NotificationHelper2.showNotification(1111, DeviceHelper.applicationContext.getResources().getString(R.string.options_title),
                                    body, null);
                        } else {
                            NotificationHelper2.cancelNotification(1111);
                        }
                    }
                }
                MonitoringEvent event = new MonitoringEvent();
                BridaVelSystem system = listener;
                if (system != null) {
                    system.OnEvent(this, event);
                }
                break;
            }
            case 77: {
                ProfileMessage profile = (ProfileMessage) message;
                break;
            }
            case 79: {
                EmergencyMessage emergency = (EmergencyMessage) message;
                ConcurrentSkipListMap entities = this.activeEntities;
                boolean known = entities.containsKey(emergency.emergencyId);
                UUID id = emergency.emergencyId;
                if (!known) {
                    entities.put(id, emergency);
                }
                if (emergency.clientId.equals(clientId) && emergency.sessionId.equals(sessionId)) {
                    BridaVelSystem.ownAlarmId = id;
                    BridaVelSystem.sosActive = true;
                }
                if (hostSystem != null) {
                    BridaVelSystem instance = BridaVelSystem.instance;
                    AlarmEvent event = new AlarmEvent();
                    event.message = emergency;
                    BridaVelSystem.alarmDispatcher.dispatchEvent(instance, event);
                }
                break;
            }
            case 81: {
                EventRecord cleared = (EventRecord) message;
                ConcurrentSkipListMap entities = this.activeEntities;
                boolean known = entities.containsKey(cleared.id);
                UUID id = cleared.id;
                if (known) {
                    entities.remove(id);
                }
                if (id.equals(BridaVelSystem.ownAlarmId)) {
                    BridaVelSystem.ownAlarmId = null;
                    BridaVelSystem.sosActive = false;
                }
                if (hostSystem != null) {
                    BridaVelSystem instance = BridaVelSystem.instance;
                    AlarmClearedEvent event = new AlarmClearedEvent();
                    event.message = cleared;
                    BridaVelSystem.alarmClearedDispatcher.dispatchEvent(instance, event);
                }
                break;
            }
            default:
                break;
        }
    }
}
