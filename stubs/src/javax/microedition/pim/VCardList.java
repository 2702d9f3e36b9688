/*
 * Device stand-in: the address book's contact list, read from a vCard file (EMAIL, FN, N and ADR
 * lines); see PIM.
 */
package javax.microedition.pim;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

final class VCardList implements PIMList {

    static final String NAME = "Contacts";

    private final Vector items = new Vector();

    VCardList(String path) throws IOException {
        Card card = null;
        for (String line : Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8)) {
            int colon = line.indexOf(':');
            if (colon < 0) {
                continue;
            }
            String key = line.substring(0, colon).toUpperCase();
            int semicolon = key.indexOf(';');
            if (semicolon >= 0) {
                key = key.substring(0, semicolon);
            }
            String value = line.substring(colon + 1).trim();
            if (key.equals("BEGIN")) {
                card = new Card();
            } else if (key.equals("END") && card != null) {
                items.addElement(card);
                card = null;
            } else if (card != null) {
                card.add(key, value);
            }
        }
    }

    public String getName() {
        return NAME;
    }

    public Enumeration items() {
        return items.elements();
    }

    public boolean isSupportedField(int field) {
        return Card.FIELDS.containsKey(field);
    }

    /** The cards were read when the list was opened; closing lets them go. */
    public void close() {
        // A closed list here is only emptied, so items() then gives an empty enumeration, whereas
        // JSR-75 throws PIMException from a closed list.
        items.removeAllElements();
    }

    private static final class Card implements Contact {
        static final Map<Integer, String> FIELDS = new HashMap<Integer, String>();
        static {
            FIELDS.put(EMAIL, "EMAIL");
            FIELDS.put(FORMATTED_NAME, "FN");
            FIELDS.put(NAME, "N");
            FIELDS.put(ADDR, "ADR");
        }

        private final Map<String, List<String>> values = new HashMap<String, List<String>>();

        void add(String key, String value) {
            List<String> list = values.get(key);
            if (list == null) {
                list = new ArrayList<String>();
                values.put(key, list);
            }
            list.add(value);
        }

        private List<String> of(int field) {
            List<String> list = values.get(FIELDS.get(field));
            return list == null ? new ArrayList<String>() : list;
        }

        public int countValues(int field) {
            return of(field).size();
        }

        public String getString(int field, int index) {
            return of(field).get(index);
        }

        /** The parts of a structured value (N, ADR), split at ';'; empty parts are null. */
        public String[] getStringArray(int field, int index) {
            // The part count follows the line as written, not the field's fixed array size in
            // JSR-75, and an unsupported field gives IndexOutOfBoundsException here instead of
            // UnsupportedFieldException.
            String[] parts = of(field).get(index).split(";", -1);
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].length() == 0) {
                    parts[i] = null;
                }
            }
            return parts;
        }
    }
}
