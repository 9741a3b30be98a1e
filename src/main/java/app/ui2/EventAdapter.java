/*
 * Adapts two kinds of list. Built with a String array (viewType 1), it renders count rows colored
 * from BridaVelSystem items. Built with an EventsActivity (viewType 0), it keeps EventRecords in
 * its own ArrayList and renders each one as an EventRecordView with a date, a label built from
 * type and status, and a row height taken from how many lines the label wraps into. Event type
 * names are loaded into FleetDatabase.names on first use, and duration unit labels into
 * EventRecord's static fields on first use.
 */
package app.ui2;

import app.codec.ProtocolCodes;
import app.welsafen.CountedItem;
import app.ui.FleetDatabase;
import device.hardware.DeviceHelper;

import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bridavel.EventsActivity;
import com.bridavel.BridaVelSystem;
import com.bridavel.R;
import com.bridavel.views.EventRecordView;

import java.text.DateFormat;
import java.util.ArrayList;

public final class EventAdapter extends ArrayAdapter {
  public final Context    context;
  public final int        viewType;
  /**
   * Holds a String[] in count mode and an ArrayList of EventRecord in record mode; the casts in
   * getView depend on viewType matching this.
   */
  public final Object     items;

  public EventAdapter(Context context, String[] items) {
    super(context, R.layout.count_spinner_item, items);
    viewType      = 1;
    this.context  = context;
    this.items    = items;
  }
  public EventAdapter(EventsActivity context) {
    super(context, R.layout.event_record);
    viewType    = 0;
    items = new ArrayList();
    this.context = context;
  }

  @Override
  public void add(Object object) {
    switch (viewType) {
      case 0:
        // In record mode every add goes through addRecord, so items stays in step with the
        // superclass list that getView indexes into.
        addRecord((EventRecord)object);
        break;
      default:
        super.add(object);
        break;
    }
  }

  public void addRecord(EventRecord object) {
    super.add(object);
    ((ArrayList)items).add(object);
    notifyDataSetChanged();
  }

  @Override
  public final View getView(int position, View view, ViewGroup parent) {
    switch(viewType) {
      case 0:
      {
        // position indexes items directly, which matches adapter positions only while records are
        // added through add or addRecord.
        EventRecord record = ((ArrayList<EventRecord>)items).get(position);
        EventRecordView view1;
        if (view == null) {
          LayoutInflater inflater = (LayoutInflater) ((EventsActivity)context).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
          view1 = (EventRecordView) inflater.inflate(R.layout.event_record, parent, false);
        } else {
          view1     = (EventRecordView)view;
        }
        view1.record  = record;
        DateFormat ft = DateFormat.getTimeInstance(DateFormat.SHORT);
        String h      = DateFormat.getDateInstance(DateFormat.SHORT).format(record.time) + " " + ft.format(record.time);
        view1.dateText = h;
        Context viewContext = view1.getContext();
        // The names array is cached in a static field, so all adapters share it after the first
        // load.
        if (FleetDatabase.names == null) FleetDatabase.names = viewContext.getResources().getStringArray(R.array.event_types);
        String[] n  = FleetDatabase.names;
        int t = record.type;
        // attachment types share one name
        int nameIndex = (t == 13 || t == 12 || t == 14 || t == 15) ? 4 : t;
        view1.label = n[nameIndex];
        // Call-like types get a status suffix: 3 received, 4 or 14 missed, 5 sent, and 12 a
        // duration.
        if (t == 2 || t == 3 || t == 5 || t == 6 || t == 10 || t == 11 || t == 16) {
          int sts   = record.status;
          if (sts == 3) view1.label += " (" + view1.getResources().getString(R.string.received) + ")";
          else if (sts == 4 || sts == 14) view1.label += " (" + view1.getResources().getString(R.string.missed) + ")";
          else if (sts == 5) view1.label += " (" + view1.getResources().getString(R.string.sent) + ")";
          else if (sts == 12) {
            StringBuilder builder = new StringBuilder().append(view1.label).append(" (");
            Context labelContext = view1.getContext();
            if (EventRecord.hourLabel == null) EventRecord.hourLabel = labelContext.getResources().getString(R.string.hour);
            if (EventRecord.minuteLabel == null) EventRecord.minuteLabel = labelContext.getResources().getString(R.string.minute);
            if (EventRecord.secondLabel == null) EventRecord.secondLabel = labelContext.getResources().getString(R.string.second);
            int duration  = record.durationSeconds;
            // The duration is split into parts. For example 3725 s gives hr 1, remainder 125, min
            // 2 and sec 5. Hours and minutes appear only when nonzero, while seconds always appear
            // with their label attached directly.
            int hr      = duration / 3600;
            duration      = duration - hr * 3600;
            int min       = duration / 60;
            duration      = duration - min * 60;
            String st   = "";
            if (hr > 0) st = ProtocolCodes.appendTwo(new StringBuilder("").append(hr), EventRecord.hourLabel, " ");
            view1.label = builder.append((min > 0
                ? ProtocolCodes.appendTwo(new StringBuilder().append(st).append(min), EventRecord.minuteLabel, " ") : st)
                + duration + EventRecord.secondLabel).append(")").toString();
          }
        } else if (t == 17) {
          if (record.status == 2) {
            // The literal text "null" in the record label selects the logged-in suffix; any other
            // label is appended after the off-duty text.
            if (record.label.equals("null")) view1.label += " " + view1.getResources().getString(R.string.logged_in);
            else view1.label = ProtocolCodes.appendTwo(new StringBuilder().append(view1.label).append(" ").append(view1.getResources().getString(R.string.off_duty)), " ", record.label);
          }
        } else view1.label += ": " + record.label;
        ViewGroup.LayoutParams lp   = view1.getLayoutParams();
        float hei = getContext().getResources().getDimension(R.dimen.event_item_label_height);
        String label  = view1.label;
        Display d   = ((WindowManager)DeviceHelper.applicationContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // The label is wrapped against the chat drawer's width if that view exists, otherwise the
        // display width. With no main activity, the display height is used.
        int screenWidth = 0;
        if (DeviceHelper.mainActivity != null) {
          View drawer = DeviceHelper.mainActivity.findViewById(R.id.chat_drawer);
          if (drawer != null) screenWidth = drawer.getWidth();
          else screenWidth  = d.getWidth();
        } else screenWidth  = d.getHeight();

        // count the lines the label wraps into
        int height  = 0;
        int counter = 0;
        // Each prefix is measured from the start of the current line. When it becomes wider than
        // screenWidth, one line height is added and a new line starts at i. The final line is
        // added after the loop.
        for (int i = 1; i < label.length(); i++) {
          String s1 = label.substring(counter, i);
          view1.textPaint.getTextBounds(s1, 0, s1.length(), view1.textBounds);
          if (view1.textBounds.width() > screenWidth) {
            height  += view1.textBounds.height();
            counter = i;
          }
        }
        height    += view1.textBounds.height();
        // Row height is the base label dimension plus the measured height of the wrapped text.
        lp.height = (int)(hei + height);
        view1.setLayoutParams(lp);
        return view1;
      }
      default: {
        // Count rows are inflated fresh on every call; the recycled view argument is ignored.
        LayoutInflater inflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        View v = inflater.inflate(R.layout.count_item, parent, false);
        View finalView = v;
        TextView textView = (TextView) finalView.findViewById(R.id.card_title);
        textView.setText(((String[])items)[position]);
        // Position 0 uses the bottom_bar color. Other rows use the count of the item at the same
        // position as a color value, and keep the default if that item is null.
        if (position == 0) textView.setBackgroundColor(context.getResources().getColor(R.color.bottom_bar));
        else {
          CountedItem item  = BridaVelSystem.getItemAt(position);
          if (item != null) textView.setBackgroundColor(item.count);
        }
        return finalView;
      }
    }
  }

}
