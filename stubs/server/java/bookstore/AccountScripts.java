// Bookstore stand-in: the scripts of the account screens.
package bookstore;

final class AccountScripts {
    private AccountScripts() {
    }

    static void register(BookstoreServer s) {
    }
}
