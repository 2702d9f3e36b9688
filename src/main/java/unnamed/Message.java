package unnamed;

/*
 * One request to the web service: its type, path and arguments.
 */
public final class Message {

	/** Type */
	public int type;
	
	/** Id appended to the path */
	public int id;
	
	/** Request path, with the id appended */
	public String path;
	
	/** Array of arguments */
	public String[] args;
	
	/** Serial number of this instance */
	public int serial;
	
	/** Flag indicating whether the request carries the auth token */
	public boolean authenticated;
	
	/** Flag indicating whether this is active item */
	public boolean active;
	
	/** Class internal counter. Need for serial counter */
	private static int counter;
	
	/** 
	 * Class public constructor 
	 * 
	 * @param type message type
	 * @param path request path
	 * @param id id, appended to the path when not negative
	 * @param authenticated whether the auth token is sent
	 * @param args arguments of the message
	 */
	public Message( int type, String path, int id, boolean authenticated,
                String args[] ) {
		this.type				= type;
		this.path				= path;
		this.id				= id;
		this.authenticated 			= authenticated;
		this.args				= args;
		
		// The id is appended when it is 0 or more and path is not null, except for type 28.
		// Example: path "/email_service/update/" with id 3 gives "/email_service/update/3".
		if( type != 28 && this.id > -1 && path != null)
			this.path				+= Integer.toString(this.id);
		
		// Pre-increment, so the first instance gets serial 1; all instances share the counter.
		this.serial = ++Message.counter;
	} // Message(...)
	
	/**
	 * Class public constructor
	 *
	 * @param type message type
	 * @param path request path
	 * @param authenticated whether the auth token is sent
	 * @param args arguments of the message
	 */
	public Message( int type, String path, boolean authenticated, String args[] ) {
		// -1 keeps the path without an id.
		this(type, path, -1, authenticated, args);
	}
	
	/**
	 * Class public constructor
	 *
	 * @param type message type
	 * @param path request path
	 */
	public Message( int type, String path ) {
		this(type, path, -1, true, null);
	}
} // class Message
