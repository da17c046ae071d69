/*
 * Stand-in for the phone's JSR 75 PIM API (javax.microedition.pim), which no registry serves.
 * One address book, read and written as vCard 2.1. Its starting contacts come from the vCard file
 * named by the system property "pim.contacts"; without it, or when it is empty, the book starts empty.
 */
package javax.microedition.pim;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

public class PIM {

    public static final int CONTACT_LIST = 1;
    public static final int READ_WRITE = 3;

    private static final String VCARD_21 = "VCARD/2.1";

    private static PIM sInstance;

    private AddressBook iBook;

    public static synchronized PIM getInstance() {
        if (sInstance == null) {
            sInstance = new PIM();
        }
        return sInstance;
    }

    public String[] supportedSerialFormats(int aListType) {
        return aListType == CONTACT_LIST ? new String[] { VCARD_21 } : new String[0];
    }

    /**
     * The mode is ignored in this stub, so the list can always be written, unlike JSR 75, which
     * opens the list in the mode asked for.
     */
    public synchronized PIMList openPIMList(int aListType, int aMode) throws PIMException {
        if (aListType != CONTACT_LIST) {
            throw new PIMException("Only the contact list is available");
        }
        if (iBook == null) {
            iBook = new AddressBook();
            String file = System.getProperty("pim.contacts");
            if (file != null && file.length() > 0) {
                try {
                    String text = new String(Files.readAllBytes(Paths.get(file)), "UTF-8");
                    for (VCardContact contact : VCardContact.parse(text)) {
                        iBook.importContact(contact).commit();
                    }
                } catch (IOException e) {
                    throw new PIMException("Cannot read " + file + ": " + e.getMessage());
                }
            }
        }
        return iBook;
    }

    public PIMItem[] fromSerialFormat(InputStream aStream, String aEncoding)
            throws PIMException, IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] chunk = new byte[1024];
        for (int read; (read = aStream.read(chunk)) > 0;) {
            bytes.write(chunk, 0, read);
        }
        List<VCardContact> contacts = VCardContact.parse(bytes.toString(aEncoding));
        return contacts.toArray(new PIMItem[contacts.size()]);
    }

    public void toSerialFormat(PIMItem aItem, OutputStream aStream, String aEncoding, String aFormat)
            throws PIMException, IOException {
        if (!VCARD_21.equals(aFormat)) {
            throw new IllegalArgumentException("Unsupported format " + aFormat);
        }
        aStream.write(((VCardContact) aItem).toVCard().getBytes(aEncoding));
    }
}
