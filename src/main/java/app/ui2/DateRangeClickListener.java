/*
 * Handles the OK (kind 0) and Cancel (any other kind) buttons of DateRangeDialogFragment. OK reads
 * both pickers into the fragment's dates, widened to whole days. It stores them on the hosting
 * EventsActivity, relabels its date button and reloads events with the current filter level. Both
 * paths dismiss the dialog.
 */
package app.ui2;

import android.app.Activity;
import android.view.View;

import com.bridavel.EventsActivity;
import com.bridavel.views.DialogButton;

import java.text.DateFormat;
import java.util.Date;

public final class DateRangeClickListener implements View.OnClickListener {

    public final DateRangeDialogFragment owner;
    public final int kind;

    public DateRangeClickListener(DateRangeDialogFragment owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(View param1) {
        DateRangeDialogFragment dlg = this.owner;
        switch(kind){
            case 0: {
                // Date.setYear takes years since 1900 while the picker gives full years: 2024
                // becomes 124. Both use 0-based months.
                dlg.startDate.setYear((dlg.startPicker.getYear() - 1900));
                dlg.startDate.setMonth(dlg.startPicker.getMonth());
                dlg.startDate.setDate(dlg.startPicker.getDayOfMonth());
                // The start is pinned to 00:00:00 and the end to 23:59:59, so picking the same day
                // on both covers that whole day. Milliseconds keep the values from the fragment's
                // Dates.
                dlg.startDate.setHours(0);
                dlg.startDate.setMinutes(0);
                dlg.startDate.setSeconds(0);
                dlg.endDate.setYear((dlg.endPicker.getYear() - 1900));
                dlg.endDate.setMonth(dlg.endPicker.getMonth());
                dlg.endDate.setDate(dlg.endPicker.getDayOfMonth());
                dlg.endDate.setHours(23);
                dlg.endDate.setMinutes(59);
                dlg.endDate.setSeconds(59);
                Activity activity = dlg.getActivity();
                // The host activity must be an EventsActivity, or this cast throws
                // ClassCastException.
                EventsActivity eventsact = (EventsActivity)activity;
                Date start = dlg.startDate;
                Date end = dlg.endDate;
                eventsact.startDate = start;
                eventsact.endDate = end;
                DialogButton btn = eventsact.dateButton;
                String startS = "";
                String endS = "";
                Date d1 = eventsact.startDate;
                if (d1 != null){
                    // Style 3 is DateFormat.SHORT in the default locale, giving a label such as
                    // "1/5/24 - 1/7/24"; a null date leaves its side empty around " - ".
                    DateFormat d0 = DateFormat.getDateInstance(3);
                    startS = d0.format(d1);
                }
                startS = startS + " - ";
                d1 = eventsact.endDate;
                if (d1 != null){
                    DateFormat d0 = DateFormat.getDateInstance(3);
                    endS = d0.format(d1);
                }
                btn.setLabel(startS+endS);
                d1 = eventsact.startDate;
                end = eventsact.endDate;
                // The activity's filter is turned into the level loadEvents expects.
                int level = EventsActivity.filterCode(eventsact.filter);
                eventsact.loadEvents(d1, end, level);
                dlg.dismiss();
                return;
            }
            default: {
                dlg.dismiss();
                return;
            }
        }
    }
}
