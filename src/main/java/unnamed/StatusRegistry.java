/*
 * Holds one StatusProvider in a static field, replaced by setCurrent.
 */
package unnamed;

final class StatusRegistry {

    static StatusProvider current;

    static void setCurrent(StatusProvider provider) {
        current = provider;
    }
}
