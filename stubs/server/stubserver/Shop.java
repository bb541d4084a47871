// Part of the stand-in for the app's server (stubs/server/stubserver), which cannot be had; see StubServer.
package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The server's shop (State.shop): the catalogue with its prices as the shop's admin set them, the
 * users' carts, what each user bought (the entitlements the app checks), coupons, affiliations and
 * their members, delivery addresses and executed orders. Used while holding State.
 */
public final class Shop {
    private final State state;

    /** Catalogue rows (malls, shops, sections, products) by code: code, discussion, category, title, text, price, off_cent, iVirtual ... */
    public final Map<String, Map<String, Object>> items = new LinkedHashMap<>();
    final Map<String, Long> itemChanged = new LinkedHashMap<>();
    /** user code -> item code -> count, as the app's cart sync left it */
    public final Map<String, Map<String, Integer>> carts = new LinkedHashMap<>();
    /** user code -> item code -> purchase time (seconds): what the user owns */
    public final Map<String, Map<String, Long>> access = new LinkedHashMap<>();
    final Map<String, Long> accessChanged = new LinkedHashMap<>();
    /** coupon code -> percent off */
    public final Map<String, Integer> coupons = new LinkedHashMap<>();
    /** affiliation id -> code, title, about, visible, published, active, purchase_cut, interaction_cut, interaction_per, coupon_off */
    public final Map<String, Map<String, Object>> affiliations = new LinkedHashMap<>();
    /** affiliation id -> user code -> coupon, purchase_count, purchase_income, interactions_count, interactions_income, paid */
    public final Map<String, Map<String, Map<String, Object>>> members = new LinkedHashMap<>();
    /** user code -> address code -> code, title, address */
    public final Map<String, Map<String, Map<String, Object>>> addresses = new LinkedHashMap<>();
    /** tracking code -> user, items, price, onsite, paid (false while an onsite order awaits its payment), address, coupon */
    public final Map<String, Map<String, Object>> orders = new LinkedHashMap<>();

    Shop(State state) {
        this.state = state;
    }

    void clear() {
        items.clear();
        itemChanged.clear();
        carts.clear();
        access.clear();
        accessChanged.clear();
        coupons.clear();
        affiliations.clear();
        members.clear();
        addresses.clear();
        orders.clear();
    }

    /** Adds or changes a catalogue row (it needs code, discussion and category); the next sync sends it. */
    public Map<String, Object> putItem(Map<String, Object> item) {
        String code = String.valueOf(item.get("code"));
        items.put(code, item);
        itemChanged.put(code, state.stamp());
        return item;
    }

    /** Gives the user the item (as a purchase does); the next sync sends the user's access. */
    public void grant(State.User user, String code) {
        access.computeIfAbsent(user.code, k -> new LinkedHashMap<>()).put(code, System.currentTimeMillis() / 1000);
        accessChanged.put(user.code, state.stamp());
    }

    public boolean owns(State.User user, String code) {
        Map<String, Long> owned = access.get(user.code);
        return owned != null && owned.containsKey(code);
    }

    /** The membership of the user in an affiliation that has this coupon, or null. */
    Map<String, Object> memberByCoupon(String coupon) {
        for (Map<String, Map<String, Object>> byUser : members.values()) {
            for (Map<String, Object> member : byUser.values()) {
                if (coupon.equals(member.get("coupon"))) return member;
            }
        }
        return null;
    }
}
