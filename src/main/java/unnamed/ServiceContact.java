/*
 * A Contact kind other than UserContact, so writeContacts and ContactList.updateAll skip it. It
 * adds no state.
 */
package unnamed;

/**
 * A service or a conference room: an address without '@' or with "@conference.".
 */
final class ServiceContact extends Contact {

    ServiceContact(ChatClient client, String address, String name) {
        super(client, address, name);
    }
}
