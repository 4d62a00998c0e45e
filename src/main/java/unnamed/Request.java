/*
 * Maps each reply key a request expects to the id that Connection.send reports to the listener.
 */
package unnamed;

import java.util.Hashtable;

/**
 * The reply keys a request expects, each with the id its listener is called with.
 */
final class Request {

    final Hashtable responses = new Hashtable();
    RequestListener listener;

    final void addResponse(String key, int id) {
        // Adding the same key again replaces its earlier id.
        responses.put(key, new Integer(id));
    }

    final void setListener(RequestListener listener) {
        this.listener = listener;
    }
}
