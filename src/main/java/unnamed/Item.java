/*
 * Base type for an item with an enabled flag that setEnabled changes.
 */
package unnamed;

abstract class Item {

    boolean enabled;

    final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
