// Bookstore stand-in: the scripts of the magazine screens.
package bookstore;

final class MagazineScripts {
    private MagazineScripts() {
    }

    static void register(BookstoreServer s) {
    }
}
