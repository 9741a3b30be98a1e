package app.protocol;

import java.util.UUID;

/** OTAP_SETTINGS_REQUEST (59) {ID}: the server asks for the local settings. */
public final class SettingsRequest extends Message2 {
    public UUID id;

    public SettingsRequest(int i, byte b) {
        super(i, b);
    }
}
