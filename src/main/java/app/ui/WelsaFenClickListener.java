/*
 * Click handler for a WelsaFenLayout: mode 0 hides the layout and calls onClosed, while any other
 * mode shows it, hides its open button and calls onOpened.
 */
package app.ui;

import android.view.View;

import com.bridavel.WelsaFenLayout;

public final class WelsaFenClickListener
  implements View.OnClickListener
{
  public final WelsaFenLayout layout;
  public final int mode;

  public WelsaFenClickListener(WelsaFenLayout paramWelsaFenLayout, int paramInt)
  {
    mode = paramInt;
    layout = paramWelsaFenLayout;
  }

  public final void onClick(View paramView)
  {
    switch (mode)
    {
    case 0:
      layout.setVisibility(View.GONE);
      layout.onClosed();
      return;
    default:
      layout.setVisibility(View.VISIBLE);
      layout.openButton.setVisibility(View.GONE);
      layout.onOpened();
    }
  }
}
