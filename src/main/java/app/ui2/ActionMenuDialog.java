package app.ui2;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.ui.ActionClickListener;
import app.ui.MenuAction;

import com.bridavel.R;

import java.util.ArrayList;

/**
 * Action menu of a list row (WorkflowView) or of the chat. Bit n of the mask lists the entry with
 * action id n; the history entry (-1) is always listed first, and with unread messages the chat
 * entry (6) comes next. A tap on an entry goes to ActionClickListener's menu branch with the
 * entry's position as the view tag. `intent` keeps the picker intent of entries 14 and 15.
 */
public final class ActionMenuDialog extends FrameLayout {
  /** Action id and text of each entry, in menu order. */
  public static final int[][] ENTRIES = {
      {-1, R.string.action_menu_events},
      {0, R.string.action_menu_voice_call},
      {1, R.string.action_menu_ptt},
      {3, R.string.action_menu_alert},
      {4, R.string.action_menu_open},
      {6, R.string.action_menu_chat},
      {7, R.string.action_menu_send},
      {8, R.string.action_menu_request},
      {11, R.string.action_menu_settings},
      {12, R.string.action_menu_enable},
      {13, R.string.action_menu_disable},
      {14, R.string.action_menu_image},
      {15, R.string.action_menu_file},
      {21, R.string.action_menu_activate},
      {22, R.string.action_menu_deactivate},
  };

  public Dialog                 dialog = null;
  public View                   anchor = null;
  public final ArrayList        items = new ArrayList();
  public boolean                isDispatcher = false;
  public Intent                 intent = null;
  public final LinearLayout     list;

  public ActionMenuDialog(Context context) {
    super(context);
    list = new LinearLayout(context);
    list.setOrientation(LinearLayout.VERTICAL);
    ScrollView scroll = new ScrollView(context);
    scroll.addView(list);
    addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
  }

  public final void show(View anchor, int color, long mask, boolean unread, boolean isDispatcher) {
    this.anchor       = anchor;
    this.isDispatcher = isDispatcher;
    items.clear();
    list.removeAllViews();
    items.add(new MenuAction(-1, getResources().getString(R.string.action_menu_events)));
    if (unread && (mask & (1L << 6)) != 0) {
      items.add(new MenuAction(6, getResources().getString(R.string.action_menu_chat)));
    }
    for (int[] entry : ENTRIES) {
      int id = entry[0];
      if (id < 0 || (unread && id == 6)) continue;
      if ((mask & (1L << id)) != 0) {
        items.add(new MenuAction(id, getResources().getString(entry[1])));
      }
    }
    int padding = (int) getResources().getDimension(R.dimen.action_menu_item_padding);
    for (int pos = 0; pos < items.size(); pos++) {
      TextView row = new TextView(getContext());
      row.setText(((MenuAction) items.get(pos)).label);
      row.setTextColor(getResources().getColor(R.color.action_menu_text));
      row.setBackgroundColor(color);
      row.setPadding(padding, padding, padding, padding);
      row.setTag(pos);
      row.setClickable(true);
      row.setOnClickListener(new ActionClickListener(this, 100));
      list.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }
    if (getParent() != null) {
      ((ViewGroup) getParent()).removeView(this);
    }
    dialog = new Dialog(getContext());
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(this);
    dialog.show();
  }
}
