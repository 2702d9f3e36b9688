package unnamed;

import evdera.data.Contact;

/**
 * Implemented by EmailList and called by NewContactForm: addContact then nextScreenNewContact on
 * OK, and newContactError on an invalid email.
 */
public interface ContactListener {
	
	/**
	 * Add new contact item to MIDlet
	 * @param contact contact item that was added
	 */
	public void addContact( Contact contact );
	
	/**
	 * After successful save or cancel of menu item 
	 * window shown to user should disappear and another should appear
	 * 
	 * The window which user 'first time' entered gained the focus
	 */
	public void nextScreenNewContact();
	
	/**
	 * In case of data error this function should be called
	 * with title and specified message to show to the user
	 * 
	 * @param title title string
	 * @param message message to show
	 */
	public void newContactError( String title, String message );
	
}
