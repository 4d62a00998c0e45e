/*
 * Builds a request as text and sends it over a new stream connection on each send(). putField
 * appends one line per field, prefixed by the current section, and endRequest adds the closing
 * empty line. send() maps the one-line reply to an id through Request.responses and always calls
 * the listener. beginRequest and finish or cancel add the connection to Sessions.open and remove
 * it again.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * Sends requests to the server at url. A request is one line "section TAB key TAB value" a field,
 * in the order they were put, then an empty line; the reply is one line, its key.
 */
final class Connection {

    private final String url;
    /**
     * Must be set before putField, which writes it at the start of every line.
     */
    String section;
    /**
     * Keeps growing across requests until clearFields() is called.
     */
    final StringBuffer fields = new StringBuffer();
    boolean result;

    Connection(String url) {
        this.url = url;
    }

    /**
     * Registered so that Sessions.closeAll() can cancel the request.
     */
    final void beginRequest() {
        Sessions.open.addElement(this);
    }

    final void clearFields() {
        fields.setLength(0);
    }

    /**
     * A null value is sent as empty.
     */
    final void putField(String key, String value) {
        // For example, section "msg" with putField("to", "bob") appends "msg\tto\tbob\n".
        fields.append(section + "\t" + key + "\t" + (value == null ? "" : value) + "\n");
    }

    final void endRequest() {
        fields.append('\n');
    }

    /**
     * Calls the listener with the id the request gave the reply key, unknownId for a key it did
     * not list, errorId when the exchange fails.
     */
    final void send(Request request, int unknownId, int errorId) {
        int id;
        try {
            StreamConnection connection = (StreamConnection) Connector.open(url);
            try {
                OutputStream out = connection.openOutputStream();
                out.write(fields.toString().getBytes("UTF-8"));
                out.flush();

                // The reply key is looked up as read. A key that is not listed, including an empty
                // line, falls to unknownId.
                Integer known = (Integer) request.responses.get(ServerList.readLine(connection.openInputStream()));
                id = known != null ? known.intValue() : unknownId;
            } finally {
                connection.close();
            }
        } catch (IOException e) {
            // This also covers the EOFException that readLine throws when the server closes before
            // a newline.
            id = errorId;
        }
        // The listener is called exactly once, on success and on failure alike.
        request.listener.onResponse(request, id);
    }

    final void setResult(boolean result) {
        this.result = result;
    }

    final void finish() {
        Sessions.open.removeElement(this);
    }

    /**
     * Unlike finish(), cancel also clears result.
     */
    final void cancel() {
        Sessions.open.removeElement(this);
        result = false;
    }
}
