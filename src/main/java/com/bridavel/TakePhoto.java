package com.bridavel;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageButton;

import app.ui.ActionClickListener;
import app.ui.PocBridgeManager;
import device.hardware.DeviceHelper;

import java.io.File;
import java.io.IOException;

/**
 * Takes the user photo of the login screen: a camera preview and a shutter button
 * (ActionClickListener 5). The JPEG is stored as the picture of user id 0 (DeviceHelper.getUserPicPath),
 * which LoginClickHandler moves to the account once it is saved; the result is RESULT_OK.
 */
public class TakePhoto extends Activity implements SurfaceHolder.Callback
{
	public Camera camera;
	public ImageButton shutterButton;
	public boolean capturing;
	public SurfaceView previewView;

	public final Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback()
	{
		@Override
		public void onShutter()
		{
			shutterButton.setEnabled(false);
		}
	};

	public final Camera.PictureCallback jpegCallback = new Camera.PictureCallback()
	{
		@Override
		public void onPictureTaken(byte[] data, Camera source)
		{
			if (data != null)
			{
				PocBridgeManager.writeBytes(new File(DeviceHelper.getUserPicPath(0)), data);
				setResult(RESULT_OK);
			}
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		setContentView(R.layout.take_photo);
		previewView = (SurfaceView) findViewById(R.id.take_photo_preview);
		shutterButton = (ImageButton) findViewById(R.id.take_photo_shutter);
		shutterButton.setOnClickListener(new ActionClickListener(this, 5));
		previewView.getHolder().addCallback(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (camera == null)
		{
			try
			{
				camera = Camera.open();
				if (previewView.getHolder().getSurface().isValid())
				{
					surfaceCreated(previewView.getHolder());
				}
			}
			catch (RuntimeException e)
			{
				DeviceHelper.logException(e);
				finish();
			}
		}
	}

	@Override
	protected void onPause()
	{
		if (camera != null)
		{
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		capturing = false;
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		if (camera == null)
		{
			return;
		}
		try
		{
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			capturing = true;
		}
		catch (IOException e)
		{
			DeviceHelper.logException(e);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		if (camera != null)
		{
			camera.stopPreview();
		}
		capturing = false;
	}
}
