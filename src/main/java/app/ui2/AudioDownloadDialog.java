/*
 * Shows a non-cancelable dialog that plays an event's audio file and downloads it first when no
 * local copy exists. show() inflates the layout and, if the file is on disk and plays, stops
 * there. Otherwise it registers for data, media and status events and sends a request naming
 * fileId. OnEvent appends each matching data chunk to filePath and posts UI work through handler.
 * A DispatchTask of kind 0 then updates progress and either asks for the next chunk or plays the
 * finished file. dismiss() stops playback, unregisters the listeners and sends a closing message
 * for the same fileId.
 */
package app.ui2;

import app.protocol.DataMessage;
import app.protocol.MediaRequest;
import app.protocol.OutgoingMessage;

import app.welsafen.ClientSession;

import app.ui.ActionClickListener;

import fleet.dispatch.EventTask;

import app.storage.AppStorage;
import app.events.EventListener;

import device.hardware.DeviceHelper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bridavel.BridaVelSystem;
import com.bridavel.MainActivity;
import com.bridavel.R;
import com.bridavel.views.DialogButton;

import java.io.File;
import java.io.FileOutputStream;

public final class AudioDownloadDialog extends ProgressDialog implements EventListener {

    /**
     * Serves as the Context for MediaPlayer and resources, and as the target for
     * screen-orientation changes in show() and dismiss().
     */
    public final Activity activity;

    /**
     * Non-null only between playDownloadedAudio() and the next stopPlayback(), which releases it
     * and sets it back to null.
     */
    public MediaPlayer player;
    public boolean playing;
    /**
     * Whole seconds, truncated: a 4500 ms file gives 4, which is also used as the progress bar's
     * maximum during playback.
     */
    public int durationSeconds;
    public TextView positionText;
    public ProgressBar progressBar;
    /**
     * PlaybackRunnable of kind 0, first posted 100 ms after playback starts.
     */
    public final PlaybackRunnable progressUpdater;
    /**
     * Created in the constructor, so posted tasks run on the looper of the thread that built the
     * dialog.
     */
    public final Handler handler;

    /**
     * Running byte total, advanced by DispatchTask kind 0. While it is 0, the next chunk write
     * truncates filePath; after that, writes append.
     */
    public int bytesReceived;
    public final int chunkSize = 8192;
    /**
     * The next request size is min(chunkSize, totalBytes - bytesReceived), so this bounds the
     * download.
     */
    public int totalBytes;

    public final String fileId;
    /**
     * Built from storage folder 11 plus fileId plus ".mp3". The same sender maps to the same file,
     * which lets show() replay an earlier download.
     */
    public final String filePath;

    /**
     * Neither back nor outside touches can cancel the dialog, so it closes through the close
     * button and dismiss().
     */
    public AudioDownloadDialog(TabActivity activity, EventRecord event) {
        super(activity);
        positionText = null;
        progressBar = null;
        playing = false;
        progressUpdater = new PlaybackRunnable(this,0);
        this.activity = activity;
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        handler = new Handler();
        // fileId comes from the event's sender and keys every request, chunk match and closing
        // message.
        fileId = event.sender.toString();
        filePath = AppStorage.getFolder(11) + fileId + ".mp3";
    }

    @Override
    public final void OnEvent(Object sender, Object data) {
        // Dispatches on the payload type. Only the main-thread handler touches views; this method
        // only posts tasks and writes the file.
        if (data instanceof MediaRequest) {
            MediaRequest mediaRequest = (MediaRequest)data;
            // Status 1 posts PlaybackRunnable kind 1 for any request, before the fileId check
            // below.
            if (mediaRequest.status == 1){
                handler.post(new PlaybackRunnable(this,1));
            }
            if (mediaRequest.fileId.equals(fileId)) {
                handler.post(new EventTask(29,this,mediaRequest));
            }
        }
        if (data instanceof DataMessage) {
            DataMessage dataMessage = (DataMessage)data;
            if (dataMessage.fileId.equals(fileId)) {
                byte[] array = dataMessage.data;
                try{
                    // Opened and closed per chunk. The append flag is false only for the first
                    // chunk, which replaces a stale file.
                    final FileOutputStream fos = new FileOutputStream(filePath,(bytesReceived > 0));
                    fos.write(array);
                    fos.close();
                }
                catch(Exception ex){
                    ex.printStackTrace();
                }
                // DispatchTask kind 0 adds this chunk's length to bytesReceived and decides
                // whether to request more.
                handler.post(new DispatchTask(0,this,array));
            }
        }
        if (data instanceof String) {
            if (data.equals("Disconnected")) {
                handler.post(new PlaybackRunnable(this, 2));
            }
        }
    }

    /**
     * Returns false on any exception, including the NullPointerException when MediaPlayer.create
     * returns null for an unreadable file; show() then falls back to downloading. It needs show()
     * to have found progressBar and positionText first.
     */
    public final boolean playDownloadedAudio(){
        Context context = activity;
        try {
            // Releases any earlier player so a replay does not leave two players running.
            stopPlayback();
            progressBar.setProgress(0);
            player = MediaPlayer.create(context, Uri.fromFile(new File(filePath)));
            durationSeconds = (player.getDuration()/1000);
            progressBar.setMax(durationSeconds);
            // The label reads the replay text followed by the duration, e.g. "(4 <seconds>)".
            positionText.setText(context.getResources().getString(R.string.audio_download_replay) + " (" + durationSeconds + " " + context.getResources().getString(R.string.fl_map_elevation_seconds) + ")");
            player.start();
            playing = true;
            // The updater runs on the progress bar's message queue.
            progressBar.postDelayed(progressUpdater,100L);
            return true;
        }
        catch(Exception e){
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Safe to call repeatedly. If stop() throws IllegalStateException, release and the null
     * assignment are skipped.
     */
    public final void stopPlayback(){
        playing = false;
        try {
            if (player != null){
                player.stop();
                player.release();
                player = null;
            }
        }
        catch (IllegalStateException e){
            e.printStackTrace();
        }
    }

    @Override
    public final void dismiss(){
        // Listeners are removed even when show() never added them, as on the cached-file path.
        stopPlayback();
        BridaVelSystem.mediaEvents.removeListener(this);
        BridaVelSystem.dataEvents.removeListener(this);
        BridaVelSystem.statusEvents.removeListener(this);
        ClientSession session = BridaVelSystem.session;
        if (session != null) {
            // Message 71 with mode 1 and fileId, the same closing message DispatchTask sends when
            // the download completes.
            OutgoingMessage message = new OutgoingMessage(71, (byte) 0, 0);
            message.mode = 1;
            message.fileId = fileId;
            session.sendEvent(message);
        }
        super.dismiss();
        if (activity != null) {
            DeviceHelper.setScreenOrientation(activity, false);
        }
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event){
        int keyCode = event.getKeyCode();

        // Only key-up events are offered to MainActivity.handleKey; a true result consumes them,
        // and everything else goes to the default handling.
        if (event.getAction() == KeyEvent.ACTION_UP && MainActivity.handleKey(keyCode,"")){
            return true;
        }
        else{
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public final void show(){
        super.show();
        // The views must be looked up before playDownloadedAudio(), which writes to progressBar
        // and positionText.
        setContentView(R.layout.audio_download_dialog);
        progressBar = (ProgressBar)findViewById(R.id.progress);
        positionText = (TextView)findViewById(R.id.playlabel);
        ((DialogButton)findViewById(R.id.button_close)).setOnClickListener(new ActionClickListener(this,11));
        if (activity != null){
            DeviceHelper.setScreenOrientation(activity,true);
        }
        String filePath = this.filePath;
        // An existing file is replayed with no network traffic; the request below is sent only if
        // it is missing or fails to play.
        if (new File(filePath).exists()){
            if (playDownloadedAudio()){
                return;
            }
        }
        // Listeners are registered before the request goes out, so an early reply is not missed.
        BridaVelSystem.dataEvents.addListener(this);
        BridaVelSystem.mediaEvents.addListener(this);
        BridaVelSystem.statusEvents.addListener(this);
        ClientSession session = BridaVelSystem.session;
        if (session != null) {
            // Message 67 with mode 1 requests the file. With no session, nothing is sent and the
            // dialog waits with no data.
            OutgoingMessage message = new OutgoingMessage(67, (byte) 0, 1);
            message.fileId = this.fileId;
            message.mode = 1;
            session.sendEvent(message);
        }
    }
}
