package unnamed;

/*
 * Data structure carrying a typed message with its text and arguments.
 */
public final class Message {

	/** Type */
	public int type;
	
	/** Message number */
	public int number;
	
	/** Message text (base message without number) */
	public String text;
	
	/** Array of arguments */
	public String[] args;
	
	/** Serial number of this instance */
	public int serial;
	
	/** Flag indicated whether this item is enabled */
	public boolean enabled;
	
	/** Flag indicating whether this is active item */
	public boolean active;
	
	/** Class internal counter. Need for serial counter */
	private static int counter;
	
	/** 
	 * Class public constructor 
	 * 
	 * @param type message type
	 * @param text message text
	 * @param number message number, appended to the text when not negative
	 * @param enabled initial enable/disable state
	 * @param args arguments of the message
	 */
	public Message( int type, String text, int number, boolean enabled,
                String args[] ) {
		this.type				= type;
		this.text				= text;
		this.number				= number;
		this.enabled 			= enabled;
		this.args				= args;
		
		// The number is appended when it is 0 or more and text is not null, except for type 28.
		// Example: text "Item " with number 3 gives "Item 3".
		if( type != 28 && this.number > -1 && text != null)
			this.text				+= Integer.toString(this.number);
		
		// Pre-increment, so the first instance gets serial 1; all instances share the counter.
		this.serial = ++Message.counter;
	} // Message(...)
	
	/**
	 * Class public constructor
	 *
	 * @param type message type
	 * @param text message text
	 * @param enabled initial enable/disable state
	 * @param args arguments of the message
	 */
	public Message( int type, String text, boolean enabled, String args[] ) {
		// -1 keeps the text without a number.
		this(type, text, -1, enabled, args);
	}
	
	/**
	 * Class public constructor
	 *
	 * @param type message type
	 * @param text message text
	 */
	public Message( int type, String text ) {
		this(type, text, -1, true, null);
	}
} // class Message
