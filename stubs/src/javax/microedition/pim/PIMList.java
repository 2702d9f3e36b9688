/*
 * Device stand-in: a list of the address book (JSR-75 PIM); see PIM.
 */
package javax.microedition.pim;

import java.util.Enumeration;

public interface PIMList {

    public String getName();

    public Enumeration items();

    public boolean isSupportedField(int field);

    public void close();
}
