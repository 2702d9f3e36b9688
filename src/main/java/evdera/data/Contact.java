/*
 * Holds one address-book entry as public fields and converts it to and from a single line of
 * tab-terminated text. toString writes each field followed by a tab, with null text fields written
 * as empty and the two flags written as t or f. parse walks that line one character at a time and
 * assigns each tab-terminated token to a field by its position. A round trip turns null text
 * fields into empty strings and sets stored to true.
 */
package evdera.data;

/**
 * One address-book entry. toString and parse share one tab-separated layout: number, name, mobile,
 * home, work, fax, note, group, stored flag, onServer flag.
 */
public class Contact {

    public int number = 0;
    public String name = null;
    public String mobile = null;
    public String home = null;
    public String work = null;
    public String fax = null;
    public String note = null;
    public String group = null;
    /**
     * The constructor leaves stored false; only parse sets it, and always to true.
     */
    public boolean stored = false;
    public boolean onServer = false;

    public Contact(int number, String name, String mobile,
            String home, String work, String fax, String note, String group) {
        this.number = number;
        this.name = name;
        this.mobile = mobile;
        this.home = home;
        this.work = work;
        this.fax = fax;
        this.note = note;
        this.group = group;
    }

    /**
     * Every field, the last one included, is followed by a tab. parse needs that final tab,
     * because it stores a token only when it reaches the tab after it.
     */
    public String toString() {
        StringBuffer buff = new StringBuffer();
        buff.append(number);
        buff.append('\t');
        if (name != null) {
            buff.append(name);
        }
        buff.append('\t');
        if (mobile != null) {
            buff.append(mobile);
        }
        buff.append('\t');
        if (home != null) {
            buff.append(home);
        }
        buff.append('\t');
        if (work != null) {
            buff.append(work);
        }
        buff.append('\t');
        if (fax != null) {
            buff.append(fax);
        }
        buff.append('\t');
        if (note != null) {
            buff.append(note);
        }
        buff.append('\t');
        if (group != null) {
            buff.append(group);
        }
        buff.append('\t');
        buff.append(stored ? "t" : "f");
        buff.append('\t');
        buff.append(onServer ? "t" : "f");
        buff.append('\t');
        return buff.toString();
    }

    public static Contact parse(String str) throws Exception {
        // Null input, or input under eight characters, throws before any scanning. Longer input
        // that still lacks fields does not throw here; the missing fields keep the null, 0 or
        // false defaults below.
        if (str == null || str.length() < 8) {
            throw new Exception("\u0110i\u0323nh da\u0323ng kh\u00f4ng h\u01a1\u0323p l\u00ea\u0323!");
        }
        int number = 0;
        String name = null;
        String mobile = null;
        String home = null;
        String work = null;
        String fax = null;
        String note = null;
        String group = null;
        boolean onServer = false;
        // pos walks the characters, and pp counts finished tokens so the switch can pick the field
        // for each one.
        int pos = 0;
        int pp = 0;
        char[] data = new char[str.length()];
        str.getChars(0, str.length(), data, 0);
        StringBuffer buff = new StringBuffer();
        // Characters after the last tab are never stored, so input without a trailing tab loses
        // its final token. Example: "7\tA\t090\t\t\t\t\t\tt\tf\t" gives number 7, name "A", mobile
        // "090", empty home, work, fax, note and group, and onServer false.
        while (pos < data.length) {
            char ch = data[pos++];
            if (ch != '\t') {
                buff.append(ch);
                continue;
            }
            String s = buff.toString();
            // Tokens past the tenth match no case and are dropped, while pp keeps counting.
            switch (pp) {
                case 0:
                    // An empty or non-numeric first token makes Integer.parseInt throw
                    // NumberFormatException, which leaves parse.
                    number = Integer.parseInt(s);
                    break;
                case 1:
                    name = s;
                    break;
                case 2:
                    mobile = s;
                    break;
                case 3:
                    home = s;
                    break;
                case 4:
                    work = s;
                    break;
                case 5:
                    fax = s;
                    break;
                case 6:
                    note = s;
                    break;
                case 7:
                    group = s;
                    break;
                case 8:
                    // the stored flag is not taken from the text; parsed contacts are always stored
                    s.equals("t");
                    break;
                case 9:
                    onServer = s.equals("t");
                    break;
            }
            pp++;
            buff.setLength(0);
        }
        Contact con = new Contact(number, name, mobile, home, work, fax, note, group);
        con.stored = true;
        con.onServer = onServer;
        return con;
    }
}
