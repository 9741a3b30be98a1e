package app.session;

import app.ui.FleetDatabase;

import java.util.ArrayList;
import java.util.List;

/** A database session: the database in use, the closers to run when it ends, the current item. */
public class SessionState {
    public FleetDatabase database;
    public final List<SessionCloser> closers = new ArrayList<>();
    public Object current;
}
