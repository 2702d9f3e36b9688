package evdera.extra;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

import evdera.Evdera;
import evdera.data.Contact;

import unnamed.ContactListener;
import unnamed.Localizer;
import unnamed.Logger;
import unnamed.MailController;
import unnamed.NewContactForm;
import unnamed.PimImporter;

/**
 * EmailList.java
 * 
 * Contact Address List that will hold Contact email addresses. It stores some basic information about each contact.
 *
 * Type: List Screen
 */

public class EmailList extends List implements CommandListener, ContactListener{

    /**
     * Multi-languages support: localized strings.
     */
    private static final String TITLE_ADDRESSES = Localizer.translate("Ca\u0301c \u0111i\u0323a chi\u0309");
    private static final String LABEL_SELECT    = Localizer.translate("Cho\u0323n");
    private static final String LABEL_BACK      = Localizer.translate("Tr\u01a1\u0309 v\u00ea\u0300");
    private static final String LABEL_NEW       = Localizer.translate("M\u01a1\u0301i");
    private static final String LABEL_DELETE    = Localizer.translate("Xo\u0301a");
    private static final String LABEL_SYNC      = Localizer.translate("\u0110\u00f4\u0300ng b\u00f4\u0323 hoa\u0301");
    private static final String LABEL_OK        = Localizer.translate("OK");
    private static final String LABEL_CANCEL    = Localizer.translate("Hu\u0309y bo\u0309");

    /** Commands */
    private Command cmdSelect   = null;
    private Command cmdBack     = null;
    private Command cmdNew      = null;
    private Command cmdDelete   = null;
    private Command cmdSync     = null;
    private Command cmdConfirmSync = null;
    private Command cmdConfirmCancel = null;

    /** Contact items list */
    private Hashtable contactTable = null;

    /** Boolean value to detect whether a load error has occurred */
    private boolean loadFailed      = false;

    /** Alert shown while synchronizing and the sync confirmation alert */
    private Alert syncAlert     = null;
    private Alert confirmAlert  = null;

    private Evdera app = null;

    /**
     * Class Constructor
     */
    public EmailList(Evdera _app) {
        // In an IMPLICIT list, pressing select fires the select command; setSelectCommand below
        // makes that cmdSelect.
        super(TITLE_ADDRESSES, Choice.IMPLICIT);
        app = _app;
        syncAlert = new Alert(
                Localizer.translate("Vui lo\u0300ng ch\u01a1\u0300"),          // title
                Localizer.translate("\u0110\u00f4\u0300ng b\u00f4\u0323 hoa\u0301 danh sa\u0301ch li\u00ean la\u0323c tr\u00ean thi\u00ea\u0301t bi\u0323"),    // text
                null,                           // icon
                AlertType.INFO);                // alert type

        // confirmAlert is shown by showLoadError. Its commands come back to commandAction with the
        // alert as the displayable.
        confirmAlert = new Alert(
                Localizer.translate("\u0110\u00f4\u0300ng b\u00f4\u0323 hoa\u0301"),           // title
                "B\u1ea1n c\u00f3 mu\u1ed1n \u0111\u1ed3ng b\u1ed9 h\u00f3a \u0111\u1ecba ch\u1ec9 li\u00ean l\u1ea1c c\u1ee7a b\u1ea1n?",    // text
                null,                           // icon
                AlertType.CONFIRMATION);        // alert type

        cmdConfirmSync      = new Command(LABEL_OK,     Command.OK,     0);
        cmdConfirmCancel    = new Command(LABEL_CANCEL, Command.CANCEL, 1);

        confirmAlert.addCommand(cmdConfirmSync);
        confirmAlert.addCommand(cmdConfirmCancel);
        confirmAlert.setCommandListener(this);

        cmdSelect   = new Command(LABEL_SELECT, Command.OK,     0);
        this.addCommand(cmdSelect);
        cmdBack     = new Command(LABEL_BACK,   Command.EXIT,   1);
        this.addCommand(cmdBack);
        cmdNew      = new Command(LABEL_NEW,    Command.ITEM,   2);
        this.addCommand(cmdNew);
        cmdDelete   = new Command(LABEL_DELETE, Command.ITEM,   3);
        this.addCommand(cmdDelete);
        cmdSync     = new Command(LABEL_SYNC,   Command.ITEM,   4);
        this.addCommand(cmdSync);

        this.setSelectCommand(cmdSelect);
        this.setCommandListener(this);
    } // EmailList(...) constructor
    /*
     * Load from RS
     */
    public final void loadContacts(){
        // Any load failure, including a missing or empty store, is only recorded; showLoadError
        // decides whether to prompt.
        try {
            this.loadFromRecords();
        } catch (Exception ex) {
            this.loadFailed = true;
        }
    }  // loadContacts()
    /*
     * Load error
     */
    public final void showLoadError(){
        // ask the user whether to synchronize
        if(this.loadFailed){
            // When the alert is dismissed, the display returns to this list.
            this.app.getDisplay().setCurrent(confirmAlert, this);
        }
    } // showLoadError()
    /**
     * Insert a new Contact
     */
    public final synchronized void insertContact( Contact contact ){
        // The table is keyed by contact.number, and loadContacts must have run first so the table
        // exists. Two contacts with equal numbers, e.g. two strings with the same hashCode, count
        // as one. The method is synchronized because PimImporter calls it from its own thread.
        Integer key = new Integer(contact.number);

        if(!this.contactTable.containsKey(key)){
            contact.stored = true;

            // put in the table
            this.contactTable.put(key, contact);

            // find which index to insert the contact in (insert in sorted order)
            int len     = this.size();
            int i       = 0;
            for(i=0; i<len; i++){
                // Case-sensitive lexicographic compare. The new name goes before the first larger
                // entry, so equal names land after existing ones. Example: with rows "b","d",
                // inserting "c" stops at index 1.
                if( this.getString(i).compareTo( contact.name ) > 0 ){
                	insert(i, contact.name, null);
                    break;
                }
            }

            // An unchanged size means no larger name was found, so the name goes at the end; this
            // also covers an empty list.
            if(len == this.size())
            	this.append(contact.name, null);
        } else{
            // found in the local contactTable!
            Contact local   = (Contact) this.contactTable.get(key);
            // An existing entry keeps its name and list row; only stored and onServer are taken
            // from the incoming contact.
            local.stored    = true;
            local.onServer  = contact.onServer;
        }
    } // insertContact(...)
    /**
     * Remove a Contact
     */
    public final void removeContact( String fullname ){
        // This finds the entry only when its number equals the hashCode of this string, which
        // holds for contacts numbered from their displayed name. The list row is not touched here.
        Integer key = new Integer(fullname.hashCode());
        this.contactTable.remove(key);
    } // removeContact(...)

    /**
     * Check if email is valid.
     */
    public static boolean isValidEmail( String email ) {
        if( (email != null) &&
            (email.length() >= 6) &&
            (email.indexOf('@') != -1) &&
            (email.indexOf('.') != -1) ){
            return true;
        } else{
            return false;
        }
    } // isValidEmail(...)
    /*
     * Add Contacts from PIM
     */
    public final void addContacts( Contact[] importedContacts ){
        // Null or empty input returns without redisplaying this list.
        if( importedContacts == null ||
            importedContacts.length == 0 ){
            return;
        }

        System.out.println("Contacts list length: " + importedContacts.length);

        for(int i=0; i<importedContacts.length; i++){
            // Renumbering by name hashCode lets removeContact(name) find these contacts.
            importedContacts[i].number = importedContacts[i].name.hashCode();
            this.addContact(importedContacts[i]);
        }   // for(i)

        // show the list again
        this.syncAlert.setTimeout(10);
        this.app.display(this);
    } // addContacts( ... )
    /*
     * Take pending addresses
     */
    public final String takePendingAddresses(){
        StringBuffer ret = new StringBuffer();
        Contact contact  = null;
        Enumeration en = this.contactTable.elements();

        while(en.hasMoreElements()){
            contact = (Contact) en.nextElement();
            if(!contact.onServer){
                // add contact to update list
                System.out.println("\u0111i\u0323a chi\u0309 " + contact.name +
                        " needs to get on the server");

                ret.append(contact.name).append(',');
                contact.onServer = true;
            }    // if(!server)
        }    // while(en)

        // Drops the trailing comma.
        if(ret.length() > 0)
            ret.setLength(ret.length()-1);

        return ret.toString();
    } // takePendingAddresses()

    /**
     * ==============================================================
     * COMMAND ACTIONS HANDLING
     */
    public void commandAction(final Command _command, final Displayable _displayable) {
    	// This branch handles commands from the list itself; the else branch handles confirmAlert.
    	if( _displayable == this ) {

            // BACK command
            if ( _command == cmdBack ) {
                // Flush changes to RMS & return without a selection ...
                try{
                    // Saving before leaving writes inserts and deletions to RMS. A failed save is
                    // only printed, and navigation continues.
                    this.saveToRecords();
                } catch( Exception exx){
                    System.out.println(" => commandAction.saveToRMS(): " + exx.toString() );
                }

                this.app.addressSelected(null, 0);
                return;
            }  // if (cmdBack)

            // SELECT command
            if ( _command == List.SELECT_COMMAND ) {
                try{
                    this.saveToRecords();
                } catch( Exception exx){
                    System.out.println(" => commandAction.saveToRMS(): " + exx.toString() );
                }

                // The index is -1 on an empty list, which passes a null address.
                int selected    = this.getSelectedIndex();
                String addr     = null;

                if(selected >= 0){
                    addr = this.getString(selected);
                }

                app.addressSelected(addr, 0);
                return;
            }  // if (List.SELECT_COMMAND)

            if( _command == cmdSelect ){
                try{
                    this.saveToRecords();
                } catch( Exception exx){
                    System.out.println(" => commandAction.saveToRMS(): " + exx.toString() );
                }

                int selected    = this.getSelectedIndex();
                String addr     = null;

                if(selected >= 0){
                    addr = this.getString(selected);
                }

                app.addressSelected(addr, 0);
                return;
            }  // if (cmdSelect)

            // NEW command
            if ( _command == cmdNew ) {
                app.display( new NewContactForm(this) );
                return;
            }  // if (cmdNew)

            // DELETE command
            if ( _command == cmdDelete ) {
                // In this IMPLICIT list the row to delete is the one under the cursor. Only the
                // table and list change; RMS is written on the next back or select.
                int selected    = this.getSelectedIndex();

                if(selected >= 0){
                    this.removeContact(this.getString(selected));
                    this.delete(selected);
                }

                return;
            }  // if (cmdDelete)

            // SYNC command
            if(_command == cmdSync){
                if(this.app.supportsPIM()){
                	System.out.println("Ca\u0301c h\u00f4\u0323 tr\u01a1\u0323 PIM!");
                    // The import runs on its own thread, and PimImporter ends with syncWithServer.
                    // The alert returns to this list after 32768 ms (about 33 s) unless its
                    // timeout is changed.
                    PimImporter pimhandler  = new PimImporter(this);
                    Thread t                = new Thread( pimhandler );
                    t.start();

                    this.syncAlert.setTimeout(32768);
                    app.getDisplay().setCurrent(this.syncAlert, this);

                } else{
                    // just get contacts and pending addresses from the server
                	MailController.getInstance().loadContacts();
                	// Pending contacts are marked onServer as soon as they are handed to uploadContacts.
                	MailController.getInstance().uploadContacts(this.takePendingAddresses());
                }

                return;
            }  // if (cmdSync)
        } else {
            if ( _displayable == confirmAlert ) {
                // Both confirm choices first close the alert and show this list.
                this.confirmAlert.setTimeout(10);
                this.app.display(this);

                if(_command == cmdConfirmCancel){
                    return;
                }   // if(cmdConfirmCancel)

                if(_command == cmdConfirmSync){
                    if(this.app.supportsPIM()){
                        PimImporter pimhandler  = new PimImporter(this);
                        Thread t                = new Thread( pimhandler );
                        t.start();

                        // FOREVER keeps the alert up until the user dismisses it.
                        this.syncAlert.setTimeout(Alert.FOREVER);
                        app.getDisplay().setCurrent(this.syncAlert, this);
                    } else{
                        // just get contacts and pending addresses from the server
                    	MailController.getInstance().loadContacts();
                    	MailController.getInstance().uploadContacts(this.takePendingAddresses());
                    }    // if()
                    return;
                }   // if(cmdConfirmSync)
            }    // if(confirmAlert)
        }  // if..else displayable
    } // commandAction(...)

    /*
     * Sync with server
     */
    public final void syncWithServer(){
        // just get contacts and pending addresses from the server
    	MailController.getInstance().loadContacts();
    	MailController.getInstance().uploadContacts(this.takePendingAddresses());
    } // syncWithServer()
    /*
     * Load from RMS
     */
    private void loadFromRecords() throws Exception{
        RecordStore store = null;

        // The table is created or cleared before the store is touched, so a failed load still
        // leaves an empty table for insertContact and saveToRecords.
        if(this.contactTable == null){
            this.contactTable = new Hashtable();
        } else{
            this.contactTable.clear();
        }

        try{
            // false means a missing store is an error here, not created.
            store   = RecordStore.openRecordStore("mlcontacts", false);
        }catch (RecordStoreNotFoundException e) {
            Logger.error("EmailList.loadFromRMS(): " + e.toString());
            throw e;
        }

        // An empty store counts as a load failure, which makes showLoadError offer a sync.
        if(store.getNumRecords() == 0){
            store.closeRecordStore();
            throw new Exception("LevelValues record store has no records");
        }

        ByteArrayInputStream bais = null;
        DataInputStream dis = null;

        try {
            // Get values from Record Store!
            byte[] buffer   = store.getRecord(1);
            bais            = new ByteArrayInputStream(buffer);
            dis             = new DataInputStream(bais);
            int numItems    = dis.readInt();

            String contact_str = null;
            int i = 0;
            for (i = 0; i < numItems; i++) {
                contact_str = dis.readUTF();
                // insertContact marks each loaded contact stored and rebuilds the sorted list.
                insertContact(Contact.parse(contact_str));
            } // for(...)

            bais.close();
            dis.close();
            store.closeRecordStore();
        } catch (RecordStoreNotOpenException e) {
            Logger.error("EmailList.loadFromRMS(): " + e.toString() );
            throw e;
        }catch( Exception e){
            Logger.error("EmailList.loadFromRMS(): " + e.toString() );
            store.closeRecordStore();
            throw e;
        }
    } // loadFromRecords()
    /*
     * Save to RMS
     */
    private void saveToRecords() throws Exception{
        RecordStore store   = null;

        try {
            // The store is dropped and recreated so it holds only the one record read back as
            // record 1. A failed delete, e.g. when no store exists yet, is logged and ignored.
            RecordStore.deleteRecordStore( "mlcontacts" );
        } catch (Exception ex) {
            Logger.error( "EmailList.saveToRMS(): " + ex.toString() );
        }

        try{
            store   = RecordStore.openRecordStore("mlcontacts", true);
        } catch( Exception e){
            Logger.error( "EmailList.saveToRMS(): " + e.toString() );
            throw e;
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
        DataOutputStream dos = new DataOutputStream(baos);

        // writeUTF throws when a string encodes to more than 65535 bytes; that exception leaves
        // this method before any record is added.
        dos.writeInt(this.contactTable.size());
        Enumeration en = this.contactTable.keys();
        Integer key = null;
        while(en.hasMoreElements()){
            key = (Integer) en.nextElement();
            dos.writeUTF(((Contact) this.contactTable.get(key)).toString());
        }    // while(en)
        dos.close();

        byte[] data = baos.toByteArray();

        try{
            // A failed add is logged, not thrown, and loadFailed is still cleared below. The
            // store is closed either way.
            store.addRecord(data, 0, data.length);
            baos.close();
        } catch(Exception e){
            Logger.error( "EmailList.saveToRMS(): " + e.toString() );
        } finally {
            store.closeRecordStore();
        }

        this.loadFailed = false;
    } // saveToRecords()
	
	//from ContactListener
	public void addContact(Contact newContact) {
		// NewContactForm delivers here, with the number set by the form.
		insertContact(newContact);
	}

	public void nextScreenNewContact() {
		//go back to this screen
		app.display(this);
	}

	public void newContactError(String head, String text) {
		app.emailListError(head, text);
	}
	
}
