/*
 * Tests ChatClient against a ChatServer that is started fresh for every test, so no server state
 * carries between tests. The helpers build clients for the same server and turn a contact list
 * into one string for exact comparison. The scenarios cover loading the list on connect, going
 * offline on disconnect, choosing the status provider, creating contacts and conferences, sending
 * edits and saving the contacts to a stream and reading them back.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.*;

import org.junit.*;

public class ChatClientTest {

    private ChatServer server;

    @Before
    public void startServer() throws Exception {
        server = new ChatServer(0).start();
    }

    @After
    public void stopServer() throws Exception {
        server.close();
    }

    /**
     * Only configures the client. The caller decides when to connect.
     */
    private ChatClient client(String account) {
        ChatClient client = new ChatClient();
        client.config.account = account;
        client.config.server = "socket://localhost:" + server.port();
        return client;
    }

    /**
     * The expected strings rely on this order: class, address, name, group id, flags and an online
     * mark.
     */
    private static String describe(ChatClient client) {
        StringBuilder text = new StringBuilder();
        for (Object each : client.contacts) {
            Contact contact = (Contact) each;
            text.append(contact.getClass().getSimpleName()).append(' ').append(contact.getAddress()).append(' ')
                    .append(contact.getName()).append(' ').append(contact.getGroupId()).append(' ')
                    .append(contact.getFlags()).append(contact.online ? " online; " : "; ");
        }
        return text.toString();
    }

    /** ann, connected, with bob (group 7, flags 3, connected too) and a service on her list. */
    private ChatClient ann() {
        ChatClient ann = client("ann@chat.test");
        ann.connect();
        Contact bob = ann.createContact("bob@chat.test", "Bob");
        bob.setGroupId(7);
        bob.setFlags((byte) 3);
        ann.addContact(bob);
        ann.addContact(new UserContact(ann, "news.chat.test", "News"));
        ann.disconnect();
        client("bob@chat.test").connect();
        ann.groups.addElement(new UserGroup(ann, "Friends", 7));
        ann.connect();
        return ann;
    }

    @Test
    public void connectFetchesTheContacts() {
        ChatClient ann = ann();
        assertTrue(ann.isConnected());
        // news.chat.test was added as a UserContact, yet it comes back as a ServiceContact because
        // fetch builds each contact again through createContact.
        assertEquals("UserContact bob@chat.test Bob 7 3 online; ServiceContact news.chat.test News 0 0; ", describe(ann));
        assertEquals(1, ((Group) ann.groups.elementAt(0)).online);
    }

    @Test
    public void disconnectTakesEverythingOffline() {
        ChatClient ann = ann();
        // The session is begun and never finished, so only disconnect can take it out of
        // Sessions.open.
        Connection session = new Connection("socket://localhost:" + server.port());
        session.beginRequest();
        ann.disconnect();
        assertFalse(ann.isConnected());
        assertEquals("UserContact bob@chat.test Bob 7 3; ServiceContact news.chat.test News 0 0; ", describe(ann));
        assertEquals(0, ((Group) ann.groups.elementAt(0)).online);
        assertFalse(Sessions.open.contains(session));
        // A second disconnect must not throw.
        ann.disconnect();
    }

    @Test
    public void statusProviderFollowsTheConnection() {
        ChatClient ann = client("ann@chat.test");
        // Before connecting, the provider is the one from the shared default config.
        assertSame(ClientConfig.defaultConfig.statusProvider(), ann.getStatusProvider());
        ann.connect();
        assertSame(ann.config.statusProvider(), ann.getStatusProvider());
    }

    @Test
    public void createsConferencesAndContacts() {
        ChatClient ann = client("ann@chat.test");
        Group first = ann.createConference("one");
        first.save();
        Group second = ann.createConference("two");
        // Two groups are expected even though only the first was saved explicitly.
        assertEquals(2, ann.groups.size());
        assertTrue(first.getId() != second.getId() && first.getId() < 4096);

        ann.contacts.addElement(ann.createContact("room@conference.chat.test", "Room"));
        ann.contacts.addElement(ann.createContact("icq.chat.test", "ICQ"));
        // A null name comes back as the address.
        ann.contacts.addElement(ann.createContact("bob@chat.test", null));
        assertEquals("ServiceContact room@conference.chat.test Room 0 0; ServiceContact icq.chat.test ICQ 0 0; "
                + "UserContact bob@chat.test bob@chat.test 0 0; ", describe(ann));
    }

    @Test
    public void editsReachTheServer() {
        ChatClient ann = ann();
        Contact bob = (Contact) ann.contacts.elementAt(0);
        ann.renameContact(bob, "Robert");
        Group work = ann.createConference("Work");
        ann.moveContact(bob, work);
        ann.removeContact((Contact) ann.contacts.elementAt(1));
        ann.renameGroup(work, "Office");
        assertEquals("Office", work.name);

        ann.disconnect();
        ann.connect();
        // Reconnecting loads the list from the server, so the rename, the move and the removal
        // must all have been sent.
        assertEquals("UserContact bob@chat.test Robert " + work.getId() + " 3 online; ", describe(ann));
    }

    @Test
    public void contactsRoundTripThroughAStream() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ChatClient ann = ann();
        // Adding news again as a UserContact makes writeContacts save both bob and news.
        ann.contacts.addElement(new UserContact(ann, "news.chat.test", "News"));
        ann.writeContacts(new DataOutputStream(bytes));
        ChatClient copy = new ChatClient();
        copy.readContacts(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        // Group and flags survive the stream but the online mark does not, and news is read back
        // as a ServiceContact.
        assertEquals("UserContact bob@chat.test Bob 7 3; ServiceContact news.chat.test News 0 0; ", describe(copy));
    }
}
