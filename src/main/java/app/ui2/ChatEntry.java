package app.ui2;

import java.util.Date;

/**
 * One row of the chat list (EventListAdapter). Type 0 is a sender header, 1 a text message,
 * 2 a date separator, 3 an image and 4 a file. `path` is the local file of an image or file row
 * (empty until it is downloaded), `progress` its download progress in percent, and `active`
 * is set while a download of the row runs.
 */
public final class ChatEntry {
  public final String  id;
  public final String  sender;
  public final Date    date;
  public final int     type;
  public final String  text;
  public int           status;
  public final String  senderId;
  public String        path;
  public boolean       active;
  public int           progress = 0;
  public boolean       downloadFailed = false;

  public ChatEntry(String id, String sender, Date date, int type, String text, int status, String senderId, String path, boolean active) {
    this.id       = id;
    this.sender   = sender;
    this.date     = date;
    this.type     = type;
    this.text     = text;
    this.status   = status;
    this.senderId = senderId;
    this.path     = path;
    this.active   = active;
  }
}
