package com.bridavel.client.audiovideo;

import android.content.Context;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import app.ui.AppLog;

import device.hardware.DeviceHelper;

/**
 * Writes played frames as raw 16-bit little-endian PCM to a file in the app's files directory,
 * for checking audio by ear. Write errors close the dump.
 */
public class PcmDumper {
	private OutputStream out;

	public PcmDumper(String name) {
		Context context = DeviceHelper.applicationContext;
		try {
			File file = context != null ? new File(context.getFilesDir(), name) : new File(name);
			out = new BufferedOutputStream(new FileOutputStream(file));
		} catch (IOException e) {
			AppLog.logError("PcmDumper", "can't open " + name + ": " + e.getMessage());
		}
	}

	public void write(short[] samples) {
		if (out == null) {
			return;
		}
		byte[] bytes = new byte[samples.length * 2];
		for (int i = 0; i < samples.length; i++) {
			bytes[2 * i] = (byte) samples[i];
			bytes[2 * i + 1] = (byte) (samples[i] >> 8);
		}
		try {
			out.write(bytes);
		} catch (IOException e) {
			close();
		}
	}

	public void close() {
		if (out == null) {
			return;
		}
		try {
			out.close();
		} catch (IOException ignored) {
		}
		out = null;
	}
}
