/*
 * Holds one user entry. FleetDataStore fills it from type-10 entries keyed by objectId, and
 * SortComparator mode 1 orders users by userName.
 */
package app.welsafen;

import java.util.UUID;

public final class UserStatus {
	public UUID objectId;
	public String deviceDescription;
	public String avatarHash;
	public UUID statusId;
	public boolean linked;
	public boolean selected;
	public byte type;
	public UUID userId;
	public String login;
	public String userName;
	
	public UserStatus() {
		this.linked = false;
		this.selected = false;
	}

	/**
	 * Leaves type, userId, login-independent userName unset.
	 */
	public UserStatus(UUID objectId, UUID statusId, String login, String deviceDescription, String avatarHash) {
		this.linked = false;
		this.selected = false;
		this.objectId = objectId;
		this.statusId = statusId;
		this.login = login;
		this.deviceDescription = deviceDescription;
		this.avatarHash = avatarHash;
	}
}
