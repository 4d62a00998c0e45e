/*
 * Tests StatusUpdater and ChatClient.prepareMessage against a ChatServer started on a free local
 * port before each test and closed after it. Setup signs bob in once, so the server knows his
 * address; a status request for an address is then sent over a Connection, and the reply, or the
 * lack of one, decides Connection.result. The cases cover a known address, an unknown one, no
 * address and a port with no listener, and check that the session is closed after every send.
 */
package unnamed;

import static org.junit.Assert.*;

import java.net.ServerSocket;

import org.junit.*;

public class StatusUpdaterTest {

    private ChatServer server;
    private String url;

    /** bob@chat.test is an account of the server. */
    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which port() reads back to build the socket
        // URL.
        server = new ChatServer(0).start();
        url = "socket://localhost:" + server.port();
        ChatClient bob = new ChatClient();
        bob.config.account = "bob@chat.test";
        bob.config.server = url;
        // Connecting and then disconnecting is done only so that the server knows the account; it
        // stays known after the disconnect.
        bob.connect();
        bob.disconnect();
    }

    @After
    public void stopServer() throws Exception {
        server.close();
    }

    private static Connection sendStatus(String url, String address) {
        StatusUpdater updater = new StatusUpdater();
        updater.statusText = address;
        updater.session = new Connection(url);
        updater.sendStatus();
        // Whatever the outcome, sendStatus must not leave its session among the open sessions.
        assertFalse(Sessions.open.contains(updater.session));
        return updater.session;
    }

    @Test
    public void prepareMessageSendsStatusForAnAddress() {
        ChatClient client = new ChatClient();
        Form form = new Form(new Connection(url), new String[] {"bob@chat.test"});
        // pending is set beforehand so the test can see prepareMessage clear it, both when it
        // sends and when the address is rejected.
        form.pending = true;
        client.prepareMessage(form);
        // The handler prepareMessage adds is a StatusUpdater that reuses the form's own connection
        // as its session.
        assertSame(form.connection, ((StatusUpdater) form.handlers.elementAt(0)).session);
        assertTrue(form.connection.result);
        assertFalse(form.pending);

        form = new Form(new Connection(url), new String[] {"no address"});
        form.pending = true;
        client.prepareMessage(form);
        assertTrue(form.handlers.isEmpty() && !form.pending);
    }

    @Test
    public void repliesDecideTheResult() throws Exception {
        Connection known = sendStatus(url, "bob@chat.test");
        assertTrue(known.result);
        String[] lines = known.fields.toString().split("\n");
        assertEquals(25, lines.length);
        assertEquals("81\t83\tbob@chat.test", lines[0]);
        assertEquals("I0\tx\t", lines[12]);
        assertEquals("m3\t33\t", lines[17]);

        Connection unknown = sendStatus(url, "nobody@chat.test");
        // An unknown address still sends a request, but the reply makes the result false.
        assertTrue(!unknown.result && unknown.fields.length() > 0);
        Connection missing = sendStatus(url, null);
        // Without an address nothing is built or sent.
        assertTrue(!missing.result && missing.fields.length() == 0);
        // Opening and closing a socket on port 0 yields a port that has just been free and now has
        // no listener, so connecting to it fails after the request was built.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        Connection unreachable = sendStatus("socket://localhost:" + closed.getLocalPort(), "bob@chat.test");
        assertTrue(!unreachable.result && unreachable.fields.length() > 0);
    }
}
