package app.settings;

import java.util.UUID;

/**
 * A hardware key assigned to an action in the settings (KeyCode, KeyIntent, KeyCommand, ...).
 * command is the internal action 1..9; statusId is used by command 3, receiverId and
 * receiverType by commands 4 and 5, message by command 5.
 */
public final class CustomKey {
	public int code;
	public String intent;
	public int command;
	public UUID statusId;
	public UUID receiverId;
	public int receiverType;
	public String message;
	public String name;
}
