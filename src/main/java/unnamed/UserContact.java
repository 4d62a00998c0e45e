/*
 * The Contact kind that writeContacts saves and ContactList.updateAll sends to the server. It adds
 * no state.
 */
package unnamed;

/**
 * A person, kept on the server's contact list.
 */
final class UserContact extends Contact {

    UserContact(ChatClient client, String address, String name) {
        super(client, address, name);
    }
}
