/*
 * A Group subclass with no behaviour of its own. The tests build one directly with a chosen id.
 */
package unnamed;

final class UserGroup extends Group {

    UserGroup(ChatClient client, String name, int id) {
        super(client, name, id);
    }
}
