package app.welsafen;

import java.util.UUID;

/**
 * Plain holder; enabled defaults to false until set.
 */
public final class ContactInfo {
    public UUID id;
    public UUID ownerId;
    public String name;
    public String email;
    public boolean enabled;
    /** Action mask of the account (Permissions of the contact list entry): bit n allows action n. */
    public long permissions;
}
