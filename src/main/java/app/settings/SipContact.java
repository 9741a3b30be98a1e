package app.settings;

import java.util.UUID;

/** A SIP contact from the settings (SipName/SipAddress), shown in the contacts panel. */
public final class SipContact {
	/** Identifies the entry in the contacts panel; each entry gets its own. */
	public UUID id = UUID.randomUUID();
	public String name;
	public String address;
}
