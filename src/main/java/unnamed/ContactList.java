/*
 * Uses the client's server connection for contact list commands. The constructor connects to
 * config.server. fetch() signs in and rebuilds the client's contacts from the reply lines and adds
 * the online contacts to the group counts. The other methods send one-line commands and ignore the
 * reply.
 */
package unnamed;

import java.util.Vector;

/**
 * The account's contact list, kept on the chat server.
 */
final class ContactList extends ServerList {

    private final ChatClient client;

    ContactList(ChatClient client) {
        // Opening happens at construction, and connected stays false if it fails, so every later
        // call returns null.
        super(client.config.server);
        this.client = client;
    }

    /**
     * Signs in and replaces the client's contacts by the server's list. Each online contact counts
     * in its group.
     */
    final void fetch(String account, String password) {
        // The reply is one line per contact, ending with ".". A null first line leaves the
        // client's contacts as they were.
        String line = call("fetch\t" + account + "\t" + password);
        if (line == null)
            return;

        Vector contacts = new Vector();
        // next() sends nothing and reads the following line. A failed read gives null, which ends
        // the loop and keeps the contacts read so far.
        for (; line != null && !".".equals(line); line = next()) {
            // Fields in order: address, name, group id, flags and "1" for online. A line with
            // fewer than five fields throws ArrayIndexOutOfBoundsException.
            String[] fields = split(line);
            Contact contact = client.createContact(fields[0], fields[1]);
            contact.setGroupId(Integer.parseInt(fields[2]));
            contact.setFlags((byte) Integer.parseInt(fields[3]));
            contact.online = "1".equals(fields[4]);
            contacts.addElement(contact);

            // These counts add to whatever online already holds, so a group that is not reset
            // first counts the same contact again on a later fetch.
            for (int i = client.groups.size() - 1; contact.online && i >= 0; i--)
                if (((Group) client.groups.elementAt(i)).getId() == contact.getGroupId())
                    ((Group) client.groups.elementAt(i)).online++;
        }
        // The whole vector is replaced, so contacts held only locally are dropped.
        client.contacts = contacts;
    }

    final void updateContact(UserContact contact) {
        call("update\t" + contact.getAddress() + "\t" + contact.getName() + "\t" + contact.getGroupId() + "\t"
                + contact.getFlags());
    }

    final void removeContact(String address) {
        call("remove\t" + address);
    }

    /**
     * Entries of other Contact kinds are not sent.
     */
    final void updateAll(Vector contacts) {
        for (int i = 0; i < contacts.size(); i++)
            if (contacts.elementAt(i) instanceof UserContact)
                updateContact((UserContact) contacts.elementAt(i));
    }
}
