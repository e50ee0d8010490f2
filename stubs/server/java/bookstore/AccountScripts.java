// Bookstore stand-in: the scripts of the account screens (log-in, sign-up and profile, password reset, wishlist list,
// requested books, used books offered for sale).
package bookstore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class AccountScripts {
    private AccountScripts() {
    }

    static void register(BookstoreServer s) {
        s.script("loginProfile", form -> login(s, form.get("UserName"), form.get("UserPassword")));
        s.script("register&updateProfile", form -> "1".equals(form.get("Select")) ? update(s, form) : register(s, form));
        s.script("sendMail", form -> sendMail(s, form));
        s.script("updatePassword", form -> updatePassword(s, form));
        s.script("readWishlist", form -> list(s, "wishlist", "wishlistRequesterID", form.get("wishlistRequesterID"),
                "WishlistInfo", "Your wish list is empty"));
        s.script("readRequestedBooks", form -> list(s, "requestedBooks", "requestedBookRequesterID",
                form.get("requestedBookRequesterID"), "RequestedBooksInfo", "You have no requested books"));
        s.script("removeRequestedBook", form -> removeRequestedBook(s, form));
        s.script("uploadSellItem", form -> sellItem(s, form));
        s.script("uploadImageSellItem", form -> sellItemImage(s, form));
    }

    /** The account whose e-mail or telephone is the user name, if the password is its own; the counts come along. */
    private static JSONObject login(BookstoreServer s, String userName, String password) throws JSONException {
        int pickup = s.settings.getInt("PickupMARAD");
        for (JSONObject account : s.table("accounts")) {
            boolean named = account.getString("UserEmail").equals(userName) || account.getString("UserTelephone").equals(userName);
            if (!named || !account.getString("UserPassword").equals(password)) continue;
            JSONObject counts = HomeScripts.profileCounts(s, account.get("UserID").toString());
            JSONObject info = new JSONObject(account.toString())
                    .put("UserNofBooks", counts.getInt("BooksCount"))
                    .put("UserNofMagazines", counts.getInt("MagazineCount"))
                    .put("UserNofOrders", counts.getInt("OrdersCount"));
            return BookstoreServer.ok().put("PickupMARAD", pickup).put("AccountInfo", new JSONArray().put(info));
        }
        return BookstoreServer.fail("Wrong user name or password").put("PickupMARAD", pickup);
    }

    /** Select 0: a new account, unless the telephone is known already. */
    private static JSONObject register(BookstoreServer s, Map<String, String> form) throws JSONException {
        if (s.first("accounts", "UserTelephone", form.get("UserTelephone")) != null) {
            return BookstoreServer.fail("This telephone number is already registered");
        }
        s.table("accounts").add(new JSONObject().put("UserID", s.nextId("accounts", "UserID")).put("Rank", 0)
                .put("UserRealName", form.get("UserRealName")).put("UserTelephone", form.get("UserTelephone"))
                .put("UserEmail", form.get("UserEmail")).put("UserAddress", form.get("UserAddress"))
                .put("UserLocation", form.get("UserLocation")).put("UserPassword", form.get("UserPassword"))
                .put("UserIcon", Integer.parseInt(form.get("UserIcon"))).put("UserRating", "0"));
        return BookstoreServer.ok();
    }

    /** Select 1: the account of UserID whose telephone is oldTelephone takes the new details and password. */
    private static JSONObject update(BookstoreServer s, Map<String, String> form) throws JSONException {
        JSONObject account = s.first("accounts", "UserID", form.get("UserID"));
        if (account == null || !account.getString("UserTelephone").equals(form.get("oldTelephone"))) {
            return BookstoreServer.fail("No such account");
        }
        account.put("UserPassword", form.get("UserPassword")).put("UserTelephone", form.get("UserTelephone"))
                .put("UserEmail", form.get("UserEmail")).put("UserAddress", form.get("UserAddress"))
                .put("UserLocation", form.get("UserLocation")).put("UserIcon", Integer.parseInt(form.get("UserIcon")));
        return BookstoreServer.ok();
    }

    /** Stands in for the e-mail: the code sent to an account's address is kept in "sentMails". */
    private static JSONObject sendMail(BookstoreServer s, Map<String, String> form) throws JSONException {
        if (s.first("accounts", "UserEmail", form.get("UserMail")) == null) {
            return BookstoreServer.fail("No account has this e-mail");
        }
        s.table("sentMails").add(new JSONObject().put("UserMail", form.get("UserMail")).put("UserCode", form.get("UserCode")));
        return BookstoreServer.ok();
    }

    private static JSONObject updatePassword(BookstoreServer s, Map<String, String> form) throws JSONException {
        JSONObject account = s.first("accounts", "UserEmail", form.get("UserEmail"));
        if (account == null) return BookstoreServer.fail("No account has this e-mail");
        List<JSONObject> mails = s.where("sentMails", "UserMail", form.get("UserEmail"));
        // only the last code mailed to the address changes its password, once
        if (mails.isEmpty() || !mails.get(mails.size() - 1).getString("UserCode").equalsIgnoreCase(form.get("UserCode"))) {
            return BookstoreServer.fail("Wrong code");
        }
        s.table("sentMails").removeAll(mails);
        account.put("UserPassword", form.get("NewPassword"));
        return BookstoreServer.ok();
    }

    /** One requester's rows of a table; none is a failure with the message the page replaces by its own text. */
    private static JSONObject list(BookstoreServer s, String table, String field, String requester, String arrayName,
                                   String none) throws JSONException {
        List<JSONObject> rows = s.where(table, field, requester);
        if (rows.isEmpty()) return BookstoreServer.fail(none);
        return BookstoreServer.ok().put(arrayName, BookstoreServer.array(rows));
    }

    /** The request is named by requester, title and author. */
    private static JSONObject removeRequestedBook(BookstoreServer s, Map<String, String> form) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject row : s.where("requestedBooks", "requestedBookRequesterID", form.get("requestedBookRequesterID"))) {
            if (row.getString("requestedBookTitle").equals(form.get("requestedBookTitle"))
                    && row.getString("requestedBookAuthor").equals(form.get("requestedBookAuthor"))) rows.add(row);
        }
        if (rows.isEmpty()) return BookstoreServer.fail("No such requested book");
        s.table("requestedBooks").removeAll(rows);
        return BookstoreServer.ok();
    }

    private static final String[] SELL_FIELDS = {"sellItemRequesterID", "sellItemRequesterName", "sellItemTitle",
            "sellItemAuthor", "sellItemComments", "sellItemCondition", "sellItemCategory", "sellItemImage", "sellItemImage2",
            "sellItemImage3", "sellItemImage4", "sellItemPrice", "sellItemCollection", "sellItemLocation"};

    /** A used book offered for sale, with the addresses its images will have once uploaded. */
    private static JSONObject sellItem(BookstoreServer s, Map<String, String> form) throws JSONException {
        JSONObject item = new JSONObject().put("sellItemID", s.nextId("sellItems", "sellItemID"))
                .put("sellItemDate", BookstoreServer.today());
        for (String field : SELL_FIELDS) item.put(field, form.get(field));
        s.table("sellItems").add(item);
        return BookstoreServer.ok();
    }

    /** The multipart upload: the server kept the file as uploadsSell/<name>.<extension>; it must be the user's. */
    private static JSONObject sellItemImage(BookstoreServer s, Map<String, String> form) throws JSONException {
        String name = form.get("name"), file = form.get("image");
        if (name == null || file == null || !name.startsWith("user_id_" + form.get("user") + "_")) {
            return BookstoreServer.fail("An image with its name and user is needed");
        }
        String path = "SudaBookie/uploadsSell/" + name + (file.contains(".") ? file.substring(file.lastIndexOf('.')) : "");
        return s.files.containsKey(path) ? BookstoreServer.ok() : BookstoreServer.fail("The image was not received");
    }
}
