/*
 * Holds the account name and server URL, and one StatusProvider for each configuration.
 */
package unnamed;

/**
 * The account and the chat server it signs in to.
 */
final class ClientConfig {

    /**
     * Shared default. The tests expect the client to use this instance's provider until it
     * connects.
     */
    static ClientConfig defaultConfig = new ClientConfig();

    String account;
    String server = "socket://localhost:5222";

    /**
     * Created once, so statusProvider() returns the same object on every call.
     */
    private final StatusProvider statusProvider = new StatusProvider();

    final StatusProvider statusProvider() {
        return statusProvider;
    }

    final String getAccount() {
        return account;
    }
}
