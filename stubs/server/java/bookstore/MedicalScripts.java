// Bookstore stand-in: the scripts of the medical screens.
package bookstore;

final class MedicalScripts {
    private MedicalScripts() {
    }

    static void register(BookstoreServer s) {
    }
}
