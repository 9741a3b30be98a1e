/*
 * Dialog fragment with three text fields and confirm and cancel buttons, shown without a title and
 * not cancelable. onCreate makes a Handler on the creating thread and registers with the state
 * dispatcher, and onDestroy unregisters, so events arrive only between those calls. OnEvent
 * forwards DeviceEvents with code 14 to that handler as EventTask mode 2, so they are handled on
 * the handler's thread. Confirm and cancel clicks go to DialogClickListener2 with modes 0 and 1.
 */
package app.ui;

import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.bridavel.BridaVelSystem;
import com.bridavel.R;
import com.bridavel.views.DialogButton;

import app.events.DeviceEvent;
import app.events.EventListener;
import app.ui2.ProgressDialog2;
import device.hardware.DeviceHelper;
import fleet.dispatch.EventTask;

public final class InputDialogFragment extends DialogFragment implements EventListener {

    public EditText textField;
    public EditText subtitleField;
    public EditText noteField;
    public Handler handler;
    public LinearLayout layout;
    public ProgressDialog2 progressDialog;

    public DialogButton confirmButton;
    public DialogButton cancelButton;

    public InputDialogFragment() {
    }

    /**
     * The int argument is ignored; this builds the same fragment as the no-argument constructor.
     */
    public InputDialogFragment(int i) {
    }

    @Override
    public final void OnEvent(Object sender, Object eventArg) {
        // Every other event is ignored. The handler exists by now because onCreate creates it
        // before registering this listener.
        if (eventArg instanceof DeviceEvent && ((DeviceEvent) eventArg).code == 14) {
            this.handler.post(new EventTask(2, InputDialogFragment.this, (DeviceEvent) eventArg));
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        this.setCancelable(false);
        // The progress dialog is only set up here, using the main activity as context, not
        // cancelable and with the please_wait message; it is not shown in this class.
        this.progressDialog = new ProgressDialog2(DeviceHelper.mainActivity);
        this.progressDialog.setCancelable(false);
        this.progressDialog.message = this.getString(R.string.please_wait);
        this.handler = new Handler();
        BridaVelSystem.stateDispatcher.addListener(this);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.getArguments();
        this.layout = (LinearLayout) inflater.inflate(R.layout.input_dialog, container, false);
        this.textField = (EditText) this.layout.findViewById(R.id.input_text);
        this.subtitleField = (EditText) this.layout.findViewById(R.id.input_subtitle);
        this.noteField = (EditText) this.layout.findViewById(R.id.input_note);
        this.confirmButton = (DialogButton) this.layout.findViewById(R.id.ButtonOK);
        this.cancelButton = (DialogButton) this.layout.findViewById(R.id.ButtonCancel);
        this.confirmButton.setOnClickListener(new DialogClickListener2(this, 0));
        this.cancelButton.setOnClickListener(new DialogClickListener2(this, 1));
        // Keeps the soft keyboard hidden when the dialog first appears.
        this.getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return this.layout;
    }

    @Override
    public final void onDestroy() {
        BridaVelSystem.stateDispatcher.removeListener(this);
        super.onDestroy();
    }

}
