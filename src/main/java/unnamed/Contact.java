/*
 * Base type of a contact list entry: an address that never changes, a name, a group id, flag bits
 * and an online mark. Its subclasses decide how the entry is treated when it is saved and synced.
 */
package unnamed;

/**
 * An entry of the contact list. The group is kept by its id.
 */
abstract class Contact {

    private final String address;
    private String name;
    private int groupId;
    /**
     * Travels as a number on the server line, and ContactList.fetch parses it and narrows it to a
     * byte.
     */
    private byte flags;
    /**
     * Set by ContactList.fetch from the server line and cleared by setOffline().
     */
    boolean online;

    Contact(ChatClient client, String address, String name) {
        this.address = address;
        this.name = name;
    }

    final void setOffline() {
        online = false;
    }

    final String getAddress() {
        return address;
    }

    final String getName() {
        return name;
    }

    final void setName(String name) {
        this.name = name;
    }

    final int getGroupId() {
        return groupId;
    }

    final void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    final byte getFlags() {
        return flags;
    }

    final void setFlags(byte flags) {
        this.flags = flags;
    }

    /**
     * Only the id is kept, so renaming a group leaves its contacts unchanged.
     */
    final void setGroup(Group group) {
        groupId = group.getId();
    }
}
