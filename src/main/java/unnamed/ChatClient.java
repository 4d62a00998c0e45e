/*
 * Concrete client that ties the inherited contacts and groups to a ContactList link.
 * createDefaults opens the link, the protected hooks push contact and group edits through it, and
 * disconnect tears it down. Contacts are built from their address and stored in a fixed binary
 * layout. Status forms get StatusUpdater handlers attached.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ChatClient extends BaseClient {

    /**
     * Non-null only between createDefaults and disconnect; every hook below dereferences it
     * without a check.
     */
    ContactList contactList;

    public ChatClient() {
        config = new ClientConfig();
    }

    /**
     * True only while a link exists and that link reports itself connected.
     */
    public final boolean isConnected() {
        if (contactList != null && contactList.connected)
            return true;
        return false;
    }

    /**
     * The status provider is registered before the ContactList is built, so the list sees the
     * configured provider.
     */
    protected final void createDefaults() {
        StatusRegistry.setCurrent(config.statusProvider());

        contactList = new ContactList(this);
    }

    /**
     * Safe to call twice: the second call finds contactList null and returns at once.
     */
    public final void disconnect() {
        if (contactList == null)
            return;

        for (int i = contacts.size() - 1; i >= 0; i--)
            ((Contact) contacts.elementAt(i)).setOffline();

        for (int i = groups.size() - 1; i >= 0; i--)
            ((Group) groups.elementAt(i)).reset();

        // Sessions and the link are closed only after contacts and groups are reset. Clearing the
        // field afterwards makes isConnected return false.
        Sessions.closeAll();

        contactList.close();

        contactList = null;
    }

    /**
     * While offline, the default configuration's provider is used instead of the account's.
     */
    public final StatusProvider getStatusProvider() {
        StatusProvider status;
        if (isConnected()) {
            status = config.statusProvider();
        } else {
            status = ClientConfig.defaultConfig.statusProvider();
        }

        return status;
    }

    /**
     * Draws Randoms.next() % 4096 repeatedly until no existing group has that id, then returns it.
     */
    private int nextFreeId() {
        for (;;) {
            int id = Randoms.next() % 4096;

            boolean unused = true;
            for (int i = groups.size() - 1; i >= 0; i--)
                if (((Group) groups.elementAt(i)).getId() == id) {
                    unused = false;
                    break;
                }

            if (unused) {
                return id;
            }
        }
    }

    public final Group createConference(String name) {
        Group result;
        (result = new UserGroup(this, name, nextFreeId())).save();
        return result;
    }

    /**
     * A null name falls back to the address, so the contact always has a display name.
     */
    public final Contact createContact(String address, String name) {
        Contact result;
        if (name == null) name = address;

        if ((address.indexOf('@') < 0) || -1 != address.indexOf("@conference."))
            result = new ServiceContact(this, address, name);
        else
            result = new UserContact(this, address, name);

        return result;
    }

    /**
     * Wraps the first form field as the status text. The updater is attached only when that text
     * contains '@'.
     */
    protected final void prepareMessage(Form form) {
        StatusUpdater status;
        (status = new StatusUpdater()).statusText = form.fields[0];

        if (status.statusText != null && -1 != status.statusText.indexOf('@'))
            form.handlers.addElement(status);

        // A pending form is completed once here, then marked not pending so it is not completed
        // again.
        if (form.pending)
            form.complete();

        form.pending = false;
    }

    protected final void loadContacts() {
        contactList.fetch(config.getAccount(), "");
    }

    /**
     * Expects a UserContact. A ServiceContact makes the cast throw ClassCastException, and the
     * same holds for moveContact and renameContact.
     */
    protected final void addContact(Contact contact) {
        contactList.updateContact((UserContact) contact);
    }

    protected final void removeContact(Contact contact) {
        contactList.removeContact(contact.getAddress());
    }

    protected final void renameGroup(Group group, String name) {
        group.setName(name);

        // Pushes every contact, not only those in the group, after the rename.
        contactList.updateAll(contacts);
    }

    protected final void moveContact(Contact contact, Group group) {
        contact.setGroup(group);
        contactList.updateContact((UserContact) contact);
    }

    protected final void renameContact(Contact contact, String name) {
        contact.setName(name);
        contactList.updateContact((UserContact) contact);
    }

    /**
     * Field order must match writeContact.
     */
    protected final Contact readContact(DataInputStream din) throws IOException {
        Contact result;
        // The contact subclass is chosen by createContact from the stored address, so
        // ServiceContact and UserContact share one layout.
        String address = din.readUTF();
        String name = din.readUTF();

        result = createContact(address, name);

        result.setGroupId(din.readInt());

        result.setFlags(din.readByte());

        return result;
    }

    /**
     * Layout: address and name as modified UTF-8, group id as four bytes, then flags as a single
     * byte. writeByte keeps only the low eight bits of the flags.
     */
    protected final void writeContact(DataOutputStream dout, Contact contact) throws IOException {
        dout.writeUTF(contact.getAddress());
        dout.writeUTF(contact.getName());
        dout.writeInt(    contact.getGroupId());
        dout.writeByte(   contact.getFlags());
    }
}
