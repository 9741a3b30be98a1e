package app.ui;

import java.util.UUID;

/**
 * One saved login account, a row of the users table: id 0 is an account not stored yet. status
 * holds the id of the tag the user selected last.
 */
public final class SelectedItem
{
	public int id;
	public String name;
	public String password;
	public String server;
	public String status;
	public UUID uuid;
	public String backupServer;
	public boolean savePassword;

	public SelectedItem(int id, String name, String password, String server, String status, UUID uuid, String backupServer, boolean savePassword)
	{
		this.id = id;
		this.name = name;
		this.password = password;
		this.server = server;
		this.status = status;
		this.uuid = uuid;
		this.backupServer = backupServer;
		this.savePassword = savePassword;
	}
}
