/*
 * Stand-in for the phone's JSR 75 PIM API (javax.microedition.pim), which no registry serves.
 * A contact kept as its vCard 2.1 property lines.
 */
package javax.microedition.pim;

import java.util.ArrayList;
import java.util.List;

class VCardContact implements Contact {

    /** Property lines other than BEGIN, VERSION, UID and END, in their order. */
    final List<String> iLines;
    final String iUid;
    private final AddressBook iBook;

    VCardContact(List<String> aLines, String aUid, AddressBook aBook) {
        iLines = new ArrayList<String>(aLines);
        iUid = aUid;
        iBook = aBook;
    }

    public void commit() throws PIMException {
        if (iBook == null) {
            throw new PIMException("The contact belongs to no list");
        }
        iBook.store(this);
    }

    /**
     * Only the UID field at index 0 has a value in this stub, and any other field throws
     * IndexOutOfBoundsException; in JSR 75 a contact gives the values of every field it holds.
     */
    public String getString(int aField, int aIndex) {
        if (aField != UID || aIndex != 0) {
            throw new IndexOutOfBoundsException("No value for field " + aField + "/" + aIndex);
        }
        return iUid;
    }

    String toVCard() {
        StringBuilder card = new StringBuilder("BEGIN:VCARD\r\nVERSION:2.1\r\n");
        for (String line : iLines) {
            card.append(line).append("\r\n");
        }
        if (iUid != null) {
            card.append("UID:").append(iUid).append("\r\n");
        }
        return card.append("END:VCARD\r\n").toString();
    }

    /** Reads every vCard in the text. */
    static List<VCardContact> parse(String aText) {
        List<VCardContact> contacts = new ArrayList<VCardContact>();
        List<String> lines = null;
        String uid = null;
        String[] rows = aText.replace("\r\n", "\n").replace("\n ", "").replace("\n\t", "").split("\n");
        for (String row : rows) {
            String line = row.trim();
            int colon = line.indexOf(':');
            String name = (colon < 0 ? line : line.substring(0, colon)).toUpperCase();
            if (name.indexOf(';') >= 0) {
                name = name.substring(0, name.indexOf(';'));
            }
            if (name.equals("BEGIN")) {
                lines = new ArrayList<String>();
                uid = null;
            } else if (lines == null || line.length() == 0 || name.equals("VERSION")) {
                continue;
            } else if (name.equals("END")) {
                contacts.add(new VCardContact(lines, uid, null));
                lines = null;
            } else if (name.equals("UID")) {
                uid = line.substring(colon + 1);
            } else {
                lines.add(line);
            }
        }
        return contacts;
    }
}
