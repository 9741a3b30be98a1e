/*
 * An event log entry built from raw fields. The label gets a media tag for types 12 to 15, and the
 * duration in seconds comes from two timestamps. Only status can change after construction. The
 * static label fields cache localized hour, minute and second strings, which EventAdapter fills on
 * first use.
 */
package app.ui2;

import app.codec.ProtocolCodes;

import java.util.Date;

public final class EventRecord {
  public static          String secondLabel = null;
  public static          String minuteLabel = null;
  public static          String hourLabel = null;

  public final String     sender;

  public final String     label;       // text

  public final Date       time;
  public final int        type;

  public int              status;      // record status

  public final String     filePath;
  public final int        durationSeconds;
  public final String     mediaId;

  public EventRecord(String id, Date time, Date date, int t, int sts, String fPath, String mId, String text) {
    String t1 = "";
    sender    = id;

    if (t == 12) t1 = "[Image] ";
    else if (t == 14) t1 = "[Video] ";
    else if (t == 13) t1 = "[File] ";
    else if (t == 15) t1 = "[Voice] ";

    label = ProtocolCodes.appendTwo(new StringBuilder(), t1, text);
    this.time     = time;
    type          = t;
    status        = sts;
    filePath      = fPath;
    mediaId       = mId;
    // Duration is (date - time) / 1000, truncated to int, and is 0 when date is the zero epoch.
    // For example, a date 90500 ms after time gives 90.
    durationSeconds   = date.getTime() == 0? 0: (int) ((date.getTime() - time.getTime()) / 1000);
  }
}
