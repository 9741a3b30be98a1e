package app.welsafen;

import app.settings.AppSettings;
import com.bridavel.BridaVelSystem;

import java.util.Comparator;
import java.util.UUID;

/** Comparator over object IDs. {@code mode} selects which map's values give the order; {@code owner} holds that map: a
 * {@code FleetDataStore} for modes 0 to 3, a {@code WelsaFen} for any other mode. */
public final class SortComparator implements Comparator {
	/** The map whose values give the order. */
	public final int mode;
	public final Object owner;

	public SortComparator(Object owner, int mode) {
		this.mode = mode;
		this.owner = owner;
	}

	/**
	 * Both keys must be present in the owner's map for the mode; a missing one yields null and a
	 * NullPointerException.
	 */
	@Override public final int compare(Object o1, Object o2) {
		int ret = 0;
		switch (mode) {
			case 0: { // devices by state
					UUID k1 = (UUID)o1, k2 = (UUID)o2;
					FleetDataStore m = (FleetDataStore)owner;
					int t1 = ((WelsaFen)m.devices.get(k1)).state;
					int t2 = ((WelsaFen)m.devices.get(k2)).state;
					t1 = t1 == 0 ? 4 : t1; // state 0 sorts as 4
					t2 = t2 == 0 ? 4 : t2;
					t1 *= 10;
					t2 *= 10;
					// With equal states the device IDs decide the order, so a skip map never
					// merges two devices and the same key compares equal to itself. Example:
					// states 0 and 3 give 40 - 30 = 10.
					ret = t1 != t2 ? t1 - t2 : k1.compareTo(k2); // equal states: the id keeps both devices
				}
				break;
			case 1: { // users
					UUID k1 = (UUID)o1, k2 = (UUID)o2;
					FleetDataStore m = (FleetDataStore)owner;
					String s1 = ((UserStatus)m.users.get(k1)).userName.toUpperCase() + k1.toString(); // add GUID to avoid overwriting
					String s2 = ((UserStatus)m.users.get(k2)).userName.toUpperCase() + k2.toString();
					ret = s1.compareTo(s2);
				}
				break;
			case 2: { // contacts
					UUID k1 = (UUID)o1, k2 = (UUID)o2;
					FleetDataStore m = (FleetDataStore)owner;
					String s1 = ((ContactInfo)m.contacts.get(k1)).email.toUpperCase() + k1.toString(); // add GUID to avoid overwriting
					String s2 = ((ContactInfo)m.contacts.get(k2)).email.toUpperCase() + k2.toString();
					ret = s1.compareTo(s2);
				}
				break;
			case 3: { // groups, with BridaVelSystem.localUserId first when enabled
					// Checked before the self test so the self ID still compares equal to itself.
					if (((UUID)o1).equals((UUID)o2)) {
						ret = 0; // same object
					} else {
						if (AppSettings.isSelfFirst()) {
							if (((UUID)o1).equals(BridaVelSystem.localUserId)) {
								return -1;
							}
							if (((UUID)o2).equals(BridaVelSystem.localUserId)) {
								return 1;
							}
						}
						UUID k1 = (UUID)o1, k2 = (UUID)o2;
						FleetDataStore m = (FleetDataStore)owner;
						String s1 = ((TourRecord)m.groups.get(k1)).label.toUpperCase() + k1.toString(); // add GUID to avoid overwriting
						String s2 = ((TourRecord)m.groups.get(k2)).label.toUpperCase() + k2.toString();
						ret = s1.compareTo(s2);
					}
				}
				break;
			default: // sort positions
				int p1 = ((WelsaFenPoint)((WelsaFen)owner).points.get((UUID)o1)).sort, p2 = ((WelsaFenPoint)((WelsaFen)owner).points.get((UUID)o2)).sort;
				ret = p1 != p2 ? p1 - p2 : ((UUID)o1).compareTo((UUID)o2); // equal sorts: the id keeps both points
				break;
		}
		return ret;
	}
}
