// Bookstore stand-in: the scripts of the order screens.
package bookstore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

final class OrderScripts {
    private OrderScripts() {
    }

    static void register(BookstoreServer s) {
        s.script("getStaticsValues", form -> staticsValues(s));
        s.script("getCoupon", form -> {
            JSONObject coupon = s.first("coupons", "couponCode", form.get("couponCode"));
            if (coupon == null) return BookstoreServer.fail("Invalid coupon code");
            return BookstoreServer.ok().put("couponType", coupon.getString("couponType"))
                    .put("couponValue", coupon.getInt("couponValue")).put("couponCode", coupon.getString("couponCode"));
        });
        s.script("orderItems", form -> orderItems(s, form));
        s.script("readOrdersInfo", form -> {
            List<JSONObject> orders = s.where("orders", "OrderRequesterID", form.get("OrderRequesterID"));
            if (orders.isEmpty()) return BookstoreServer.fail("You have no orders yet");
            return BookstoreServer.ok().put("OrdersInfo", BookstoreServer.array(orders));
        });
    }

    /** The shop's phone and its pickup choices, numbered from 1; no success key. */
    static JSONObject staticsValues(BookstoreServer s) throws JSONException {
        JSONArray choices = s.settings.getJSONArray("pickupChoices");
        JSONObject answer = new JSONObject().put("operationNumber", s.settings.getString("operationNumber"))
                .put("pickupChoices", choices.length());
        for (int i = 1; i <= choices.length(); i++) {
            JSONObject choice = choices.getJSONObject(i - 1);
            answer.put("pickupChoice" + i, choice.getString("label"))
                    .put("pickupChoice" + i + "DeliveryPrice", choice.getInt("DeliveryPrice"));
        }
        return answer;
    }

    /** Stores the requester's order under a new id and today's date, once the password matches and the cart holds items. */
    static JSONObject orderItems(BookstoreServer s, Map<String, String> form) throws JSONException {
        JSONObject account = s.first("accounts", "UserID", form.get("OrderRequesterID"));
        if (account == null || !account.getString("UserPassword").equals(form.get("OrderRequesterPassword"))) {
            return BookstoreServer.fail("Wrong password");
        }
        if (new JSONArray(form.get("OrderItems")).length() == 0) return BookstoreServer.fail("The cart is empty");
        JSONObject order = new JSONObject().put("OrderID", s.nextId("orders", "OrderID"))
                .put("OrderRequesterID", account.getInt("UserID"))
                .put("OrderRequesterName", form.get("OrderRequesterName"))
                .put("OrderItems", form.get("OrderItems"))
                .put("OrderItemsCounter", Integer.parseInt(form.get("OrderItemsCounter")))
                .put("OrderNote", form.get("OrderNote"))
                .put("OrderStatus", form.get("OrderStatus"))
                .put("OrderTotalPrice", Integer.parseInt(form.get("OrderTotalPrice")))
                .put("OrderDate", BookstoreServer.today())
                .put("OrderPayment", form.get("OrderPayment"))
                .put("OrderCollection", form.get("OrderCollection"))
                .put("OrderDeliveryPrice", form.get("OrderDeliveryPrice"))
                .put("OrderPrice", form.get("OrderPrice"))
                .put("OrderCouponCode", form.get("OrderCouponCode"));
        s.table("orders").add(order);
        return BookstoreServer.ok().put("OrderID", order.getInt("OrderID")).put("OrderDate", order.getString("OrderDate"))
                .put("OrderPayment", order.getString("OrderPayment")).put("OrderTotalPrice", order.getInt("OrderTotalPrice"));
    }
}
