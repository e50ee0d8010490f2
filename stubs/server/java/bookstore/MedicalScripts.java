// Bookstore stand-in: the scripts of the medical screens and of the price requests.
package bookstore;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

final class MedicalScripts {
    private MedicalScripts() {
    }

    static void register(BookstoreServer s) {
        // the medicals of one category; the app keeps at most 100
        s.script("readMedicalCategoryInfo", form -> {
            List<JSONObject> rows = s.where("medicals", "MedicalCategory", form.get("MedicalCategory"));
            return BookstoreServer.ok().put("MedicalsInfo", BookstoreServer.array(rows.subList(0, Math.min(100, rows.size()))));
        });

        // one medical, its reviews, and whether it is in the asking user's wishlist
        s.script("readMedicalInfo", form -> {
            String id = form.get("MedicalID");
            JSONObject medical = s.first("medicals", "MedicalID", id);
            if (medical == null) return BookstoreServer.fail("No such book");
            JSONArray reviews = BookstoreServer.array(BookScripts.reviewsOf(s, "Medical", id));
            JSONObject answer = BookstoreServer.ok().put("MedicalInfo", new JSONArray().put(medical))
                    .put("successReview", reviews.length() > 0 ? 1 : 0).put("successWishlistInfo", BookScripts.inWishlist(s, form.get("wishlistRequesterID"), "Medical", id) ? 1 : 0);
            return reviews.length() > 0 ? answer.put("ReviewsInfo", reviews) : answer;
        });

        // a price request is stored unpriced (0) with the item's vendor, until the shop prices it
        s.script("uploadPriceRequest", form -> {
            String type = form.get("PriceRequestType");
            JSONObject item = "Medical".equals(type) ? s.first("medicals", "MedicalID", form.get("PriceRequestTypeID")) : null;
            if (item == null) return BookstoreServer.fail("No such item");
            s.table("priceRequests").add(new JSONObject()
                    .put("PriceRequestID", s.nextId("priceRequests", "PriceRequestID"))
                    .put("PriceRequestRequesterID", Integer.parseInt(form.get("PriceRequestRequesterID")))
                    .put("PriceRequestType", type)
                    .put("PriceRequestTypeID", item.getInt("MedicalID"))
                    .put("PriceRequestTypeVendorID", item.getInt("VendorID"))
                    .put("PriceRequestTypeVendorName", item.getString("VendorName"))
                    .put("PriceRequestTitle", form.get("PriceRequestTitle"))
                    .put("PriceRequestAuthor", form.get("PriceRequestAuthor"))
                    .put("PriceRequestValue", 0)
                    .put("PriceRequestDate", BookstoreServer.today())
                    .put("PriceRequestImageName", form.get("PriceRequestImageName")));
            return BookstoreServer.ok().put("message", "Price request sent");
        });

        // the price requests of one user
        s.script("readPriceRequest", form -> {
            List<JSONObject> rows = s.where("priceRequests", "PriceRequestRequesterID", form.get("PriceRequestRequesterID"));
            if (rows.isEmpty()) return BookstoreServer.fail("No price requests");
            return BookstoreServer.ok().put("PriceRequestInfo", BookstoreServer.array(rows));
        });
    }
}
