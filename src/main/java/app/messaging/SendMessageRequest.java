package app.messaging;

import java.util.ArrayList;

/**
 * A request to send chat messages (app.ui.ChatMessage: file or sender name, text, kind), posted on
 * BridaVelSystem.eventBus by the screens that compose them (the image viewer).
 */
public final class SendMessageRequest {
    public final ArrayList messages;

    public SendMessageRequest(ArrayList messages) {
        this.messages = messages;
    }
}
