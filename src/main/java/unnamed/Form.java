/*
 * Holds the form's strings, its handlers and its Connection. complete() gives every handler the
 * same connection and has it send.
 */
package unnamed;

import java.util.Vector;

/**
 * A message form: its fields, the handlers that send it, and the connection it is sent on.
 */
final class Form {

    String[] fields;
    final Vector handlers = new Vector();
    boolean pending;
    Connection connection;

    Form(Connection connection, String[] fields) {
        this.connection = connection;
        this.fields = fields;
    }

    /**
     * Hands the connection to each handler and sends its status.
     */
    final void complete() {
        // Handlers run in the order they were added, and each one's session is set before
        // sendStatus is called.
        for (int i = 0; i < handlers.size(); i++) {
            StatusUpdater handler = (StatusUpdater) handlers.elementAt(i);
            handler.session = connection;
            handler.sendStatus();
        }
    }
}
