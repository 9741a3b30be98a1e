package com.bridavel;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.ui.ActionClickListener;

/**
 * Shows a picture before it is sent: the file (extra "name") with a caption field (extra "text")
 * and a send button (ActionClickListener 2, which posts the picture and caption and closes).
 */
public class ImageActivity extends Activity
{
	public String name;
	public String text = "";
	public EditText inputField;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		name = getIntent().getStringExtra("name");
		if (getIntent().hasExtra("text"))
		{
			text = getIntent().getStringExtra("text");
		}
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		ImageView imageView = new ImageView(this);
		if (name != null)
		{
			imageView.setImageBitmap(BitmapFactory.decodeFile(name));
		}
		root.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
		inputField = new EditText(this);
		inputField.setText(text);
		root.addView(inputField);
		Button sendButton = new Button(this);
		sendButton.setText(android.R.string.ok);
		sendButton.setOnClickListener(new ActionClickListener(this, 2));
		root.addView(sendButton);
		setContentView(root);
	}
}
