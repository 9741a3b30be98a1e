package app.ui2;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import app.ui.ActionClickListener;
import app.ui.ChatKeyListener;

import com.bridavel.R;

/**
 * Drop-down list of strings under a view. A tap on a row (ActionClickListener 13) or Enter on it
 * (ChatKeyListener 1) hands the row's position to `selector`; the row keeps its position as its
 * tag.
 */
public final class ItemHolder extends FrameLayout {
  public ItemSelector         selector = null;
  public PopupWindow          popupWindow = null;
  public final LinearLayout   list;

  public ItemHolder(Context context) {
    super(context);
    setBackgroundColor(getResources().getColor(R.color.item_holder_background));
    list = new LinearLayout(context);
    list.setOrientation(LinearLayout.VERTICAL);
    ScrollView scroll = new ScrollView(context);
    scroll.addView(list);
    addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
  }

  /**
   * Opens the list below anchor, as wide as anchor, with the row at `selected` focused.
   */
  public final void show(View anchor, String[] items, int selected) {
    dismiss();
    list.removeAllViews();
    int padding = (int) getResources().getDimension(R.dimen.item_holder_row_padding);
    View focus = null;
    for (int pos = 0; pos < items.length; pos++) {
      TextView row = new TextView(getContext());
      row.setText(items[pos]);
      row.setTextColor(getResources().getColor(R.color.item_holder_text));
      row.setPadding(padding, padding, padding, padding);
      row.setTag(pos);
      row.setClickable(true);
      row.setFocusable(true);
      row.setOnClickListener(new ActionClickListener(this, 13));
      row.setOnKeyListener(new ChatKeyListener(this, 1));
      list.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
      if (pos == selected) focus = row;
    }
    popupWindow = new PopupWindow(this, anchor.getWidth() > 0 ? anchor.getWidth() : LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
    popupWindow.setOutsideTouchable(true);
    popupWindow.showAsDropDown(anchor);
    if (focus != null) focus.requestFocus();
  }

  public final void dismiss() {
    if (popupWindow != null) {
      popupWindow.dismiss();
      popupWindow = null;
    }
  }
}
