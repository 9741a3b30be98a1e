/*
 * Keeps local maps of objects received from the server, updates them from incoming server messages
 * and notifies the session of each change. applyUpdate reads the message's entry array and builds
 * one object per entry for the message's type code. It then stores, replaces or removes that
 * object by ID. A full load (action 0) first empties the map and clears its loaded flag, then sets
 * the flag after a closing notification. Three type codes handle image bytes by hash instead of
 * filling a map: they write them to a file, hand them to the bridge manager, or send stored ones
 * back. createRankedMap and sortedDevices build ordered copies whose comparators read the source
 * maps on every comparison.
 */
package app.welsafen;

import app.protocol.Message2;
import app.protocol.KeyValueMessage;
import app.protocol.ServerMessage;

import app.ui.AppLog;
import app.ui.DatabaseHelper;
import app.ui.FleetDatabase;
import app.ui.PocBridgeManager;
import app.ui.SelectedItem;

import device.hardware.BleUtils;
import device.hardware.DeviceHelper;

import app.cache.ImageCache;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.bridavel.BridaVelSystem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.ConcurrentSkipListMap;

/** Client-side mirror of the server's object and relation stores. */
public final class FleetDataStore {
	/** The users held on the server. */
	public LoadFlagMap users; // ID user (the user's own object ID)
	/** The contacts held on the server. */
	public LoadFlagMap contacts; // contact ID
	/** The groups held on the server. */
	public LoadFlagMap groups; // group ID
	/** The word tags held on the server. */
	public LoadFlagMap tags; // tag ID
	/** The streams held on the server. */
	public LoadFlagMap streams; // stream ID
	/** The route requests held on the server. */
	public LoadFlagMap requests; // entry ID
	/** The device profiles held on the server. */
	public LoadFlagMap profiles; // entry ID
	/** The devices held on the server. */
	public LoadFlagMap devices; // device ID
	/** The session that is notified of changes and sends requests. */
	public ClientSession dataManager;
	/** The cache of artwork files. */
	public ImageCache logoStore;
	
	/**
	 * Empties users, contacts, groups, tags and profiles and marks them not loaded, sending no
	 * notifications; streams, requests and devices keep their entries and flags.
	 */
	public final void clearAll() {
		users.clear();
		contacts.clear();
		groups.clear();
		tags.clear();
		profiles.clear();
		users.loaded = false;
		contacts.loaded = false;
		groups.loaded = false;
		tags.loaded = false;
		profiles.loaded = false;
	}
	
	/** Builds a new point map, primed with the same points and ordered by each point's {@code sort} field. */
	public static ComparatorMap createRankedMap(WelsaFen sourceDevice) {
		// Mode 4 reaches the default branch, which reads each key's sort value from
		// sourceDevice.points; points sharing a sort value are ordered by id.
		ComparatorMap ret = new ComparatorMap(new SortComparator(sourceDevice, 4));
		// putAll inserts each key through the comparator, which looks the key up in
		// sourceDevice.points, so the order is fixed at insertion. A point whose sort value
		// changes later keeps its place until it is removed and put again, and any key added later
		// must already be in points.
		ret.putAll(sourceDevice.points); // copy objects but sort them
		return ret;
	}
	
	/**
	 * Dispatches on the message's object type. For map types the action byte decides: 0 is a full
	 * load, 1 and 3 store or replace, and 2 removes. Entries are processed in array order, and
	 * each one produces its own notification.
	 */
	public final void applyUpdate(Message2 genericMessage) {
		// Only tested against null below; the image branches write nothing while the static cache
		// is unset.
		ImageCache customLogoStore = ImageCache.cache;
		ServerMessage message = (ServerMessage)genericMessage;
		byte updateAction = (byte)message.action;
		ArrayList objectlist = new ArrayList();
		ObjectNode payload = message.payload;
		// Without a DataObjetcs array the list stays empty, so a full load still clears the map,
		// sends the closing notification and sets the loaded flag with no entries.
		if (payload.has("DataObjetcs")) {
			Iterator<JsonNode> iterator = payload.get("DataObjetcs").elements();
			while (iterator.hasNext()) {
				objectlist.add((ObjectNode)iterator.next());
			}
		}
		Iterator<ObjectNode> iterator2 = objectlist.iterator();
		switch (message.objectType) {
			case 0x0017: // 23
				while (iterator2.hasNext()) {
					ObjectNode listEntry = (ObjectNode)iterator2.next();
					String logoHash = listEntry.get("Hash").asText();
					byte[] logoData = BleUtils.readBytes(listEntry);
					if (customLogoStore != null) {
						if (ImageCache.logoDir != null) {
							try {
								// The logo always goes to the same file name, so each entry
								// replaces the previous one; the old file is deleted and a new
								// empty one created before the bytes are written.
								File logoFile = new File(ImageCache.logoDir.getAbsolutePath() + File.separator + "customLogo.png");
								if (logoFile.exists()) {
									logoFile.delete();
								}
								logoFile.createNewFile();
								FileOutputStream fos = new FileOutputStream(logoFile);
								fos.write(logoData);
								fos.close();
								PocBridgeManager bridgeManager = ImageCache.bridgeManager;
								if (bridgeManager != null) {
									// The same bytes are also kept by the bridge manager under the
									// entry's hash.
									bridgeManager.saveBytes(logoData, logoHash);
								}
							} catch (IOException e) {
								// A failed write is only logged; the notification and hash update
								// below still run.
								AppLog.logInfo("FleetDataManager", "Error creating logo file: " + e.getLocalizedMessage());
							}
						}
					}
					// Sent once per entry with no object or map, whether or not the file was
					// written.
					this.dataManager.notifyStateChange(null, null, (short)23, (byte)3);
					// Set per entry, so after the loop it holds the last entry's hash.
					ClientSession.lastHash = logoHash;
				}
				break;
			case 0x0015: // 21
				while (iterator2.hasNext()) {
					ObjectNode listEntry = (ObjectNode)iterator2.next();
					String logoHash = listEntry.get("Hash").asText();
					byte[] logoData = BleUtils.readBytes(listEntry);
					if (customLogoStore != null) {
						PocBridgeManager bridgeManager = ImageCache.bridgeManager;
						if (bridgeManager != null) {
							bridgeManager.saveBytes(logoData, logoHash);
						}
					}
					// Every user whose avatarHash equals the received hash gets a type-10 action-3
					// notification; with no matching user, only the final notification goes out.
					Iterator<UserStatus> iterator3 = this.users.values().iterator();
					while (iterator3.hasNext()) { // update users with matching avatar image
						UserStatus dataObject = (UserStatus)iterator3.next();
						if (dataObject.avatarHash.equals(logoHash)) {
							dataManager.notifyStateChange(dataObject, this.users, (short)10, (byte)3);
						}
					}
				}
				break;
			case 0x0014: // 20
				while (iterator2.hasNext()) {
					ObjectNode listEntry = (ObjectNode)iterator2.next();
					String logoHash = listEntry.get("Hash").asText();
					PocBridgeManager bridgeManager = ImageCache.bridgeManager;
					if (bridgeManager == null) {
						// Entries are skipped when no bridge manager exists, so nothing is sent
						// for them.
						continue;
					}
					byte[] logoData = (byte[])bridgeManager.readBytes(logoHash);
					// Answers with a type-21 event carrying Hash and Data, the two fields that the
					// type-21 branch above reads from its entries.
					KeyValueMessage request = new KeyValueMessage((short)21);
					request.put(logoHash, "Hash");
					request.put(logoData, "Data");
					this.dataManager.sendEvent(request);
				}
				break;
			case 0x000C: // 12
				// A full load replaces the whole map: old groups are dropped before the entries
				// are read, and the flag stays false until all have been stored.
				if (updateAction == 0) {
					groups.clear();
					groups.loaded = false;
				}
				while (iterator2.hasNext()) {
					ObjectNode listEntry = (ObjectNode)iterator2.next();
					// These defaults hold for entries without a Type field, which carry only an
					// ID.
					TourRecord payloadObject = new TourRecord();
					payloadObject.active = false;
					payloadObject.enabled = false;
					payloadObject.hidden = false;
					payloadObject.id = BleUtils.readUuid(listEntry, "ID");
					if (listEntry.has("Type")) {
						payloadObject.kind = (byte)listEntry.get("Type").asInt();
						payloadObject.label = listEntry.get("Name").asText();
						listEntry.get("Priority").asInt();
						// priority is taken from the Emergency field and status from AllCall.
						payloadObject.priority = (byte)listEntry.get("Emergency").asInt();
						payloadObject.status = (byte)listEntry.get("AllCall").asInt();
						listEntry.get("Broadcast").asInt();
						// the muted object IDs are read from the database once and then kept
						FleetDatabase database = DeviceHelper.getHelper();
						// Locking on the helper lets only one thread fill mutedIds; the null check
						// inside the lock prevents a second query.
						synchronized ((DatabaseHelper)database.helper) {
							if (FleetDatabase.mutedIds == null) {
								// The vector is assigned before the query, so if the query fails
								// it stays empty and is not queried again while it is non-null.
								FleetDatabase.mutedIds = new Vector<>();
								try {
									SQLiteDatabase readableDatabase = ((DatabaseHelper)database.helper).getReadableDatabase();
									database.db = readableDatabase;
									// Distinct read of the objectuuid column; each stored string
									// must parse as a UUID.
									Cursor cursor = readableDatabase.query(true, "muted", new String[]{"objectuuid"}, null, null, null, null, null, null);
									if (cursor.moveToFirst()) {
										do {
											FleetDatabase.mutedIds.add(UUID.fromString(cursor.getString(cursor.getColumnIndex("objectuuid"))));
										} while (cursor.moveToNext());
									}
									cursor.close();
									((SQLiteDatabase)database.db).close();
								} catch (SQLiteException e) {
									DeviceHelper.logException(e);
								}
							}
						}
						// enabled is true when the group's ID appears in the muted list.
						// Vector.indexOf compares with equals, so an equal UUID from the database
						// matches. Example: a list whose first element equals the ID gives index
						// 0, so enabled is true.
						payloadObject.enabled = FleetDatabase.mutedIds.indexOf((UUID)payloadObject.id) >= 0;
						if (listEntry.has("RxOnly")) payloadObject.hidden = listEntry.get("RxOnly").asBoolean();
					}
					// Action 0 stores like 1 and 3 but announces each item as action 1, and action
					// 2 removes by ID only. Any other action value leaves the map unchanged for
					// the entry, yet the final notification is still sent.
					switch (updateAction) {
						case 0:
							this.groups.put(payloadObject.id, payloadObject);
							this.dataManager.notifyStateChange(payloadObject, this.groups, (short)12, (byte)1);
							break;
						case 1:
						case 3:
							this.groups.put(payloadObject.id, payloadObject);
							this.dataManager.notifyStateChange(payloadObject, this.groups, (short)12, updateAction);
							break;
						case 2:
							this.groups.remove(payloadObject.id);
							this.dataManager.notifyStateChange(payloadObject, this.groups, (short)12, updateAction);
							break;
					}
				}
				// The closing action-0 notification goes out before loaded is set, so listeners
				// handling it still read loaded as false.
				if (updateAction == 0) {
					this.dataManager.notifyStateChange(null, this.groups, (short)12, (byte)0);
					groups.loaded = true;
				}
				break;
			case 0x0010: // 16
				if (updateAction == 0) {
					devices.clear();
					devices.loaded = false;
				}
				while (iterator2.hasNext()) {
					ObjectNode listEntry = (ObjectNode)iterator2.next();
					WelsaFen payloadObject = new WelsaFen();
					// Each device gets a fresh, naturally ordered point map before its entry is
					// applied; createRankedMap builds the sort-ordered copy from it.
					payloadObject.points = new ConcurrentSkipListMap();
					payloadObject.updateFromJson(listEntry);
					switch (updateAction) {
						case 0:
							// Devices are keyed by the id of the object built from the entry.
							this.devices.put(payloadObject.id, payloadObject);
							this.dataManager.notifyStateChange(payloadObject, this.devices, (short)16, (byte)1);
							break;
						case 1:
						case 3:
							this.devices.put(payloadObject.id, payloadObject);
							this.dataManager.notifyStateChange(payloadObject, this.devices, (short)16, updateAction);
							break;
						case 2:
							this.devices.remove(payloadObject.id);
							this.dataManager.notifyStateChange(payloadObject, this.devices, (short)16, updateAction);
							break;
					}
				}
				if (updateAction == 0) {
					this.dataManager.notifyStateChange(null, this.devices, (short)16, (byte)0);
					devices.loaded = true;
				}
				break;
			case 0x000D: // 13
				if (updateAction == 0) {
					tags.clear();
					tags.loaded = false;
				}
				while (iterator2.hasNext()) {
					ObjectNode listEntry = (ObjectNode)iterator2.next();
					CountedItem payloadObject = new CountedItem();
					payloadObject.id = BleUtils.readUuid(listEntry, "ID");
					if (listEntry.has("Type")) {
						listEntry.get("Type").asInt();
						payloadObject.name = listEntry.get("Name").asText();
						// count takes the Color field.
						payloadObject.count = listEntry.get("Color").asInt();
					}
					switch (updateAction) {
						case 0:
							this.tags.put(payloadObject.id, payloadObject);
							this.dataManager.notifyStateChange(payloadObject, this.tags, (short)13, (byte)1);
							break;
						case 1:
						case 3:
							this.tags.put(payloadObject.id, payloadObject);
							this.dataManager.notifyStateChange(payloadObject, this.tags, (short)13, updateAction);
							break;
						case 2:
							this.tags.remove(payloadObject.id);
							this.dataManager.notifyStateChange(payloadObject, this.tags, (short)13, updateAction);
							break;
					}
				}
				if (updateAction == 0) {
					this.dataManager.notifyStateChange(null, this.tags, (short)13, (byte)0);
					tags.loaded = true;
					// After a full tag load, the saved selection is restored only if its ID is
					// among the loaded tags.
					SelectedItem currentUser = BridaVelSystem.currentUser;
					if (currentUser != null) {
						String selectedId = currentUser.status;
						if (selectedId != null) {
							UUID restoreSelection = UUID.fromString(selectedId);
							if (BridaVelSystem.dataStore.tags.containsKey(restoreSelection)) {
								BridaVelSystem.selectItem(UUID.fromString(selectedId));
							}
						}
					}
				}
				break;
			case 0x0021: // 33
				if (updateAction == 0) {
					streams.clear();
					streams.loaded = false;
				}
				while (iterator2.hasNext()) {
					ObjectNode listEntry = (ObjectNode)iterator2.next();
					NamedItem payloadObject = new NamedItem();
					payloadObject.id = BleUtils.readUuid(listEntry, "ID");
					// Every stream entry, including one for action 2, must carry Name and URI;
					// description holds the URI.
					payloadObject.name = listEntry.get("Name").asText();
					payloadObject.description = listEntry.get("URI").asText();
					switch (updateAction) {
						case 0:
							this.streams.put(payloadObject.id, payloadObject);
							this.dataManager.notifyStateChange(payloadObject, this.streams, (short)33, (byte)1);
							break;
						case 1:
						case 3:
							this.streams.put(payloadObject.id, payloadObject);
							this.dataManager.notifyStateChange(payloadObject, this.streams, (short)33, updateAction);
							break;
						case 2:
							this.streams.remove(payloadObject.id);
							this.dataManager.notifyStateChange(payloadObject, this.streams, (short)33, updateAction);
							break;
					}
				}
				if (updateAction == 0) {
					this.dataManager.notifyStateChange(null, this.streams, (short)33, (byte)0);
					streams.loaded = true;
				}
				break;
			case 0x001E: // 30
				if (updateAction == 0) {
					profiles.clear();
					profiles.loaded = false;
				}
				while (iterator2.hasNext()) {
					ObjectNode listEntry = (ObjectNode)iterator2.next();
					DeviceProfile payloadObject = new DeviceProfile();
					// Defaults before parsing. The timeout is 0 here, but becomes 5 when the
					// parsed profile lacks the key.
					payloadObject.screenSos = false;
					payloadObject.manDown = false;
					payloadObject.emergencyVoiceCall = false;
					payloadObject.emergencyGroupId = null;
					payloadObject.manDownTimeout = 0;
					payloadObject.manDownAlgorithm = 0;
					payloadObject.tiltAngle = 30;
					payloadObject.freeFallThreshold = (float)2.0;
					payloadObject.impactThreshold = (float)20.0;
					payloadObject.profileId = BleUtils.readUuid(listEntry, "ProfileID");
					listEntry.get("Name").asText();
					payloadObject.description = listEntry.get("Description").asText();
					// The Profile field is a JSON string parsed on its own. Example: text with
					// ScreenSOS, ManDown, EmergencyVoiceCall and EmergencyGroupId all null and no
					// other keys leaves the flags false and the group null. It gives timeout 5,
					// algorithm 0, tilt 30, and thresholds 2.0 and 20.0.
					String jsonText = listEntry.get("Profile").asText();
					try {
						ObjectMapper objectMapper = new ObjectMapper();
						JsonNode rootNode = objectMapper.readTree(jsonText);
						if (rootNode != null) {
							JsonNode screenSos = rootNode.get("ScreenSOS");
							// For a key present with value null, get returns a JSON null node
							// whose text is "null", so such keys keep their defaults.
							if (!screenSos.toString().equals("null")) payloadObject.screenSos = screenSos.asBoolean();
							JsonNode manDown = rootNode.get("ManDown");
							if (!manDown.toString().equals("null")) payloadObject.manDown = manDown.asBoolean();
							JsonNode emergencyVoiceCall = rootNode.get("EmergencyVoiceCall");
							if (!emergencyVoiceCall.toString().equals("null")) payloadObject.emergencyVoiceCall = emergencyVoiceCall.asBoolean();
							JsonNode emergencyGroupId = rootNode.get("EmergencyGroupId");
							if (!emergencyGroupId.toString().equals("null")) payloadObject.emergencyGroupId = java.util.UUID.fromString(emergencyGroupId.asText());
							JsonNode manDownTimeout = rootNode.get("ManDownTimeout");
							payloadObject.manDownTimeout = (manDownTimeout == null) ? 5 : manDownTimeout.asInt();
							JsonNode manDownAlgorithm = rootNode.get("ManDownAlgorithm");
							payloadObject.manDownAlgorithm = (manDownAlgorithm == null) ? 0 : manDownAlgorithm.asInt();
							JsonNode tiltAngle = rootNode.get("TiltAngle");
							payloadObject.tiltAngle = (tiltAngle == null) ? 30 : tiltAngle.asInt();
							JsonNode freeFallThreshold = rootNode.get("FreeFallThreshold");
							payloadObject.freeFallThreshold = (float) ((freeFallThreshold == null) ? 2.0 : freeFallThreshold.floatValue());
							JsonNode impactThreshold = rootNode.get("ImpactThreshold");
							payloadObject.impactThreshold = (float) ((impactThreshold == null) ? 20.0 : impactThreshold.floatValue());
						}
					} catch (Exception e) {
					}
					switch (updateAction) {
						case 0:
							// Profiles are keyed by profileId, read from ProfileID, not from an ID
							// field.
							this.profiles.put(payloadObject.profileId, payloadObject);
							this.dataManager.notifyStateChange(payloadObject, this.profiles, (short)30, (byte)1);
							break;
						case 1:
						case 3:
							this.profiles.put(payloadObject.profileId, payloadObject);
							this.dataManager.notifyStateChange(payloadObject, this.profiles, (short)30, updateAction);
							// If the session's own contact points at this profile through ownerId,
							// the updated profile becomes current and is applied at once.
							ContactInfo dataObject = ((ContactInfo)BridaVelSystem.dataStore.contacts.get(this.dataManager.sessionId));
							if (dataObject != null) {
								if (dataObject.ownerId != null && (dataObject).ownerId.equals((UUID)payloadObject.profileId)) {
									BridaVelSystem.currentProfileId = (UUID)dataObject.ownerId;
									BridaVelSystem.applyProfile();
								}
							}
							break;
						case 2:
							this.profiles.remove((UUID)payloadObject.profileId);
							this.dataManager.notifyStateChange(payloadObject, this.profiles, (short)30, updateAction);
							break;
					}
				}
				if (updateAction == 0) {
					this.dataManager.notifyStateChange(null, this.profiles, (short)30, (byte)0);
					profiles.loaded = true;
				}
				break;
			case 0x000B: // 11
				if (updateAction == 0) {
					contacts.clear();
					contacts.loaded = false;
				}
				while (iterator2.hasNext()) {
					ObjectNode listEntry = (ObjectNode)iterator2.next();
					ContactInfo payloadObject = new ContactInfo();
					payloadObject.enabled = false;
					payloadObject.ownerId = null;
					payloadObject.id = BleUtils.readUuid(listEntry, "ID");
					if (listEntry.has("Login")) {
						payloadObject.name = listEntry.get("Login").asText();
						// name holds Login, email holds the Name field, and ownerId holds the
						// profile ID when ProfileID is present.
						payloadObject.email = listEntry.get("Name").asText();
						listEntry.get("Priority").asInt();
						payloadObject.permissions = listEntry.get("Permissions").asInt();
						if (listEntry.has("ProfileID")) payloadObject.ownerId = BleUtils.readUuid(listEntry, "ProfileID");
					}
					switch (updateAction) {
						case 0:
							this.contacts.put(payloadObject.id, payloadObject);
							this.dataManager.notifyStateChange(payloadObject, this.contacts, (short)11, (byte)1);
							// For the session's own contact, its profile ID becomes current and
							// the contact becomes the account before applyProfile runs; ownerId is
							// null when ProfileID was absent.
							if (((UUID)payloadObject.id).equals((UUID)this.dataManager.sessionId)) {
								BridaVelSystem.currentProfileId = (UUID)payloadObject.ownerId;
								BridaVelSystem.account = payloadObject;
								BridaVelSystem.applyProfile();
							}
							break;
						case 1:
						case 3: {
								this.contacts.put(payloadObject.id, payloadObject);
								// Unlike the other types, actions 1 and 3 are both announced as
								// action 3 here.
								this.dataManager.notifyStateChange(payloadObject, this.contacts, (short)11, (byte)3);
								if (((UUID)payloadObject.id).equals((UUID)this.dataManager.sessionId)) {
									BridaVelSystem.currentProfileId = (UUID)payloadObject.ownerId;
									BridaVelSystem.account = payloadObject;
									BridaVelSystem.applyProfile();
								}
								Iterator<UserStatus> iterator3 = this.users.values().iterator();
								while (iterator3.hasNext()) { // update status devices of this contact
									UserStatus dataObject = (UserStatus)iterator3.next();
									// Users linked to this contact through userId take the
									// contact's Name field as userName and are announced as
									// changed. Example: a contact now named Ann updates every user
									// entry with that userId to Ann.
									if (((UUID)dataObject.userId).equals((UUID)payloadObject.id)) {
										dataObject.userName = payloadObject.email;
										dataManager.notifyStateChange(dataObject, this.users, (short)10, (byte)3);
									}
								}
							}
							break;
						case 2:
							this.contacts.remove((UUID)payloadObject.id);
							this.dataManager.notifyStateChange(payloadObject, this.contacts, (short)11, (byte)2);
							break;
					}
				}
				if (updateAction == 0) {
					this.dataManager.notifyStateChange(null, this.contacts, (short)11, (byte)0);
					contacts.loaded = true;
				}
				break;
			case 0x000A: // 10
				if (updateAction == 0) {
					users.clear();
					users.loaded = false;
				}
				while (iterator2.hasNext()) {
					ObjectNode listEntry = (ObjectNode)iterator2.next();
					UserStatus payloadObject = new UserStatus();
					payloadObject.linked = false;
					payloadObject.selected = false;
					// Users are keyed by objectId, the ID field; userId links each one to a
					// contact.
					payloadObject.objectId = BleUtils.readUuid(listEntry, "ID");
					if (listEntry.has("Type")) {
						payloadObject.type = (byte)listEntry.get("Type").asInt();
						payloadObject.userId = BleUtils.readUuid(listEntry, "UserID");
						payloadObject.statusId = BleUtils.readUuid(listEntry, "StatusID");
						payloadObject.login = listEntry.get("Login").asText();
						payloadObject.userName = listEntry.get("UserName").asText();
						payloadObject.deviceDescription = listEntry.get("DeviceDescription").asText();
						payloadObject.avatarHash = listEntry.get("AvatarHash").asText();
						// linked stays false unless IsLinked is present.
						if (listEntry.has("IsLinked")) payloadObject.linked = listEntry.get("IsLinked").asBoolean();
					}
					switch (updateAction) {
						case 0:
							this.users.put(payloadObject.objectId, payloadObject);
							this.dataManager.notifyStateChange(payloadObject, this.users, (short)10, (byte)1);
							break;
						case 1:
						case 3:
							this.users.put(payloadObject.objectId, payloadObject);
							this.dataManager.notifyStateChange(payloadObject, this.users, (short)10, updateAction);
							break;
						case 2:
							this.users.remove(payloadObject.objectId);
							this.dataManager.notifyStateChange(payloadObject, this.users, (short)10, updateAction);
							break;
					}
				}
				if (updateAction == 0) {
					this.dataManager.notifyStateChange(null, this.users, (short)10, (byte)0);
					users.loaded = true;
				}
				break;
			case 0x000F: // 15
				if (updateAction == 0) {
					requests.clear();
					requests.loaded = false;
				}
				while (iterator2.hasNext()) {
					ObjectNode listEntry = (ObjectNode)iterator2.next();
					RouteGroup payloadObject = new RouteGroup();
					// All three lists start empty; only items is filled below.
					payloadObject.items = new ArrayList();
					payloadObject.routes = new ArrayList();
					payloadObject.children = new ArrayList();
					// The key comes from requestID, and count comes from Period.
					payloadObject.id = BleUtils.readUuid(listEntry, "requestID");
					listEntry.get("Type").asInt();
					listEntry.get("Timing").asInt();
					payloadObject.count = listEntry.get("Period").asInt();
					listEntry.get("Distance").asDouble();
					// Device, user and group target IDs are appended to one list in that order, so
					// the list does not record which kind each ID was. Example: two devices, one
					// user and no groups give three IDs, with the devices first.
					java.util.ArrayList<ObjectNode> array1 = BleUtils.readArray(listEntry, "ToDevicesIDs");
					Iterator<ObjectNode> iterator3 = array1.iterator();
					while (iterator3.hasNext()) {
						ObjectNode entry = (ObjectNode)iterator3.next();
						payloadObject.items.add(BleUtils.readUuid(entry, "ID"));
					}
					java.util.ArrayList<ObjectNode> array2 = BleUtils.readArray(listEntry, "ToUserIDs");
					iterator3 = array2.iterator();
					while (iterator3.hasNext()) {
						ObjectNode entry = (ObjectNode)iterator3.next();
						payloadObject.items.add(BleUtils.readUuid(entry, "ID"));
					}
					java.util.ArrayList<ObjectNode> array3 = BleUtils.readArray(listEntry, "ToGroupIDs");
					iterator3 = array3.iterator();
					while (iterator3.hasNext()) {
						ObjectNode entry = (ObjectNode)iterator3.next();
						payloadObject.items.add(BleUtils.readUuid(entry, "ID"));
					}
					switch (updateAction) {
						case 0:
							this.requests.put(payloadObject.id, payloadObject);
							this.dataManager.notifyStateChange(payloadObject, this.requests, (short)15, (byte)1);
							break;
						case 1:
						case 3:
							this.requests.put(payloadObject.id, payloadObject);
							this.dataManager.notifyStateChange(payloadObject, this.requests, (short)15, updateAction);
							break;
						case 2:
							this.requests.remove(payloadObject.id);
							this.dataManager.notifyStateChange(payloadObject, this.requests, (short)15, updateAction);
							break;
					}
				}
				if (updateAction == 0) {
					this.dataManager.notifyStateChange(null, this.requests, (short)15, (byte)0);
					requests.loaded = true;
				}
				break;
			// Unknown object types return without the final notification.
			default:	
				return;
		}
		// Sent after every handled type, following all per-item and closing notifications, with no
		// object, type 0 and action 4.
		this.dataManager.notifyStateChange(null, null, (short)0, (byte)0x04);
	}
	
	/** Returns the stored devices ordered by their state. */
	public final ComparatorMap sortedDevices() {
		// Mode 0 orders by device state, ranks state 0 as 4 and breaks ties by ID. Example: states
		// 1, 0 and 3 order as 1, 3, 0. The comparator reads this.devices on each comparison, so
		// compared keys must still be there, and each key's place is fixed when it is inserted.
		ComparatorMap ret = new ComparatorMap(new SortComparator(this, 0));
		ret.putAll(devices);
		return ret;
	}
}
