package com.bridavel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.MenuActionListener;
import app.ui.MultiTypeCallback;
import app.ui2.ItemHolder;
import com.bridavel.views.WalkieStatusButton;

/**
 * The top bar of the main screen: the menu button (MenuActionListener 0 opens the main menu, whose
 * entries MultiTypeCallback kind 3 carries out), the status button with the tag list
 * (MenuActionListener 1) and the text field that shows the selected tag; tapping the text clears it.
 */
public class WalkieMainMenu extends LinearLayout
{
	public static int logoutItem = 0;
	public static int settingsItem = 1;
	public static int statusItem = 2;
	public static int messagesItem = 3;
	public static int contactsItem = 4;
	public static int exitItem = 5;

	public final Context context;
	public ImageButton menuButton;
	public WalkieStatusButton statusButton;
	public TextView textField;
	public ItemHolder menuPopup;

	public WalkieMainMenu(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		menuButton = (ImageButton) findViewById(R.id.walkie_menu_button);
		statusButton = (WalkieStatusButton) findViewById(R.id.walkie_status_button);
		textField = (TextView) findViewById(R.id.walkie_text);
		menuButton.setOnClickListener(new MenuActionListener(this, 0));
		statusButton.setOnClickListener(new MenuActionListener(this, 1));
		textField.setOnClickListener(new MenuActionListener(this, 2));
	}

	/** Opens the main menu below the menu button. */
	public void handleMenuClick()
	{
		String[] items = new String[6];
		items[logoutItem] = getResources().getString(R.string.logout);
		items[settingsItem] = getResources().getString(R.string.tab_settings);
		items[statusItem] = getResources().getString(R.string.status_title);
		items[messagesItem] = getResources().getString(R.string.messages);
		items[contactsItem] = getResources().getString(R.string.tab_contacts);
		items[exitItem] = getResources().getString(R.string.exit);
		menuPopup = new ItemHolder(context);
		menuPopup.selector = new MultiTypeCallback(this, 3);
		menuPopup.show(menuButton, items, -1);
	}
}
