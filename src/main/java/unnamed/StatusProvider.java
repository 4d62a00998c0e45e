package unnamed;

/**
 * The status of one configuration. Nothing reads one yet.
 */
final class StatusProvider {
}
