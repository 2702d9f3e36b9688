package unnamed;

import evdera.Evdera;
import evdera.data.Contact;

/**
 * Dispatcher class <br> 
 * Forwards results to the mail controller and the screens.
 *
 */
public final class Dispatcher {
	
    /** Reference to current MIDlet */
	public Evdera app;
	
    /** Class Constructor */    
	public Dispatcher( MailController mc ) {
	}
	
	/**
	 * Show progressbar with message or show message in splash canvas
	 * @param msg message itself
	 * @param progress progress of progressbar
	 * @param accountName account name
	 * @param max maximum account number
	 * */
	public final void showMessageWithProgress( Message msg, 
			int progress, String accountName, int max ) {
		// Positive progress goes to onEvent and the splash progress bar; 0 or less is treated as a
		// server response for accountName.
		if( progress > 0 ) {
			MailController.getInstance().onEvent(msg);
			// The constructor does not set app, so it must be assigned before this branch or
			// pushImage runs.
			app.get_splashCanvas().showResult(progress, accountName, max);
		}
		else {
			MailController.getInstance().onServerResponse(msg, accountName);
		}
	}
	
	/**
	 * Set menu items
	 * @param menuItems menu items
	 */
	public final void sendRequests(MenuItem[] menuItems) {
		MailController.getInstance().setAccounts(menuItems);
	}
	
	/**
	 * Replace a menu item
	 * @param index index of the item
	 * @param menuItem menu item
	 */
	public final void sendRequest(int index, MenuItem menuItem) {
		MailController.getInstance().replaceAccount(index, menuItem);
	}
	
	/**
	 * Set contact items to MIDlet
	 * @param items contact items
	 */
	public final void sendContacts( Contact[] items ) {	    	
		MailController.getInstance().setContacts(items);
	}
	
	/**
	 * Set received messages
	 * @param msg message that was sent
	 * @param msgs received messages
	 */
	public final void sendAttachments (Message msg, EmailMessage[] msgs ) {
		MailController.getInstance().onMessagesReceived(msgs, msg);
	} // sendAttachments(...)
	
    public final void sendAttachment(int index, EmailMessage retMsg) {
    	MailController.getInstance().appendToMessage(index, retMsg);
    }
	
    public final void sendStringList(String[] stringList) {
    	MailController.getInstance().setFolders(stringList);
    }
	
	/**
	 * Set image
	 *
	 * @param image image
	 */  
	public final void pushImage(byte[] image) {
		Logger.notice("result listener pushImage 1");
		// The image bytes go straight to the attachment view.
		app.get_attachmentView().setImage(image);
		Logger.notice("result listener pushImage 2");
	} // pushImage(...)
    
    /** Add a recipient */
    public final void displayText(String text) {
    	 MailController.getInstance().addRecipient(text);
    }
	
} // class Dispatcher
