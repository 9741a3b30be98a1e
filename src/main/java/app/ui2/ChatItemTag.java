package app.ui2;

import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridavel.views.MediaDownloadButton;

/**
 * View holder of one chat row (layout chat_item). eventId is the id of the row's message, or null
 * for separator and header rows.
 */
public final class ChatItemTag {
  public TextView             textView;
  public TextView             timeView;
  public ImageView            iconView;
  public ImageButton          actionButton;
  public FrameLayout          background;
  public MediaDownloadButton  button;
  public String               eventId;
}
