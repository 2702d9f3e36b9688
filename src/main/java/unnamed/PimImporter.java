package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.pim.Contact;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMItem;
import javax.microedition.pim.PIMList;

import evdera.extra.EmailList;

/**
 * Import contacts into the EmailList. PIM will return the list of
 * PIMLists available to the platform. For example: Contacts, Todo or Event.
 * 
 * A single list may contain one or more Items.
 * Item is an array of Field and each Field is an array of values.
 *
 */
public final class PimImporter implements Runnable {

	/** PIM object */
	private PIM pim = null;

	/** List of lists to import */
	private Vector lists = null;

	/** Handle to the EmailList to store the imported data */
	private EmailList emailList = null; 

	/**
	 * Class constructor. 
	 */
	public PimImporter( EmailList _emailList ) {
		this.emailList = _emailList;
	} // PimImporter()

	/**
	 * Initiate PIM object
	 */
	private void initPim() throws Exception{
		pim = PIM.getInstance();
		// These are the device's contact list names. An empty array leaves lists null, and
		// importContacts then throws.
		String[] lists = pim.listPIMLists(PIM.CONTACT_LIST);

		if(lists.length > 0){
			this.lists = new Vector(lists.length);

			for(int i=0; i<lists.length; i++){
				System.out.println(" => available list: " + lists[i] );
				// Lists are opened read-only, so the import never changes device contacts.
				PIMList list = pim.openPIMList(PIM.CONTACT_LIST, PIM.READ_ONLY, lists[i]);

				// Add the address list if the EMAIL field is supported.
				if(list.isSupportedField(Contact.EMAIL)){
					// Only lists with an EMAIL field are kept, since a contact is added only when
					// it has an address.
					System.out.println("adding list");
					this.lists.addElement(list);
				} else {
					System.out.println("not supported!");
					list.close();
				}    // if()

			} // for(i)
		}    // if()
	} // initPim()
	/**
	 * Get & add contacts
	 */
	private void importContacts() throws Exception{
		// lists is also null when initPim threw or found no contact list; run catches this and
		// still syncs.
		if ( lists == null ) {
			throw new Exception("PIM not initiated!");
		}

		PIMList list = null;
		Enumeration en = null;
		PIMItem item = null;

		StringBuffer formattedAddress = new StringBuffer();
		StringBuffer formattedName = new StringBuffer();


		// loop through each list and add the items
		for(int i=0; i<lists.size(); i++){
			list = (PIMList) lists.elementAt(i);

			System.out.println(" => Contacts of list \""+list.getName()+"\"");
			en = list.items();

			int emailCount = 0;
			String email = null;

			// add every item of the list ...
			while(en.hasMoreElements()){
				item = (Contact) en.nextElement();

				if(list.isSupportedField(Contact.EMAIL)){
					// join all email values of the item with ',', as recipients are joined
					email = "";
					// An item with no EMAIL values leaves email empty and is skipped below.
					emailCount = item.countValues(Contact.EMAIL);
					
					for(int j = 0; j<emailCount; j++){
						String s = item.getString(Contact.EMAIL, j);
						System.out.println(" => s[" + j + "]: " + s );
						email += (j > 0 ? "," : "") + s;
					}    // for(j)
					
					System.out.println("   => contact's email address: " + email);

					/*
					 * Get the name and the address of the Contact: the formatted values
					 * first, then the structured NAME and ADDR fields.
					 */
					formattedName.setLength(0);
					// The buffers are reused across items and reset here so values do not carry
					// over.
					formattedAddress.setLength(0);
					String[] tmpArr = null;
					int j = 0;

					// A formatted value is taken only when there is exactly one; none or several
					// fall back to NAME or ADDR.
					if(list.isSupportedField(Contact.FORMATTED_ADDR) &&
							item.countValues(Contact.FORMATTED_ADDR) == 1){
						System.out.println(" => taking formatted address");
						formattedAddress.append(item.getString(Contact.FORMATTED_ADDR, 0));
						System.out.println(" => formatted address taken correctly: " + formattedAddress.toString() );
					}    // if()

					if(list.isSupportedField(Contact.FORMATTED_NAME) &&
							item.countValues(Contact.FORMATTED_NAME) == 1){
						System.out.println(" => taking formatted name");
						formattedName.append(item.getString(Contact.FORMATTED_NAME, 0));
						System.out.println(" => formatted name taken correctly: " + formattedName.toString() );
					}    // if()

					// if the formatted name didn't return value - try to get it with NAME
					if(formattedName.length() == 0 && 
							list.isSupportedField(Contact.NAME) &&
							item.countValues(Contact.NAME) == 1){
						// Non-null parts are joined with a space after each, so parts "A", null,
						// "B" give "A B " with a trailing space.
						tmpArr = item.getStringArray(Contact.NAME, 0);

						for(j=0; j<tmpArr.length; j++){
							if(tmpArr[j] != null){
								formattedName.append(tmpArr[j]).append(' ');
							}
						} // for(j)
					}    // if()

					// if the formatted address didn't return value - try to get it with ADDR
					if(formattedAddress.length() == 0 &&
							list.isSupportedField(Contact.ADDR) &&
							item.countValues(Contact.ADDR) == 1){
						tmpArr = item.getStringArray(Contact.ADDR, 0);
						for(j=0; j<tmpArr.length; j++){
							if(tmpArr[j] != null){
								formattedAddress.append(tmpArr[j]).append(' ');
							}    // if()
						}    // for(j)
					}    // if()

					System.out.println("Contact name: " + formattedName.toString() );
					System.out.println("Contact addr: " + formattedAddress.toString() );

					// add the contact if an email address was found
					if(email.length() > 0){
						// Numbered by email hashCode, as in NewContactForm, so an address already
						// in the table only updates stored and onServer.
						evdera.data.Contact contact = new evdera.data.Contact(email.hashCode(),  // number
								email,  // email
								formattedName.toString(),  // name
								null,   // phone
								null,
								null,
								null,
								formattedAddress.toString());   // address
						// Called on this worker thread; insertContact is synchronized against the
						// UI thread.
						this.emailList.insertContact( contact );
					}    // if()

				} else {
					System.out.println("   => Contact.EMAIL field is not supported!");
				}    // if()
			}    // while(en)
			list.close();
		}    // for(i)
	} // importContacts()


	/**
	 * Thread run function ..
	 */
	public final void run() {
		try{
			// Each step catches its own exception, so syncWithServer below always runs, even when
			// PIM setup or import fails.
			this.initPim();
		} catch(Exception exi){
			System.out.println(" => PIMWorker while initiating PIM: " + exi.toString() );
		}

		try{
			this.importContacts();
		} catch(Exception exc){
			System.out.println(" => PIMWorker while getting new contacts: " + exc.toString() );
		}

		// get contacts from the server and upload addresses
		this.emailList.syncWithServer();
	}

} // class PimImporter
