// Bookstore stand-in: the scripts of the book screens.
package bookstore;

final class BookScripts {
    private BookScripts() {
    }

    static void register(BookstoreServer s) {
    }
}
