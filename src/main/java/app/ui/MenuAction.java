package app.ui;

/**
 * One entry of the target action menu (app.ui2.ActionMenuDialog): the action id that
 * ActionClickListener switches on, and the text shown.
 */
public final class MenuAction {
    public final int id;
    public final String label;

    public MenuAction(int id, String label) {
        this.id = id;
        this.label = label;
    }
}
