/*
 * Device stand-in: the phone's address book (JSR-75 PIM), which MicroEmulator lacks. One contact
 * list, read from the vCard file named by the system property evdera.vcard. Only the members the
 * app calls.
 */
package javax.microedition.pim;

public class PIM {

    public static final int CONTACT_LIST = 1;

    public static final int READ_ONLY = 1;

    public static PIM getInstance() {
        return new PIM();
    }

    /** One contact list while an address book file is set, else none. */
    public String[] listPIMLists(int pimListType) {
        if (pimListType != CONTACT_LIST || System.getProperty("evdera.vcard") == null) {
            return new String[0];
        }
        return new String[] { VCardList.NAME };
    }

    public PIMList openPIMList(int pimListType, int mode, String name) throws java.io.IOException {
        return new VCardList(System.getProperty("evdera.vcard"));
    }
}
