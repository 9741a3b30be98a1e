/*
 * Pulls focus back to the chat's message input whenever the watched view loses it, but only where
 * DeviceHelper.isOtherDevice() holds.
 */
package app.ui;

import android.view.View;

import com.bridavel.ChatLayout;

import device.hardware.DeviceHelper;

public final class ChatFocusListener implements View.OnFocusChangeListener {

	public final ChatLayout chatLayout;

	public ChatFocusListener(ChatLayout chatLayout) {
		this.chatLayout = chatLayout;
	}

	@Override
    public final void onFocusChange(View view, boolean hasFocus) {
		if (!hasFocus && DeviceHelper.isOtherDevice()) {
			this.chatLayout.messageInput.requestFocus();
		}
	}
}
