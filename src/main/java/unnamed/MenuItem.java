package unnamed;

/**
 * One mailbox as the server lists it: its service id, name, protocol and address, the unread and
 * message counts, the highest message id and the lowest.
 */
public final class MenuItem {

	public int id;
	public String name;
	public String protocol;
	public String address;
	public int unread;
	public int count;
	public int latestId;
	public int lowestId;

	public MenuItem(int id, String name, String protocol, String address, int unread, int count,
			int latestId, int lowestId) {
		this.id = id;
		this.name = name;
		this.protocol = protocol;
		this.address = address;
		this.unread = unread;
		this.count = count;
		this.latestId = latestId;
		this.lowestId = lowestId;
	}
}
