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
	 * Show the result of a request in splash canvas
	 * @param msg the request
	 * @param resultCode result code, 0 for success
	 * @param text message to show
	 * @param errorCode error code of the server
	 * */
	public final void showMessageWithProgress( Message msg, 
			int resultCode, String text, int errorCode ) {
		// A positive result code goes to onEvent and the splash's error display; 0 or less is
		// treated as a server response with that text.
		if( resultCode > 0 ) {
			MailController.getInstance().onEvent(msg);
			// The constructor does not set app, so it must be assigned before this branch or
			// pushImage runs.
			app.get_splashCanvas().showResult(resultCode, text, errorCode);
		}
		else {
			MailController.getInstance().onServerResponse(msg, text);
		}
	}
	
	/**
	 * Set menu items
	 * @param menuItems menu items
	 */
	public final void setAccounts(MenuItem[] menuItems) {
		MailController.getInstance().setAccounts(menuItems);
	}
	
	/**
	 * Replace a menu item
	 * @param serviceId service id of the item
	 * @param menuItem menu item
	 */
	public final void replaceAccount(int serviceId, MenuItem menuItem) {
		MailController.getInstance().replaceAccount(serviceId, menuItem);
	}
	
	/**
	 * Set contact items to MIDlet
	 * @param items contact items
	 */
	public final void setContacts( Contact[] items ) {	    	
		MailController.getInstance().setContacts(items);
	}
	
	/**
	 * Set received messages
	 * @param msg message that was sent
	 * @param msgs received messages
	 */
	public final void setMessages (Message msg, EmailMessage[] msgs ) {
		MailController.getInstance().onMessagesReceived(msgs, msg);
	} // setMessages(...)
	
    public final void appendToMessage(int messageId, EmailMessage retMsg) {
    	MailController.getInstance().appendToMessage(messageId, retMsg);
    }
	
    public final void setFolders(String[] stringList) {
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
    
    /** Add the id of an uploaded attachment */
    public final void addUploadId(String uploadId) {
    	 MailController.getInstance().addUploadId(uploadId);
    }
	
} // class Dispatcher
