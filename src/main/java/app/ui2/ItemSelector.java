package app.ui2;

/**
 * Receives the position picked in a selection list (ItemHolder rows, the main menu, the
 * subscriber mode list).
 */
public interface ItemSelector {
  void onItemClicked(int position);
}
