// Bookstore stand-in: the home page (readHomepageInfo) and the profile counts (getProfileActivityInfo).
package bookstore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class HomeScripts {
    private HomeScripts() {
    }

    static void register(BookstoreServer s) {
        s.script("readHomepageInfo", form -> homepage(s));
        s.script("getProfileActivityInfo", form -> profileCounts(s, form.get("UserID"))
                .put("success", 1).put("PickupMARAD", s.settings.getInt("PickupMARAD")));
    }

    /** The books and magazines marked Trending or New, with the shop's flags and SMS gateway settings. */
    static JSONObject homepage(BookstoreServer s) throws JSONException {
        JSONArray items = new JSONArray();
        for (JSONObject book : s.table("books")) {
            if (book.optString("Homepage").isEmpty()) continue;
            items.put(item(items.length() + 1, "Books", book.getString("Homepage"), book.getInt("BookID"), book.getInt("VendorID"),
                    book.getString("VendorName"), book.getString("BookName"), book.getString("BookAuthor"), book.getString("BookImage"),
                    book.getString("BookDescription"), book.getInt("BookStars"))
                    .put("HomepageItemPrice", book.getInt("BookPriceNew"))
                    .put("HomepageItemPriceUpdated", book.getInt("BookPriceNewUpdated"))
                    .put("HomepageItemPrice2Issues", 0).put("HomepageItemPrice3Issues", 0)
                    .put("HomepageItemPrice6Issues", 0).put("HomepageItemPrice12Issues", 0));
        }
        for (JSONObject magazine : s.table("magazines")) {
            if (magazine.optString("Homepage").isEmpty()) continue;
            items.put(item(items.length() + 1, "Magazines", magazine.getString("Homepage"), magazine.getInt("MagazineID"),
                    magazine.getInt("VendorID"), magazine.getString("VendorName"), magazine.getString("MagazineName"),
                    magazine.getString("MagazinePublisher"), magazine.getString("MagazineImage"),
                    magazine.getString("MagazineDescription"), magazine.getInt("MagazineStars"))
                    .put("HomepageItemPrice", magazine.getInt("MagazinePrice1Issue")).put("HomepageItemPriceUpdated", 0)
                    .put("HomepageItemPrice2Issues", magazine.getInt("MagazinePrice2Issue"))
                    .put("HomepageItemPrice3Issues", magazine.getInt("MagazinePrice3Issue"))
                    .put("HomepageItemPrice6Issues", magazine.getInt("MagazinePrice6Issue"))
                    .put("HomepageItemPrice12Issues", magazine.getInt("MagazinePrice12Issue")));
        }
        JSONObject answer = BookstoreServer.ok().put("HomepageInfo", items);
        for (String key : new String[]{"showBooks", "showMagazines", "showMedical", "showUsedBooks", "updateCart"}) {
            answer.put(key, s.settings.getInt(key));
        }
        for (String key : new String[]{"operationNumber", "sendmessage", "username", "password", "sender"}) {
            answer.put(key, s.settings.getString(key));
        }
        return answer;
    }

    private static JSONObject item(int id, String type, String type2, int dbId, int vendorId, String vendorName, String title,
                                   String author, String image, String description, int stars) throws JSONException {
        return new JSONObject().put("HomepageID", id).put("HomepageType", type).put("HomepageType2", type2)
                .put("HomepageItemID", id).put("HomepageItemTitle", title).put("HomepageItemDBID", dbId)
                .put("HomepageItemVendorID", vendorId).put("HomepageItemVendorName", vendorName)
                .put("HomepageItemImage", image).put("HomepageItemDescription", description)
                .put("HomepageItemAuthor", author).put("HomepageItemStars", stars);
    }

    /** Books bought (items over all orders), magazine subscriptions and orders of one account. */
    static JSONObject profileCounts(BookstoreServer s, String userId) throws JSONException {
        int books = 0;
        for (JSONObject order : s.where("orders", "OrderRequesterID", userId)) books += order.getInt("OrderItemsCounter");
        return new JSONObject().put("BooksCount", books)
                .put("MagazineCount", s.where("subscriptions", "subscriptionRequesterID", userId).size())
                .put("OrdersCount", s.where("orders", "OrderRequesterID", userId).size());
    }
}
