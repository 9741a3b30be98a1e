package app.audio;

import app.welsafen.ClientSession;
import app.welsafen.ThreadWorker;
import app.protocol.Decryptor;
import app.rtp.JitterBuffer;
import app.rtp.RtpPacket;
import app.ui.AppLog;

import com.bridavel.codecs.Codec;
import com.bridavel.codecs.ICodec;
import com.bridavel.codecs.Opus;

import java.net.DatagramSocket;
import java.net.SocketException;

/**
 * reads audio packets from the jitter buffer, decrypts and decodes them
 */
public final class AudioReader extends ThreadWorker
{
	public DatagramSocket socket;
	public JitterBuffer jitterBuffer;
	/**
	 * event handler for FleetSoundReader and FleetVideoReader class
	 */
	public ClientSession listener;
	public ICodec codec;
	public Boolean paused;
	/**
	 * used to ensure that audio packets are decoded one at a time
	 */
	public Object lock2;
	public short[] pcmBuffer;
	public Decryptor decryptor;
	public byte[] key;

	/**
	 * sequence number of last sound packet
	 */
	public volatile int lastSeq = 0;

	/**
	 * The class argument is ignored; errors are always logged under AudioReader.
	 */
	@Override
	public final void logError(Class cls) {
		super.logError(AudioReader.class);
	}

	/**
	 * reads audio packets from jitter buffer and passes them to event handler 
	 */
	@Override
	public final void execute() throws SocketException {
		// One codec frame of scratch space. Each decode is copied out, so this buffer can be
		// reused.
		pcmBuffer = new short[Codec.frameSize];

		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

		socket.setSoTimeout(0);
		// wait indefinitely for a packet - no timeout


		while (!this.cancelled) {
			if (this.listener != null)
				try {
					// The packet is taken before the pause check, so packets arriving while paused
					// are dropped, not held back.
					RtpPacket packet = jitterBuffer.nextPacket();

					if (paused)
						// paused
						continue;

					// check packet sequence
					int seq = packet.getSequence();
					// A zero on either side skips the check, including right after reset(). A gap
					// only logs a warning; the packet is still played.
					if (seq != 0 && this.lastSeq != 0 && seq != this.lastSeq+1) {
						AppLog.logWarning("FleetSoundReader", String.format("RTP packet out of sequence seq = %d prevseq = %d", seq, this.lastSeq));
					}
					this.lastSeq = seq;

					byte[] payload = packet.getPayload();
					if (this.key != null) {
						// de-crypt payload
						if (this.decryptor == null) {
							// Created lazily on the first encrypted packet, then reused for every
							// later one.
							this.decryptor = new Decryptor(1024);
						}
						payload = this.decryptor.decrypt(this.key, payload);
					}

					// A null payload from decryption is skipped without playing anything.
					if (payload != null) {
						// there is actually something to play
						// serialise access to codec
						short[] result;
						// reset() takes the same lock, so the codec is never reset during a
						// decode.
						synchronized (this.lock2) {
							int length = ((Opus) this.codec).decode(payload, this.pcmBuffer, payload.length);
							result = new short[length];
							System.arraycopy(this.pcmBuffer, 0, result, 0, length);
						}

						long timeStamp = 0L;
						// Packets shorter than 12 bytes report a timestamp of 0.
						if (packet.length >= 12) {
							// contains time stamp
							timeStamp = RtpPacket.bytesToLong(packet.data, 4, 8);
						}
						this.listener.onAudioFrame(this, result, timeStamp);

					}

				}

				catch (Exception e) {
					// ignore any errors
					continue;
				}

		}
	}

	/**
	 * stops this class but without waiting for thread to die, returns immediately
	 */
	@Override
	public final void stop() {
		this.cancelled = true;
		// If the reader is blocked receiving on this socket, closing it wakes the reader. The
		// catch swallows the error and the loop then sees cancelled.
		this.jitterBuffer.socket.close();
		super.stop();
	}

	/**
	 * resets decoder and jitterbuffer
	 */
	public final void reset() {
		// The jitter buffer is only flagged here; it acts on the request itself.
		synchronized (this.lock2) {
			((Opus) this.codec).reset();
			if (this.jitterBuffer != null) {
				this.jitterBuffer.resetRequested = true;
			}
			this.lastSeq = 0;
		}
	}

}
