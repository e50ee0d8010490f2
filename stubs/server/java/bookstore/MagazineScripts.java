// Bookstore stand-in: the scripts of the magazine screens (a category, one magazine, subscriptions) and the staff
// text colour of a magazine or medical page.
package bookstore;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

final class MagazineScripts {
    private static final String[] SUBSCRIPTION_INTS = {"subscriptionMagazineID", "subscriptionNumberPerIssue",
            "subscriptionIssuePrice", "subscriptionIssueTotalPrice"};
    private static final String[] SUBSCRIPTION_TEXTS = {"subscriptionRequesterName", "subscriptionMagazineName",
            "subscriptionType", "MagazineImage", "OrderPayment", "OrderCollection", "subscriptionNote"};

    private MagazineScripts() {
    }

    static void register(BookstoreServer s) {
        // an empty category is a good answer with no rows
        s.script("readMagazinesCategoryInfo", form -> BookstoreServer.ok()
                .put("MagazinesInfo", BookstoreServer.array(s.where("magazines", "MagazineCategory", form.get("MagazineCategory")))));
        s.script("readMagazineInfo", form -> magazine(s, form.get("MagazineID"), form.get("wishlistRequesterID")));
        s.script("checkSubscription", form -> {
            if (s.first("accounts", "UserID", form.get("subscriptionRequesterID")) == null) return BookstoreServer.fail("No such account");
            if (s.first("magazines", "MagazineID", form.get("subscriptionMagazineID")) == null) return BookstoreServer.fail("No such magazine");
            return BookstoreServer.ok();
        });
        s.script("uploadSubscriptionRequest", form -> subscribe(s, form));
        s.script("readMagazineSubsription", form -> {
            List<JSONObject> rows = s.where("subscriptions", "subscriptionRequesterID", form.get("subscriptionRequesterID"));
            return rows.isEmpty() ? BookstoreServer.fail("No subscriptions yet")
                    : BookstoreServer.ok().put("MagazineSubscriptionInfo", BookstoreServer.array(rows));
        });
        // EditLibraryColorColor names the library: "Magazine" -> magazines.MagazineAppTextColor, "Medical" -> medicals...
        s.script("update_library_app_text_color", form -> {
            String library = form.get("EditLibraryColorColor");
            JSONObject item = library == null ? null : s.first(library.toLowerCase() + "s", library + "ID", form.get("EditID"));
            if (item == null) return BookstoreServer.fail("No such item");
            item.put(library + "AppTextColor", Integer.parseInt(form.get("AppTextColor")));
            return BookstoreServer.ok().put("message", "Text colour changed");
        });
    }

    /** The magazine, its reviews and whether it is in the requester's wish list; all four keys always present. */
    private static JSONObject magazine(BookstoreServer s, String id, String requester) throws Exception {
        JSONObject magazine = s.first("magazines", "MagazineID", id);
        if (magazine == null) return BookstoreServer.fail("No such magazine");
        JSONArray reviews = BookstoreServer.array(BookScripts.reviewsOf(s, "Magazine", id));
        return BookstoreServer.ok().put("MagazineInfo", new JSONArray().put(magazine))
                .put("successReview", reviews.length() > 0 ? 1 : 0).put("ReviewsInfo", reviews)
                .put("successWishlistInfo", BookScripts.inWishlist(s, requester, "Magazines", id) ? 1 : 0);
    }

    /** Checks the account's password, then stores the request as Pending from today. */
    private static JSONObject subscribe(BookstoreServer s, java.util.Map<String, String> form) throws Exception {
        JSONObject account = s.first("accounts", "UserID", form.get("subscriptionRequesterID"));
        if (account == null || !account.getString("UserPassword").equals(form.get("subscriptionRequesterPassword"))) {
            return BookstoreServer.fail("Wrong password");
        }
        JSONObject row = new JSONObject().put("subscriptionID", s.nextId("subscriptions", "subscriptionID"))
                .put("subscriptionRequesterID", account.getInt("UserID"));
        for (String key : SUBSCRIPTION_INTS) row.put(key, Integer.parseInt(form.get(key)));
        for (String key : SUBSCRIPTION_TEXTS) row.put(key, form.get(key) == null ? "" : form.get(key));
        s.table("subscriptions").add(row.put("subscriptionStartData", BookstoreServer.today()).put("subscriptionStatus", "Pending"));
        return BookstoreServer.ok();
    }
}
