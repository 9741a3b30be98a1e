package app.ui2;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bridavel.R;

/**
 * Small busy dialog: a spinning progress wheel beside `message`, which the owner sets before
 * show().
 */
public final class ProgressDialog2 extends Dialog {
  public String     message = "";
  public TextView   messageView = null;

  public ProgressDialog2(Context context) {
    super(context);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    Context context = getContext();
    LinearLayout root = new LinearLayout(context);
    root.setOrientation(LinearLayout.HORIZONTAL);
    root.setGravity(Gravity.CENTER_VERTICAL);
    int padding = (int) context.getResources().getDimension(R.dimen.progress_dialog_padding);
    root.setPadding(padding, padding, padding, padding);
    root.addView(new ProgressBar(context));
    messageView = new TextView(context);
    messageView.setPadding(padding, 0, 0, 0);
    root.addView(messageView);
    setContentView(root);
  }

  @Override
  protected void onStart() {
    super.onStart();
    // The message may change between two show() calls.
    messageView.setText(message);
  }
}
