/*
 * Base type of a contact group with a fixed id, a name and a count of online members. Contacts
 * refer to it only through the id.
 */
package unnamed;

/**
 * A group of contacts; online counts its members that are online.
 */
abstract class Group {

    final ChatClient client;
    String name;
    private final int id;
    /**
     * Raised by ContactList.fetch for each online contact whose group id matches, and set back to
     * 0 by reset().
     */
    int online;

    Group(ChatClient client, String name, int id) {
        this.client = client;
        this.name = name;
        this.id = id;
    }

    final int getId() {
        return id;
    }

    final void setName(String name) {
        this.name = name;
    }

    /**
     * Adds the group to its client's groups once.
     */
    final void save() {
        // The contains check means a second save of the same group adds nothing.
        if (!client.groups.contains(this))
            client.groups.addElement(this);
    }

    final void reset() {
        online = 0;
    }
}
