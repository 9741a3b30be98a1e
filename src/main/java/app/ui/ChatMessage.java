package app.ui;

/**
 * One message of a send request: a file name (or the sender's name), its text and its kind
 * (1 text, see FleetDatabase.mapEventType).
 */
public final class ChatMessage
{
	public final String name;
	public final String text;
	public final int type;

	public ChatMessage(String name, String text, int type)
	{
		this.name = name;
		this.text = text;
		this.type = type;
	}
}
