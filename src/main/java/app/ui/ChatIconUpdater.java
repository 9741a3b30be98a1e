/*
 * Swaps the chat icon image: mode 0 shows the unread drawable and any other mode shows the read
 * drawable. It sets a view's image, so it must run on the UI thread.
 */
package app.ui;

import com.bridavel.ChatLayout;
import com.bridavel.R;

//채팅 아이콘 변경
public final class ChatIconUpdater implements Runnable {
    public final int mode;
    public final ChatLayout layout;

    public ChatIconUpdater(ChatLayout layout, int mode) {
        super();
        this.mode = mode;
        this.layout = layout;
    }

    @Override
    public final void run() {
        switch(this.mode) {
            case 0: {
                this.layout.chatIcon.setImageResource(R.drawable.ic_chat_unread);
                break;
            }
            default: {
                this.layout.chatIcon.setImageResource(R.drawable.ic_chat_read);
                break;
            }
        }
    }
}
