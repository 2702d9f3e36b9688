/*
 * Device stand-in: a contact of the address book (JSR-75 PIM), with the field ids of the API;
 * see PIM.
 */
package javax.microedition.pim;

public interface Contact extends PIMItem {

    public static final int ADDR = 100;
    public static final int EMAIL = 103;
    public static final int FORMATTED_ADDR = 104;
    public static final int FORMATTED_NAME = 105;
    public static final int NAME = 106;
}
