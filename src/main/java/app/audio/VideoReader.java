/*
 * Runs a worker loop that takes RTP video packets from the jitter buffer, warns about gaps in
 * sequence numbers and passes each packet to the ClientSession listener. The loop runs until
 * stop() sets cancelled. Any exception from reading or from the listener is dropped, and the loop
 * goes on.
 */
package app.audio;

import app.welsafen.ClientSession;
import app.welsafen.ThreadWorker;
import app.rtp.JitterBuffer;
import app.rtp.RtpPacket;
import app.ui.AppLog;

import java.net.DatagramSocket;
import java.net.SocketException;

/**
 * Class to read RTP video packets from JitterBuffer class
 *
 */
public final class VideoReader extends ThreadWorker
{
	public DatagramSocket socket;
	public JitterBuffer jitterBuffer;
	public ClientSession listener;

	public volatile int lastSeq = 0;
	
	public static VideoReader instance;

	@Override
	public final void logError(Class cls) {
		super.logError(VideoReader.class);
	}

	@Override
	public final void execute() throws SocketException {

		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

		// wait indefinitely for a packet - no timeout
		this.socket.setSoTimeout(0);
		// set receive buffer
		this.socket.setReceiveBufferSize(1000000);


		while (!this.cancelled) {
			if (this.listener != null) {
				try {

					RtpPacket packet = this.jitterBuffer.nextPacket();
					int seq = packet.getSequence();
					// Warns only when both numbers are nonzero and not consecutive: lastSeq 41
					// followed by seq 43 warns, but a packet numbered 0, or the first one while
					// lastSeq is still 0, never does.
					if (seq != 0 && this.lastSeq != 0 && seq != this.lastSeq + 1) {
						// check sequence
						AppLog.logWarning("FleetVideoReader", String.format("RTP packet out of sequence seq = %d prevseq = %d", seq, this.lastSeq));
					}
					this.lastSeq = seq;

					this.listener.onVideoPacketReceived(this, packet);
					// pass packet to listener
				}
				catch (Exception e) {
				}

			}
		}
	}

	/**
	 * stops thread
	 */
	@Override
	public final void stop() {
		// cancelled is set before the jitter buffer's socket is closed, so the loop ends on its
		// next check instead of reading again.
		this.cancelled = true;
		if (this.jitterBuffer != null) {
			// closes socket
			this.jitterBuffer.socket.close();
		}
		super.stop();
	}


}
