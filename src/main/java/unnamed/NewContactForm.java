/*
 * Collects an email address, a name and a phone number in a form and reports the outcome to a
 * ContactListener. On OK the email is checked with EmailList.isValidEmail. An invalid address goes
 * to the listener's newContactError and the form stays open. A valid one becomes a Contact
 * numbered by the email's hashCode and is passed to addContact, followed by nextScreenNewContact.
 * Back only calls nextScreenNewContact.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import evdera.data.Contact;
import evdera.extra.EmailList;

/**
 * Contact creation form
 */
public final class NewContactForm extends Form implements CommandListener {
	
	private static final String TITLE_NEW_CONTACT = Localizer.translate("Nh\u00e2\u0323p m\u01a1\u0301i");
	private static final String LABEL_EMAIL	= Localizer.translate("\u0110i\u0323a chi\u0309 Email");
	private static final String LABEL_NAME	= Localizer.translate("T\u00ean");
	private static final String LABEL_PHONE	= Localizer.translate("\u0110i\u00ea\u0323n thoa\u0323i");
	private static final String LABEL_OK	= Localizer.translate("OK");
	private static final String LABEL_BACK	= Localizer.translate("Tr\u01a1\u0309 v\u00ea\u0300");
		
	/** Commands */
	private Command okCommand	= null;
	private Command backCommand	= null;
	
	/** Text fields */
	private TextField emailField = null;
	private TextField nameField = null;
	private TextField phoneField = null;
	
	private ContactListener listener = null;
	
	/** Class public constructor */
	public NewContactForm( ContactListener listener ) {
		
		super( TITLE_NEW_CONTACT );
		this.listener		= listener;
		
		// create the commands
		this.okCommand		= new Command(LABEL_OK		, Command.OK,		0);
		// commandAction matches this command by identity, so Back leaves the form without adding
		// anything.
		this.backCommand	= new Command(LABEL_BACK	, Command.BACK,		1);
		this.addCommand(okCommand);
		this.addCommand(backCommand);
		
		// create the text fields
		this.emailField		= new TextField(LABEL_EMAIL, "", 256, 
                TextField.EMAILADDR);
		this.nameField		= new TextField(LABEL_NAME, "", 256, 
                TextField.ANY);
		this.phoneField		= new TextField(LABEL_PHONE, "", 256, 
                TextField.PHONENUMBER);
		
		// add the fields to the form
		this.append(this.emailField);
		this.append(this.nameField);
		this.append(this.phoneField);
		
		this.setCommandListener(this);

	} // NewContactForm
	
	/** Command action listener */
	public final void commandAction(Command cmd, Displayable disp) {
		
		if (disp == this) {
			
			// OK command
			if (cmd == this.okCommand) {
				
				String email	= this.emailField.getString();
				String name 	= this.nameField.getString();
				String phone 	= this.phoneField.getString();
				
				// Empty name and phone fields become null, so the Contact gets null rather than an
				// empty string for fields left blank.
				if( name != null && name.length() == 0 )
					name = null;
				
				if( phone != null && phone.length() == 0 )
					phone = null;
				
				boolean isValidEmail = EmailList.isValidEmail(email);
				if(!isValidEmail){
					this.listener.newContactError(Localizer.translate("L\u00f4\u0303i"), Localizer.translate("\u0110i\u0323a chi\u0309 email ba\u0323n nh\u00e2\u0323p kh\u00f4ng h\u01a1\u0323p l\u00ea\u0323."));
					return;
				} // if()
				
				// The number is email.hashCode(), the same key PimImporter uses. Entering an
				// address already in EmailList's table therefore only updates that entry's stored
				// and onServer flags instead of adding a new row.
				Contact contact	= new Contact( email.hashCode(), email, name, phone, null, null, null, null );
				
				this.listener.addContact( contact );
				// Runs after addContact, so the listener already holds the new contact when it
				// switches screens.
				this.listener.nextScreenNewContact();
			}
			
			// back command
			if (cmd == this.backCommand) {
				this.listener.nextScreenNewContact();
			}
		} 
	} 
	
}// class NewContactForm
