/*
 * Handles clicks in the walkie main menu, choosing what to do from the integer given at
 * construction. Action 0 forwards to the menu's handleMenuClick. Action 1 builds a popup list of
 * item names and shows it under the status button. Any other value clears the menu's text field.
 * The popup reads BridaVelSystem.dataStore.tags at click time, so it reflects the tags present at
 * that moment.
 */
package app.ui;

import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.bridavel.BridaVelSystem;
import com.bridavel.R;
import com.bridavel.WalkieMainMenu;
import com.bridavel.views.WalkieStatusButton;

import app.welsafen.CountedItem;
import app.ui2.EventAdapter;
import app.ui2.PopupList;
import device.hardware.DeviceHelper;

import java.util.Collection;

public final class MenuActionListener implements View.OnClickListener {

    public final int action;
    public final WalkieMainMenu menu;

    public MenuActionListener(WalkieMainMenu walkieMainMenu, int listenerID) {
        this.action = listenerID;
        this.menu = walkieMainMenu;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                this.menu.handleMenuClick();
                return;
            case 1: {
                // Drop-down list under the status button: a header entry followed by every item name
                Context context;
                PopupList popupList = new PopupList(context = this.menu.context);
                popupList.context = context;
                WalkieStatusButton button = popupList.anchorButton = this.menu.statusButton;
                // There is one slot more than the tag count, for the header at index 0; with no
                // tags the list holds only the header.
                int size = BridaVelSystem.dataStore.tags.size() + 1;
                String[] strArr = new String[size];
                String header = popupList.getResources().getString(R.string.string_general_no_control_points_set);
                int i = 0;
                strArr[0] = header;
                // Names follow the iteration order of the map's values and fill slots 1 through
                // size minus 1.
                for (CountedItem item : (Collection<CountedItem>) BridaVelSystem.dataStore.tags.values()) {
                    i++;
                    strArr[i] = item.name;
                }
                popupList.setAdapter(new EventAdapter( popupList.context, strArr));
                popupList.setOnItemClickListener(new ItemClickHandler( popupList, 2));
                int dimension = (int) popupList.getResources().getDimension(R.dimen.popup_list_padding);
                int dimension2 = (int) popupList.getResources().getDimension(R.dimen.freq_width);
                // Height is each row (padding plus row height, truncated to int) times the row
                // count, plus padding above and below. For example, padding 4, row height 40 and
                // three tags give (4 + 40) * 4 + 8 = 184 pixels.
                int dimension3 = ((int) (dimension + popupList.getResources().getDimension(R.dimen.listview_group_id_height))) * size + (dimension * 2);
                Display defaultDisplay = ((WindowManager) DeviceHelper.mainActivity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                View tabContent = DeviceHelper.mainActivity.findViewById(android.R.id.tabcontent);
                int height;
                // The cap uses the tab content's height when that view exists and otherwise the
                // whole display height, so the popup is never taller than that area.
                if (tabContent != null) {
                    height = tabContent.getHeight();
                } else {
                    height = defaultDisplay.getHeight();
                }
                if (dimension3 > height) {
                    dimension3 = height;
                }
                popupList.setPadding(1, 2, 2, 2);
                // Width comes from the freq_width dimension, and the true flag makes the window
                // focusable so it takes input while shown.
                popupList.popupWindow = new PopupWindow( popupList, dimension2, dimension3, true);
                popupList.popupWindow.setBackgroundDrawable(popupList.getResources().getDrawable(R.drawable.edittext_bg));
                popupList.popupWindow.showAsDropDown(button);
                return;
            }
            default:
                // Every action other than 0 and 1 lands here.
                this.menu.textField.setText("");
                return;
        }
    }
}
