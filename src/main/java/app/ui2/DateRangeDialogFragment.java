/*
 * Dialog fragment with two DatePickers for choosing a start and end day. onCreateView seeds both
 * dates from the "sdt" and "edt" millisecond arguments, using now when a value is 0 or missing. It
 * copies them into the pickers and wires OK and Cancel to DateRangeClickListener kinds 0 and 1.
 * Those listeners read the pickers back into startDate and endDate.
 */
package app.ui2;

import android.app.DialogFragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.RelativeLayout;

import com.bridavel.R;
import com.bridavel.views.DialogButton;

import java.util.Date;

public final class DateRangeDialogFragment extends DialogFragment {

    /**
     * Null until onCreateView; afterwards the same Date objects are changed in place by
     * DateRangeClickListener and handed to the activity.
     */
    public Date startDate = null;
    public Date endDate = null;
    public RelativeLayout layout = null;
    public DatePicker startPicker = null;
    public DatePicker endPicker = null;
    public DialogButton okButton;
    public DialogButton cancelButton;

    @Override
    public final void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // A normal-size screen gets the Holo theme; other sizes pass 0, leaving the theme to the
        // style's default.
        int resources = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        setStyle(STYLE_NO_TITLE, (resources == Configuration.SCREENLAYOUT_SIZE_NORMAL) ? android.R.style.Theme_Holo : 0);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState){
        
        startDate = new Date();
        endDate = new Date();
        // Arguments must have been set before the fragment is shown, or getArguments() returns
        // null and the next line throws.
        Bundle args = getArguments();
        long start = args.getLong("sdt", 0L);
        long end = args.getLong("edt", 0L);
        
        // Zero means no value, so the Date keeps the current time.
        if (start != 0L){
            long value = start;
            startDate.setTime(value);
        }
        if (end != 0L){
            long value = end;
            endDate.setTime(value);
        }
        ViewGroup vg = container;
        // attachToRoot is false because the fragment attaches the returned view itself.
        layout = (RelativeLayout)inflater.inflate(R.layout.date_range_dialog, vg, false);
        startPicker = (DatePicker)layout.findViewById(R.id.datePickerStart);
        endPicker = (DatePicker)layout.findViewById(R.id.datePickerEnd);
        
        if (startPicker != null){
            // getYear() counts from 1900, hence the 1900 added back: 124 becomes 2024.
            int year = startDate.getYear();
            int month = startDate.getMonth();
            int day = startDate.getDate();
            startPicker.updateDate(1900+year, month, day);
        }
        
        if (endPicker != null){
            int year = endDate.getYear();
            int month = endDate.getMonth();
            int day = endDate.getDate();
            endPicker.updateDate(1900+year, month, day);
        }
        
        okButton = (DialogButton)layout.findViewById(R.id.button_ok);
        cancelButton = (DialogButton)layout.findViewById(R.id.button_cancel);
        okButton.setOnClickListener(new DateRangeClickListener(this, 0));
        cancelButton.setOnClickListener(new DateRangeClickListener(this,1));
        return layout;
    }
}
