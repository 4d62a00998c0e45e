/*
 * Tracks the connections that have begun a request, so that closeAll() can cancel every one still
 * open.
 */
package unnamed;

import java.util.Vector;

/**
 * The connections that have begun a request and not yet finished it.
 */
final class Sessions {

    static final Vector open = new Vector();

    static void closeAll() {
        // Walks backwards because cancel() removes the connection from open, which would shift the
        // later indexes.
        for (int i = open.size() - 1; i >= 0; i--)
            ((Connection) open.elementAt(i)).cancel();
    }
}
