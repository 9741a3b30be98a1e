/*
 * Shows the startup dialog, a title-less, non-cancelable view with an optional custom logo and the
 * app version, closed through an OK button. It reuses the info dialog's view ids inside the
 * popup_start layout. It loads the logo and version the same way InfoDialogFragment does.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridavel.R;
import com.bridavel.views.DialogButton;

import app.codec.ProtocolCodes;
import app.settings.AppSettings;
import device.hardware.DeviceHelper;

import java.io.File;

public final class StartupDialogFragment extends  DialogFragment {
    public TextView versionText;
    public DialogButton okButton;
    public LinearLayout rootView = null;
    public ImageView customLogoImage;

    public StartupDialogFragment() {
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Because the dialog is non-cancelable, back presses and outside touches do not dismiss
        // it, so leaving it depends on the OK button's listener.
        setCancelable(false);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        this.rootView = (LinearLayout) inflater.inflate(R.layout.popup_start, container, false);
        this.okButton = (DialogButton) this.rootView.findViewById(R.id.popup_view_info_buttonCloseInfo);
        this.versionText = (TextView) this.rootView.findViewById(R.id.popup_view_info_versionName);
        this.customLogoImage = (ImageView) this.rootView.findViewById(R.id.popup_view_info_logo_image);

        // Unlike the info dialog, the logo is not limited by device type here. customLogo.png in
        // the app's external files directory is decoded at full size when the file exists.
        if (AppSettings.useCustomLogo) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            Bitmap bitmap = null;
            String logoPath = ProtocolCodes.appendTwo(new StringBuilder().append(DeviceHelper.mainActivity.getExternalFilesDir(null).getAbsolutePath()), File.separator, "customLogo.png");
            if (new File(logoPath).exists()) {
                bitmap = BitmapFactory.decodeFile(logoPath, options);
            }
            if (!(bitmap == null || this.customLogoImage == null)) {
                // 160 dpi is Android's baseline density, so the image scales with the screen
                // density when drawn.
                bitmap.setDensity(160);
                this.customLogoImage.setImageBitmap(bitmap);
            }
        }

        if (this.versionText != null) {
            // If the package lookup fails, the exception is logged and the version view keeps its
            // layout text.
            try {
                String str = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
                String string = this.getResources().getString(R.string.string_info_version_text);
                this.versionText.setText(new StringBuilder().append(string).append(" ").append(str));
            } catch (PackageManager.NameNotFoundException e) {
                DeviceHelper.logException(e);
            }
        }
        // ActionClickListener gets action 6, and its code alone decides what the OK button does.
        this.okButton.setOnClickListener(new ActionClickListener(this, 6));
        return this.rootView;
    }
}
