// Bookstore stand-in: the scripts of the book screens and search, and the wishlist and review scripts every page shares.
package bookstore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class BookScripts {
    private BookScripts() {
    }

    static void register(BookstoreServer s) {
        s.script("readBooksCategoryInfo", form -> BookstoreServer.ok()
                .put("PickupMARAD", s.settings.getInt("PickupMARAD"))
                .put("BooksInfo", BookstoreServer.array(s.where("books", "BookCategory", form.get("BookCategory")))));
        s.script("readBookInfo", form -> bookInfo(s, form));
        s.script("search", form -> search(s, form.get("searchTitle")));
        s.script("uploadWishlist", form -> addWishlist(s, form));
        s.script("removeWishlist", form -> removeWishlist(s, form));
        s.script("uploadReview", form -> review(s, form));
        s.script("update_library", form -> editBook(s, form, false));
        s.script("update_library_remove", form -> editBook(s, form, true));
    }

    /** One book, its reviews, and whether it is on the requester's wishlist. */
    private static JSONObject bookInfo(BookstoreServer s, Map<String, String> form) throws JSONException {
        JSONObject book = s.first("books", "BookID", form.get("BookID"));
        if (book == null) return BookstoreServer.fail("No such book");
        List<JSONObject> reviews = reviewsOf(s, "Book", form.get("BookID"));
        return BookstoreServer.ok().put("BookInfo", new JSONArray().put(book))
                .put("successReview", reviews.isEmpty() ? 0 : 1).put("ReviewsInfo", BookstoreServer.array(reviews))
                .put("successWishlistInfo", inWishlist(s, form.get("wishlistRequesterID"), "Books", form.get("BookID")) ? 1 : 0);
    }

    /** Whether the requester's wish list holds the item of that type and id. */
    static boolean inWishlist(BookstoreServer s, String requester, String type, String typeId) throws JSONException {
        for (JSONObject row : s.where("wishlist", "wishlistRequesterID", requester)) {
            if (row.getString("wishlistType").equals(type) && row.get("wishlistTypeID").toString().equals(typeId)) return true;
        }
        return false;
    }

    static List<JSONObject> reviewsOf(BookstoreServer s, String type, String typeId) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject row : s.where("reviews", "reviewTypeID", typeId)) {
            if (row.getString("reviewType").equals(type)) rows.add(row);
        }
        return rows;
    }

    /** Books, magazines and medical books whose title holds the text, ignoring case. */
    private static JSONObject search(BookstoreServer s, String title) throws JSONException {
        String text = title == null ? "" : title.toLowerCase();
        JSONArray found = new JSONArray();
        for (JSONObject b : s.table("books")) {
            if (!b.getString("BookName").toLowerCase().contains(text)) continue;
            found.put(result("Books", b.getInt("BookID"), b, b.getString("BookName"), b.getString("BookAuthor"),
                    new int[]{b.getInt("BookPriceNew"), b.getInt("BookPriceNewUpdated"), 0, 0, 0, 0},
                    b.getString("BookStatus"), b.getInt("BookStars"), b.getString("BookImage"), 1));
        }
        for (JSONObject m : s.table("magazines")) {
            if (!m.getString("MagazineName").toLowerCase().contains(text)) continue;
            found.put(result("Magazines", m.getInt("MagazineID"), m, m.getString("MagazineName"), m.getString("MagazinePublisher"),
                    new int[]{m.getInt("MagazinePrice1Issue"), 0, m.getInt("MagazinePrice2Issue"), m.getInt("MagazinePrice3Issue"),
                            m.getInt("MagazinePrice6Issue"), m.getInt("MagazinePrice12Issue")},
                    m.getString("MagazineStatus"), m.getInt("MagazineStars"), m.getString("MagazineImage"), 1));
        }
        for (JSONObject m : s.table("medicals")) {
            if (!m.getString("MedicalTitle").toLowerCase().contains(text)) continue;
            found.put(result("Medical", m.getInt("MedicalID"), m, m.getString("MedicalTitle"), m.getString("MedicalAuthor"),
                    new int[]{m.getInt("MedicalPrice"), 0, 0, 0, 0, 0},
                    m.getString("MedicalStatus"), m.getInt("MedicalStars"), m.getString("MedicalImage"), m.getInt("Approved")));
        }
        if (found.length() == 0) return new JSONObject().put("successSearch", 0).put("messageSearch", "Nothing matches \"" + title + "\"");
        return new JSONObject().put("successSearch", 1).put("SearchInfo", found);
    }

    private static JSONObject result(String library, int id, JSONObject row, String name, String author, int[] prices,
                                     String status, int stars, String image, int approved) throws JSONException {
        return new JSONObject().put("Library", library).put("ID", id).put("VendorID", row.getInt("VendorID"))
                .put("VendorName", row.getString("VendorName")).put("Name", name).put("Author", author)
                .put("Price1", prices[0]).put("Price1Updated", prices[1]).put("Price2", prices[2]).put("Price3", prices[3])
                .put("Price6", prices[4]).put("Price12", prices[5]).put("Status", status).put("Stars", stars)
                .put("Image", image).put("Approved", approved);
    }

    /** A wishlist row of one requester (wishlistType Books, Magazines or Medical); adding one already there keeps one. */
    private static JSONObject addWishlist(BookstoreServer s, Map<String, String> form) throws JSONException {
        if (wishlistRows(s, form).isEmpty()) {
            s.table("wishlist").add(new JSONObject().put("wishlistID", s.nextId("wishlist", "wishlistID"))
                    .put("wishlistRequesterID", Integer.parseInt(form.get("wishlistRequesterID")))
                    .put("wishlistRequesterName", form.get("wishlistRequesterName"))
                    .put("wishlistType", form.get("wishlistType"))
                    .put("wishlistTypeID", Integer.parseInt(form.get("wishlistTypeID")))
                    .put("wishlistTitle", form.get("wishlistTitle")).put("wishlistAuthor", form.get("wishlistAuthor"))
                    .put("wishlistStars", Integer.parseInt(form.get("wishlistStars")))
                    .put("wishlistDate", BookstoreServer.today())
                    .put("wishlistImageName", form.containsKey("wishlistImageName") ? form.get("wishlistImageName") : ""));
        }
        return BookstoreServer.ok();
    }

    /** The app sends no type id to remove: the row is found by requester, type and title. */
    private static JSONObject removeWishlist(BookstoreServer s, Map<String, String> form) throws JSONException {
        List<JSONObject> rows = wishlistRows(s, form);
        if (rows.isEmpty()) return BookstoreServer.fail("Not in your wish list");
        s.table("wishlist").removeAll(rows);
        return BookstoreServer.ok();
    }

    private static List<JSONObject> wishlistRows(BookstoreServer s, Map<String, String> form) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject row : s.where("wishlist", "wishlistRequesterID", form.get("wishlistRequesterID"))) {
            if (row.getString("wishlistType").equals(form.get("wishlistType"))
                    && row.getString("wishlistTitle").equals(form.get("wishlistTitle"))) rows.add(row);
        }
        return rows;
    }

    /** One review per writer and item (reviewType Book, Magazine or Medical); the item's stars become the rounded average. */
    private static JSONObject review(BookstoreServer s, Map<String, String> form) throws JSONException {
        String type = form.get("reviewType"), typeId = form.get("reviewTypeID");
        String[] item = type.equals("Book") ? new String[]{"books", "BookID", "BookStars"}
                : type.equals("Magazine") ? new String[]{"magazines", "MagazineID", "MagazineStars"}
                : new String[]{"medicals", "MedicalID", "MedicalStars"};
        JSONObject reviewed = s.first(item[0], item[1], typeId);
        if (reviewed == null) return BookstoreServer.fail("No such item");
        int writer = Integer.parseInt(form.get("reviewWriterID"));
        List<JSONObject> reviews = reviewsOf(s, type, typeId);
        for (JSONObject old : reviews) {
            if (old.getInt("reviewWriterID") == writer) s.table("reviews").remove(old);
        }
        s.table("reviews").add(new JSONObject().put("reviewID", s.nextId("reviews", "reviewID")).put("reviewType", type)
                .put("reviewTypeID", Integer.parseInt(typeId)).put("reviewWriterID", writer)
                .put("reviewWriterName", form.get("reviewWriterName"))
                .put("reviewStars", Integer.parseInt(form.get("reviewStars"))).put("reviewText", form.get("reviewText"))
                .put("reviewDate", BookstoreServer.today())
                .put("reviewWriterIcon", form.get("reviewWriterIcon") == null ? 0 : Integer.parseInt(form.get("reviewWriterIcon"))));
        int sum = 0;
        reviews = reviewsOf(s, type, typeId);
        for (JSONObject r : reviews) sum += r.getInt("reviewStars");
        reviewed.put(item[2], Math.round((float) sum / reviews.size()));
        return BookstoreServer.ok();
    }

    /** The staff's edits of a book: a new price and status, or its removal. */
    private static JSONObject editBook(BookstoreServer s, Map<String, String> form, boolean remove) throws JSONException {
        JSONObject book = "Books".equals(form.get("EditLibrary")) ? s.first("books", "BookID", form.get("EditID")) : null;
        if (book == null) return BookstoreServer.fail("No such item");
        if (remove) {
            s.table("books").remove(book);
            return BookstoreServer.ok().put("message", "Item removed");
        }
        try {
            book.put("BookPriceNew", Integer.parseInt(form.get("EditPrice").trim()));
        } catch (NumberFormatException e) {
            return BookstoreServer.fail("The price must be a number");
        }
        book.put("BookStatus", form.get("EditStatus"));
        return BookstoreServer.ok().put("message", "Item updated");
    }
}
