/*
 * Chat list adapter. addRecord puts a date separator row (type 2) before a message when the day
 * changes, and a sender header row (type 0) when the sender changes. Both rows go into its own
 * items list and the ArrayAdapter's list together. getView reuses chat_item views through a
 * ChatItemTag holder and styles each row by entry type: separator, header, text (1), image (3) or
 * file (4). For message rows it then sets the status icon and the download button state from the
 * entry's status. selectedSender, which starts as the "all" string, highlights rows from that
 * sender.
 */
package app.ui2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridavel.MainActivity;
import com.bridavel.R;
import com.bridavel.views.MediaDownloadButton;

import app.ui.ActionClickListener;
import app.ui.ActionClickListener2;
import device.hardware.DeviceHelper;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public final class EventListAdapter extends ArrayAdapter {
  public final ArrayList items = new ArrayList();
  public final Context  context;
  /**
   * Rows whose sender equals this value get the selected background; it is compared on every bind.
   */
  public String   selectedSender = null;
  public final float    density;

  public EventListAdapter(Context context) {
    super(context, R.layout.chat_item);
    this.context      = context;
    this.selectedSender  = context.getString(R.string.all);
    density         = context.getResources().getDisplayMetrics().density;
  }

  /**
   * Builds a day key from the deprecated Date getters: day of month, zero-based month, and years
   * since 1900. Two times on the same calendar day give equal keys. A null date gives "", so
   * null-dated entries count as one day. Locale.US keeps the digits ASCII.
   */
  public static String dateKey(Date date) {
    if (date == null) return "";
    Locale locale = Locale.US;
    return String.format(locale, "%d-%d-%d", date.getDate(), date.getMonth(), date.getYear());
  }

  @Override
  public final void add(Object object) {
    addRecord((ChatEntry)object);
  }

  public final void addRecord(ChatEntry object) {
    // Entries without a sender are dropped before any separator or header is added.
    if (object.sender == null) return;
    // date separator row when the day changes
    if (items.size() == 0 ||
        !dateKey(((ChatEntry)items.get(items.size()-1)).date).equals(dateKey(object.date))) {
      // A separator row has type 2, empty text and an empty sender, and carries only the date.
      ChatEntry r = new ChatEntry("", "", object.date, 2, "", 0, "", "", false);
      super.add(r);
      items.add(r);
    }
    // sender row when the sender changes
    if (items.size() == 0 ||
        !((ChatEntry)items.get(items.size()-1)).sender.equals(object.sender)) {
      // A new separator's sender is "", so after a day change the sender header is added again
      // even for the same sender, unless that sender is "" too.
      ChatEntry r = new ChatEntry("", object.sender, null, 0, object.sender, 0, "", "", false);
      super.add(r);
      items.add(r);
    }
    // Every row goes into both lists, so the superclass count matches the positions getView reads
    // from items.
    super.add(object);
    items.add(object);
    notifyDataSetChanged();
  }

  /**
   * Only the given entry is removed; any separator or header added for it stays.
   */
  public final void removeRecord(ChatEntry object) {
    items.remove(object);
    super.remove(object);
  }

  @Override
  public final void remove(Object object) {
    removeRecord((ChatEntry)object);
  }

  @Override
  public final void clear() {
    items.clear();
    super.clear();
  }

  @Override
  public final View getView(int pos, View v, ViewGroup parent) {
    ChatEntry r = (ChatEntry)items.get(pos);
    FrameLayout.LayoutParams par;
    int type;
    LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    ChatItemTag tag = null;
    if (v == null) {
      // The first inflate builds the holder and wires both click listeners to it once. Later
      // rebinds only change tag fields such as eventId, which the listeners can read.
      v = inflater.inflate(R.layout.chat_item, parent, false);
      tag = new ChatItemTag();
      tag.textView        = null;
      tag.actionButton    = null;
      tag.timeView        = null;
      tag.iconView        = null;
      tag.background      = null;
      tag.button  = null;
      tag.eventId         = null;
      tag.background      = (FrameLayout)v.findViewById(R.id.chat_item_background);
      tag.textView        = (TextView)v.findViewById(R.id.text);
      tag.timeView        = (TextView)v.findViewById(R.id.time);
      tag.iconView        = (ImageView)v.findViewById(R.id.type_icon);
      tag.actionButton    = (ImageButton)v.findViewById(R.id.action_button);
      tag.button  = (MediaDownloadButton) v.findViewById(R.id.download);
      tag.button.setOnClickListener(new ActionClickListener2(1, this, tag));
      tag.actionButton.setOnClickListener(new ActionClickListener(tag, 10));
      v.setTag(tag);
    } else tag = (ChatItemTag)v.getTag();

    type  = r.type;

    // Each branch sets every view property it uses, because a recycled row may carry settings left
    // by another type. Separators show a bold white, centered long date on the bottom_bar color.
    if (type == 2) {
      tag.background.setBackgroundColor(parent.getResources().getColor(R.color.bottom_bar));
      par = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
      par.setMargins(0, 5, 0, 5);
      tag.textView.setLayoutParams(par);
      tag.textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
      MainActivity activity = DeviceHelper.mainActivity;
      tag.textView.setText(r.date == null ? "" : DateFormat.getDateInstance(DateFormat.LONG).format(r.date));
      tag.textView.setTextColor(Color.WHITE);
      tag.textView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
      tag.textView.setShadowLayer(1f, 1f, 1f, context.getResources().getColor(R.color.list_separator_shadow_color));
      tag.iconView.setImageResource(R.drawable.ic_action_send_now_1);
      tag.iconView.setTag(8);
      tag.textView.setText(r.date == null ? "" : DateFormat.getDateInstance(DateFormat.LONG).format(r.date));
      tag.timeView.setText("");
      tag.actionButton.setImageResource(android.R.color.transparent);
      tag.actionButton.setVisibility(View.GONE);
      tag.button.setVisibility(View.GONE);
    } else if (type == 0) {
      par = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
      par.setMargins(0, 0, 0, 0);
      tag.textView.setLayoutParams(par);
      if (r.sender.equals(selectedSender)) tag.background.setBackgroundColor(context.getResources().getColor(R.color.event_record_selected_background_color));
      else tag.background.setBackgroundColor(Color.WHITE);
      tag.textView.setGravity(Gravity.LEFT);
      tag.textView.setTextColor(parent.getResources().getColor(R.color.bottom_bar));
      tag.textView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
      tag.textView.setShadowLayer(1f, 1f, 1f, context.getResources().getColor(R.color.list_separator_shadow_color));
      tag.iconView.setImageResource(R.drawable.ic_action_send_now_1);
      tag.iconView.setTag(8);
      tag.textView.setText(r.text);
      tag.timeView.setText("");
      tag.actionButton.setImageResource(android.R.color.transparent);
      tag.actionButton.setVisibility(View.GONE);
      tag.button.setVisibility(View.GONE);
    } else if (type == 1 || type == 3 || type == 4) {
      // Message text width is the parent width minus 84 dp. For a 1080 px parent at density 3 that
      // is 1080 - 252 = 828 px.
      par = new FrameLayout.LayoutParams(parent.getWidth() - (int)(84 * density), FrameLayout.LayoutParams.WRAP_CONTENT);
      tag.textView.setGravity(Gravity.LEFT);
      tag.textView.setTextColor(Color.BLACK);
      tag.textView.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
      tag.textView.setShadowLayer(0f, 0f, 0f, context.getResources().getColor(R.color.list_separator_shadow_color));
      if (r.sender.equals(selectedSender)) tag.background.setBackgroundColor(context.getResources().getColor(R.color.event_record_selected_background_color));
      else tag.background.setBackgroundColor(Color.WHITE);
      tag.textView.setText(r.text);
      tag.timeView.setText(r.date == null ? "" : DateFormat.getTimeInstance(DateFormat.SHORT).format(r.date));
      // The holder records which entry the row currently shows, so listeners sharing the tag act
      // on the right event.
      tag.eventId = r.id;
      type = r.type;
      if (type == 1) {
        par.setMargins(0, 0, 0, 0);
        tag.actionButton.setImageResource(android.R.color.transparent);
        tag.actionButton.setVisibility(View.GONE);
        tag.button.setVisibility(View.GONE);
      } else if (type == 3) {
        Bitmap bm;
        BitmapFactory.Options options;
        tag.actionButton.setVisibility(View.VISIBLE);
        tag.actionButton.setEnabled(true);
        options = new BitmapFactory.Options();
        // BitmapFactory treats values below 1 as 1, so the file is decoded at full size.
        options.inSampleSize = 0;
        bm  = BitmapFactory.decodeFile(r.path, options);
        int margin = (int)(2 * density);
        if (bm != null) {
          int w = bm.getWidth();
          int h = bm.getHeight();
          // Each side is clamped to between 110 and 220 dp on its own, so the aspect ratio is not
          // kept. At density 2, a 1000×150 bitmap becomes 440×220.
          float ma = 220 * density;
          if (w > ma) w = (int)ma;
          if (h > ma) h = (int)ma;
          float mi = 110 * density;
          if (w < mi) w = (int)mi;
          if (h < mi) h = (int)mi;
          FrameLayout.LayoutParams imagePar = new FrameLayout.LayoutParams(w, h);
          tag.actionButton.setLayoutParams(imagePar);
          tag.actionButton.setImageBitmap(bm);
          // The top margin pushes the text below the image: image height plus a 2 dp margin.
          par.setMargins(margin, h + margin, 0, margin * 3);
        } else {
          // A file that is missing or cannot be decoded gets a blank 110 dp square placeholder
          // with the same text offset.
          int size = (int)(110 * density);
          tag.actionButton.setLayoutParams(new FrameLayout.LayoutParams(size, size));
          tag.actionButton.setImageResource(android.R.color.transparent);
          par.setMargins(margin, size + margin, 0, margin * 3);
        }
        tag.button.setVisibility(View.VISIBLE);
        tag.button.setProgress(r.progress);
      } else if (type == 4) {
        int margin = (int)(2 * density);
        int size = (int)(100 * density);
        FrameLayout.LayoutParams imagePar = new FrameLayout.LayoutParams(size, size);
        tag.actionButton.setLayoutParams(imagePar);
        par.setMargins(margin, size + margin, 0, margin * 3);
        tag.actionButton.setImageResource(R.drawable.ic_action_unknown_file);
        tag.actionButton.setVisibility(View.VISIBLE);
        tag.actionButton.setEnabled(true);
        tag.button.setVisibility(View.VISIBLE);
        tag.button.setProgress(r.progress);
      }
      tag.textView.setLayoutParams(par);
      // The type variable is reused to hold the status, which picks the icon below and is stored
      // as the icon's tag.
      type  = r.status;
      // The previous animation is cleared first, so a recycled row does not keep spinning after it
      // stops showing status 11.
      tag.iconView.clearAnimation();
      // Status 6 shows the reply icon; an active entry puts the download button in state 2 and
      // disables the action button.
      if (type == 6) {
        tag.iconView.setImageResource(R.drawable.ic_action_reply);
        if (r.active) {
          tag.button.setState(2);
          tag.actionButton.setEnabled(false);
        }
      } else if (type == 7) {
        tag.iconView.setImageResource(R.drawable.ic_action_cancel);
        // For an active entry with no local path, the action button is disabled and the download
        // button shows state 2 if the download failed, otherwise state 1. With a path, the
        // download button is hidden.
        if (r.active) {
          if (r.path  == null || r.path.equals("")) {
            tag.actionButton.setEnabled(false);
            if (r.downloadFailed) tag.button.setState(2);
            else tag.button.setState(1);
          } else tag.button.setVisibility(View.GONE);
        }
      } else if (type == 8) {
        tag.iconView.setImageResource(R.drawable.ic_action_send_now_1);
        if (r.active) {
          if (r.path  == null || r.path.equals("")) {
            tag.actionButton.setEnabled(false);
            if (r.downloadFailed) tag.button.setState(2);
            else tag.button.setState(1);
          } else tag.button.setVisibility(View.GONE);
        }
      } else if (type == 13) {
        tag.iconView.setImageResource(R.drawable.ic_action_warning);
        if (r.active) tag.button.setVisibility(View.GONE);
      } else if (type == 11) {
        Animation    animation;
        tag.iconView.setImageResource(R.drawable.ic_action_refresh_3);
        // The icon rotates 0 to 350 degrees around a point 10 dp in from its corner, once per
        // second, until the next bind clears it.
        animation = new RotateAnimation(0, 350, 10 * density, 10 * density);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(Animation.INFINITE);
        animation.setDuration(1000);
        tag.iconView.startAnimation(animation);
        if (r.active) tag.button.setVisibility(View.GONE);
      } else if (type == 9) {
        tag.iconView.setImageResource(R.drawable.ic_action_simcard);
        if (r.active) {
          // Status 9 resets progress before hiding the button, so a reused row shows no old
          // progress.
          tag.button.setProgress(0);
          tag.button.setVisibility(View.GONE);
        }
      }
      tag.iconView.setTag(type);
    }
    return v;
  }
}
