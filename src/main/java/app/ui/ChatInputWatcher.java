/*
 * Resizes a ChatLayout's message input to fit its text after every edit, clamping the line count
 * between one and five.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.FrameLayout;

import com.bridavel.ChatLayout;

public final class ChatInputWatcher implements TextWatcher {

	public final ChatLayout chatLayout;

	public ChatInputWatcher(ChatLayout chatLayout) {
		this.chatLayout = chatLayout;
	}

	@Override
	public final void afterTextChanged(Editable s) {

		ChatLayout chatLayout = this.chatLayout;
		int lineCount = chatLayout.messageInput.getLineCount();

		if (lineCount == 0) {
			lineCount = 1;
		}

		if (lineCount > 5) {
			lineCount = 5;
		}

		// The layout changes only when the clamped count differs from the stored inputLines.
		if (lineCount != chatLayout.inputLines) {

			int lineHeight = chatLayout.messageInput.getLineHeight();
			// extraHeight is the height not taken by lines, measured at the old count and kept,
			// e.g. height 130, line height 40, 3 lines gives 10, so 4 lines become 170.
			int extraHeight = chatLayout.messageInput.getHeight() - (lineHeight * chatLayout.inputLines);
			chatLayout.inputLines = lineCount;

			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) chatLayout.messageInput.getLayoutParams();
			params.height = lineHeight * chatLayout.inputLines + extraHeight;

			chatLayout.messageInput.setLayoutParams(params);
		}
	}

	@Override
	public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
	}

	@Override
	public final void onTextChanged(CharSequence text, int start, int before, int count) {
	}
}
