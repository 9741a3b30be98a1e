package app.ui2;

import android.content.Context;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.bridavel.views.WalkieStatusButton;

/**
 * List shown in a PopupWindow under the walkie status button (the tag picker of the main menu).
 * Its creator fills the adapter, the click listener and the window.
 */
public final class PopupList extends ListView {
  public Context              context;
  public WalkieStatusButton   anchorButton = null;
  public PopupWindow          popupWindow = null;

  public PopupList(Context context) {
    super(context);
    this.context = context;
  }
}
