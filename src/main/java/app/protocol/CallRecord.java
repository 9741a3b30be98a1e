package app.protocol;

import java.util.UUID;

/** PTT_SELECT_GROUP (40) {GroupID}: the server selects the default group. */
public final class CallRecord extends Message2 {
    public UUID groupId;

    public CallRecord(int i, byte b) {
        super(i, b);
    }
}
