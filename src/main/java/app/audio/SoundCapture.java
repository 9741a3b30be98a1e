/*
 * Starts and stops native recording through a lazily created SoundCaptureJNI, with every change
 * made under lock. start() builds and initializes the native object, registers itself as the
 * static callback and starts it; stop() always releases afterwards, so each later start() builds a
 * fresh instance.
 */
package app.audio;

import app.welsafen.ClientSession;

import com.bridavel.client.audiovideo.SoundCaptureJNI;
import com.bridavel.client.audiovideo.SoundDevice;
import com.bridavel.client.audiovideo.SoundManager;

/**
 * controls native audio recording.
 */
public final class SoundCapture
{
	/**
	 * JNI interface.
	 */
	public SoundCaptureJNI capture;

	public Object lock;
	/**
	 * Must be non-null before start() or stop(), since both unbox it.
	 */
	public Boolean started;
	public SoundManager manager;
	public ClientSession listener;

	
	public final void release()
	{
		synchronized (this.lock)
		{
			if (this.capture != null)
			{
				// The static callback is cleared before the native release, so it no longer points
				// at this object.
				SoundCaptureJNI.callback = null;
				this.capture.release();
				this.capture = null;
			}
			
		}
	}
	
	/**
	 * start audio recording
	 */
	public final void start()
	{
		synchronized (this.lock)
		{
			if (!this.started)
			{
				SoundCaptureJNI capture = this.capture;
				if (capture == null)
				{
					// initialise recording
					capture = new SoundCaptureJNI();
					SoundCaptureJNI.instance = capture;
					SoundCaptureJNI.inputDevice = SoundDevice.inputDevice;
					// A result of 0 means failure: the manager gets an "error" event, capture is
					// stored as null and start returns with started still false.
					if (capture.init() == 0)
					{
						// error
						capture = null;
						manager.OnEvent(this, "error");
					}

					this.capture = capture;

					if (capture == null)
					{
						return;
					}

					SoundCaptureJNI.callback = this;
				}

				capture.start();
				this.started = true;

				
			}
		}

	}

	/**
	 * stop audio recording
	 */
	public final void stop()
	{
		synchronized (this.lock)
		{
			if (this.started)
			{
				this.capture.stop();
				this.started = false;
			}
			this.release();
		}
	}

}
