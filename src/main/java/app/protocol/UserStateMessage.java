package app.protocol;

import java.util.UUID;

/** STATUS_CHANGE_REQUEST_FOR_DEVICE (43) {ID, StatusID}: a user's status changed. */
public final class UserStateMessage extends Message2 {
    public UUID id;
    public UUID state;

    public UserStateMessage(int i, byte b) {
        super(i, b);
    }
}
