/*
 * Handles key events for a wrapped FrameLayout, with kind choosing its type. Kind 0 treats it as a
 * ChatLayout: on an Enter key-down where DeviceHelper.isOtherDevice() holds, an empty input raises
 * the soft keyboard and any text is sent as a new message. Any other kind treats it as an
 * ItemHolder and forwards Enter to its selector. Every path returns false, so the event is never
 * marked consumed.
 */
package app.ui;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.bridavel.ChatLayout;

import app.ui2.ItemHolder;
import app.ui2.ItemSelector;
import device.hardware.DeviceHelper;

import java.util.UUID;

// ChatKeyListener for different view types
public final class ChatKeyListener implements View.OnKeyListener {

    public final int kind;
	final public FrameLayout view;

	public ChatKeyListener(FrameLayout view, int kind) {
        this.kind = kind;
		this.view = view;
	}

	@Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {

        switch (this.kind) {
            case 0:
                Log.i("ChatLayout", "wf->setOnKeyListener keycode=" + keyCode);
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER &&
                        DeviceHelper.isOtherDevice()) {

                    ChatLayout chatLayout = (ChatLayout) this.view;
                    String text = chatLayout.messageInput.getText().toString();

                    if (text.equals(""))
                        ((InputMethodManager) DeviceHelper.mainActivity.getSystemService("input_method")).showSoftInput(chatLayout.messageInput, 0);
                    else {
                        // Each send gets a fresh random UUID; the text was read before the input
                        // is cleared, then the keyboard is hidden and onMessageSent runs.
                        UUID uuid = UUID.randomUUID();
                        ((ChatLayout) this.view).sendMessage(uuid, text, "", "", 1);
                        chatLayout.messageInput.setText("");

                        InputMethodManager inputManager = (InputMethodManager) DeviceHelper.mainActivity.getSystemService("input_method");
                        inputManager.hideSoftInputFromWindow(chatLayout.messageInput.getWindowToken(), 0);

                        chatLayout.onMessageSent();
                    }

                    return false;
                } else
                    return false;

            default:
                ItemHolder itemHolder = (ItemHolder) this.view;

                if (itemHolder.selector != null) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                        ItemSelector selector = itemHolder.selector;
                        // Here view is the onKey parameter, not the field; its tag must be an
                        // Integer or unboxing throws.
                        int position = (Integer) view.getTag();
                        selector.onItemClicked(position);
                    }
                }
        }
        return false;
    }
}
