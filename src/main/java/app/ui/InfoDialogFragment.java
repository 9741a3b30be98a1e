/*
 * Builds the info dialog, a title-less view with an optional custom logo, the app version and a
 * brand line. onCreate sets the style, and then onCreateView inflates the layout, looks up the
 * views and fills them. The clear-log, send-log and close buttons get DialogButtonListener actions
 * 0, 1 and 2. That listener maps them to clearing the log, sending it and plain dismissal. The
 * view fields stay null until onCreateView runs.
 */
package app.ui;

import android.app.DialogFragment;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridavel.BridaVelSystem;
import com.bridavel.R;
import com.bridavel.views.DialogButton;

import app.codec.ProtocolCodes;
import app.settings.AppSettings;
import device.hardware.DeviceHelper;

import java.io.File;

public final class InfoDialogFragment extends DialogFragment {
    public DialogButton closeButton;
    public TextView versionText;
    public LinearLayout rootView = null;
    public ImageView imgLogo;
    public TextView infoText;
    public Button clearLogButton;
    public Button sendLogButton;

    public InfoDialogFragment() {
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A theme of 0 lets the fragment choose the theme that matches STYLE_NO_TITLE.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = (LinearLayout) inflater.inflate(R.layout.popup_view_info, container, false);
        this.closeButton = (DialogButton) this.rootView.findViewById(R.id.popup_view_info_buttonCloseInfo);
        this.versionText = (TextView) this.rootView.findViewById(R.id.popup_view_info_versionName);
        this.infoText = (TextView) this.rootView.findViewById(R.id.popup_view_info_info);
        this.imgLogo = (ImageView) this.rootView.findViewById(R.id.popup_view_info_logo_image);
        this.clearLogButton = (Button) this.rootView.findViewById(R.id.popup_view_info_clearLog);
        this.sendLogButton = (Button) this.rootView.findViewById(R.id.popup_view_info_sendLog);
        this.clearLogButton.setOnClickListener(new DialogButtonListener(this, 0));
        this.sendLogButton.setOnClickListener(new DialogButtonListener(this, 1));
        // The custom logo is loaded only when the setting is on and the device is not a StRoip
        // device; otherwise the layout's own image stays.
        if (AppSettings.useCustomLogo && DeviceHelper.isNotStRoipDevice()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 1 decodes the image at full resolution, with no downscaling.
            options.inSampleSize = 1;
            Bitmap bitmap = null;
            String logoPath = ProtocolCodes.appendTwo(new StringBuilder().append(DeviceHelper.mainActivity.getExternalFilesDir(null).getAbsolutePath()), File.separator, "customLogo.png");
            if (new File(logoPath).exists()) {
                bitmap = BitmapFactory.decodeFile(logoPath, options);
            }
            // A missing file, a failed decode or an absent image view leaves the layout's image
            // unchanged.
            if (!(bitmap == null || this.imgLogo == null)) {
                // Marking the bitmap as 160 dpi, Android's baseline density, makes it scale with
                // the screen density when drawn.
                bitmap.setDensity(160);
                this.imgLogo.setImageBitmap(bitmap);
            }
        }
        if (this.versionText != null) {
            try {
                // The text reads as the localized label, a space, then versionName. If the package
                // lookup fails, the exception is logged and the view keeps its layout text.
                String versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
                String versionString = this.getResources().getString(R.string.string_info_version_text);
                this.versionText.setText(new StringBuilder().append(versionString).append(" ").append(versionName));
            } catch (PackageManager.NameNotFoundException e) {
                DeviceHelper.logException(e);
            }
        }
        // The brand line is set only once server settings exist; until then the view keeps its
        // layout text.
        if (!(this.infoText == null || BridaVelSystem.serverSettings == null)) {
            this.infoText.setText(this.getString(R.string.string_info_info_text) + " " + BridaVelSystem.serverSettings.brandText);
        }
        DialogButton closeButton0 = this.closeButton;
        // Action 2 falls into the listener's default branch, which only dismisses the dialog.
        DialogButtonListener infoButtonListener = new DialogButtonListener(this, 2);
        closeButton0.setOnClickListener(infoButtonListener);
        return this.rootView;
    }
}
