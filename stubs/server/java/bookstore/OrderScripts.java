// Bookstore stand-in: the scripts of the order screens.
package bookstore;

final class OrderScripts {
    private OrderScripts() {
    }

    static void register(BookstoreServer s) {
    }
}
