package unnamed;

import java.util.Vector;

/**
 * The connections that have begun a request and not yet finished it.
 */
final class Sessions {

    static final Vector open = new Vector();

    static void closeAll() {
        for (int i1 = open.size() - 1; i1 >= 0; i1--)
            ((Connection) open.elementAt(i1)).cancel();
    }
}
