/*
 * Holds the account's configuration and its contacts and groups, and runs the subclass hooks that
 * fill them. connect() calls createDefaults before loadContacts. writeContacts and readContacts
 * store the list as an int count followed by that many entries, and each entry's format is left to
 * writeContact and readContact.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The account's configuration, contacts and groups, and the starters that run the client's hooks.
 */
public abstract class BaseClient {

    ClientConfig config;

    /**
     * Holds Contact objects. Only the UserContact entries are saved by writeContacts.
     */
    Vector contacts = new Vector();
    Vector groups = new Vector();

    protected abstract void createDefaults();

    protected abstract void loadContacts();

    protected abstract Contact readContact(DataInputStream din) throws IOException;

    protected abstract void writeContact(DataOutputStream dout, Contact contact) throws IOException;

    public final void connect() {
        createDefaults();
        loadContacts();
    }

    /**
     * Writes the count of user contacts, then each of them.
     */
    public final void writeContacts(DataOutputStream dout) throws IOException {
        // The count must use the same instanceof test as the loop that writes the entries, because
        // readContacts calls readContact exactly count times. For example, [UserContact bob,
        // ServiceContact news] writes 1 and then bob.
        int count = 0;
        for (int i = contacts.size() - 1; i >= 0; i--)
            if (contacts.elementAt(i) instanceof UserContact)
                count++;

        dout.writeInt(count);
        for (int i = 0; i < contacts.size(); i++)
            if (contacts.elementAt(i) instanceof UserContact)
                writeContact(dout, (Contact) contacts.elementAt(i));
    }

    /**
     * Appends to the existing contacts instead of replacing them, and a count of 0 or less reads
     * nothing further.
     */
    public final void readContacts(DataInputStream din) throws IOException {
        for (int i = din.readInt(); i > 0; i--)
            contacts.addElement(readContact(din));
    }
}
