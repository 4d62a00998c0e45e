/*
 * An always-enabled Item whose getters return null and zero.
 */
package unnamed;

final class NullResult extends Item {


    public final String getNullString() {
        return null;
    }

    public final int getZero() {
        return 0;
    }

    NullResult() {
        setEnabled(true);
    }
}
