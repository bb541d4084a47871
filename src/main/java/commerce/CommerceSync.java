/*
 * Commerce store item that saves mall, shop, section and product records and keeps the local
 * shopping cart. processItem writes the mall and shop subject objects to encrypted files and
 * removes them from the item. storeItems then saves the remaining four groups. canEdit decides
 * whether the user may open an item by checking root, authorship, price, and the item's code in
 * the loaded state map, with time-window checks for shared items. The cart is a JSON map of item
 * code to count kept in a stored value file, and each count change broadcasts an intent.
 */
package commerce;

import android.content.Intent;

import app.core.BaseApplication;
import app.core.Downloader;
import app.core.ItemBase;
import app.http.FileStorage;
import app.attach.JsonResultTask;

import org.json.JSONObject;


import app.http.FormatUtils;

import app.json.JsonUtils;

public final class CommerceSync extends ItemBase {
    @Override
    public final String getActionName() {
        return "ir.fallon.Commerce.synced";
    }

    @Override
    public final void onLoaded() {
        // Both subject files are checked on load, and a missing one starts a download; listeners
        // are notified afterward.
        syncMallSubjects();
        syncShopSubjects();
        notifyDataChanged();
    }

    @Override
    public final String getStorageSubdir() {
        return "lms";
    }

    @Override
    public final boolean canEdit(JSONObject item) {
        // A null item never grants access.
        if (item == null)
            return false;
        if (BaseApplication.userProfile.isRoot() || isWrittenBy(null, item))
            return true;
        // An item with no price string, or a price that parses to zero or less, is open to
        // everyone.
        String pricString = getPriceString(item);
        if (pricString == null)
            return true;
        if (FormatUtils.parseLong(pricString) <= 0)//free, everyone can use
            return true;

        String code = getCode(item);
        // Shared-from rule: the reference time is the stored period stamp, or the item's
        // shared_from value when it is at least 1. Access needs this code's state stamp to be at
        // or after it. For example, with shared_from 1000, a stamp of 1200 grants access and 900
        // does not.
        if (item.has("isSharedFrom")) {
            long current = BaseApplication.settingsStore.getLocalLong("period_stamp");
            String sharecode = getCode(item);
            if (sharecode != null) {
                if (item.has("isSharedFrom")) {
                    long stat = JsonUtils.getLong("shared_from", item);
                    if (stat >= 1)
                        current = stat;
                }
                // A null state makes this branch return false.
                if (state != null) {
                    boolean result;
                    if (BaseApplication.userProfile.isRoot())
                        result = true;
                    else {
                        result = false;
                        // loadState refreshes state before its keys are scanned.
                        loadState();
                        String[] keys = JsonUtils.getKeys(state);
                        if (keys != null) {
                            for (String itemCode : keys) {
                                if (itemCode.equals(sharecode)) {
                                    // State values are stored as strings and parsed to longs
                                    // before comparing.
                                    long stamp = FormatUtils.parseLong(JsonUtils.getString(itemCode, state));
                                    if (stamp >= current) {
                                        result = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    return result;
                }
            }

            return false;
        } else if (item.has("isSharedTill")) {
            long current = BaseApplication.settingsStore.getLocalLong("period_stamp");
            String sharecode = getCode(item);
            if (sharecode != null) {
                if (item.has("isSharedTill")) {
                    long stat = JsonUtils.getLong("shared_till", item);
                    if (stat >= 1)
                        current = stat;
                }
                if (state != null) {
                    boolean result;
                    if (BaseApplication.userProfile.isRoot())
                        result = true;
                    else {
                        result = false;
                        loadState();
                        String[] keys = JsonUtils.getKeys(state);
                        if (keys != null) {
                            for (String itemCode : keys) {
                                if (itemCode.equals(sharecode)) {
                                    long stamp = FormatUtils.parseLong(JsonUtils.getString(itemCode, state));
                                    if (stamp <= current) {
                                        result = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    return result;
                }
            }

            return false;
        } else if (item.has("shared_days")) {
            if (item.has("shared_days")) {
                int shared_days = JsonUtils.getInt("shared_days", item);
                String sharecode = getCode(item);
                if (sharecode != null && state != null) {
                    boolean result;
                    if (BaseApplication.userProfile.isRoot())
                        result = true;
                    else {
                        result = false;
                        // Casting to long before multiplying keeps large day counts from
                        // overflowing int arithmetic.
                        long period = ((long) shared_days) * 24 * 60 * 60;
                        long now = FormatUtils.nowSeconds();
                        loadState();
                        String[] keys = JsonUtils.getKeys(state);
                        if (keys != null) {
                            for (String itemCode : keys) {
                                if (itemCode.equals(sharecode)) {
                                    long stamp = FormatUtils.parseLong(JsonUtils.getString(itemCode, state));
                                    if ((stamp + period) >= now) {
                                        result = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    return result;
                }
            }

            return false;
        } else {
            // Default rule: any state entry under the item's code grants access, whatever value it
            // holds.
            loadState();
            String[] keys = JsonUtils.getKeys(state);
            if (code != null && keys != null) {
                for (String key : keys) {
                    if (key.equals(code))
                        return true;
                }
            }
        }

        return false;
    }

    @Override
    public final boolean validateItem(JSONObject keyObj, JSONObject outerObj) {
        // Every item is accepted with no checks.
        return true;
    }

    @Override
    public final boolean processItem(JSONObject item) {
        applySettings(item);
        JSONObject mall_subjects = JsonUtils.getObject("mall_subjects", item);
        if (mall_subjects != null) {
            // Subject objects go to their own encrypted files and are removed from the item so
            // storeItems never sees them; the sync call right after reads the file just written.
            BaseApplication.fileStorage.writeEncryptedFile(mall_subjects.toString(), BaseApplication.fileStorage.commerceDir + "/" + "malls_subjects.xml");
            syncMallSubjects();
            item.remove("mall_subjects");
        }

        JSONObject shop_subjects = JsonUtils.getObject("shop_subjects", item);
        if (shop_subjects != null) {
            BaseApplication.fileStorage.writeEncryptedFile(shop_subjects.toString(), BaseApplication.fileStorage.commerceDir + "/" + "shops_subjects.xml");
            syncShopSubjects();
            item.remove("shop_subjects");
        }

        // Only these four groups of the item are passed on to storage.
        return storeItems(item, new String[]{"malls", "shops", "sections", "products"}, null);
    }

    /**
     * Returns true when iVirtual reads as boolean true; otherwise its text form is checked, so any
     * string except "false" in any case counts, e.g. "TRUE" or "1" count and "False" does not. A
     * null state or a missing key gives false.
     */
    public static boolean isVirtual(JSONObject itemState) {
        if (itemState == null)
            return false;
        else if (itemState.has("iVirtual")) {
            boolean iVertual = JsonUtils.getBoolean("iVirtual", itemState);
            if (iVertual)
                return true;
            else {
                String aString = JsonUtils.getString("iVirtual", itemState);
                if (aString != null && !aString.toLowerCase().equals("false"))
                    return true;
            }
        }

        return false;
    }

    /**
     * The cart is always read from "Default_Shopping_Cart.json", whatever name other callers pass
     * to saveCart.
     */
    public final JSONObject readCart() {
        String name = "Default";
        String fileName = name + "_Shopping_Cart.json";
        String cstr = readStoredValue(fileName);
        return JsonUtils.parseObject(cstr);
    }

    /**
     * Setting a count replaces any earlier count for that code. Because cartName stays null, the
     * cart is saved to the Default file, which readCart reads back, and a cart-changed intent is
     * then broadcast.
     */
    public final void setItemCount(String code, int count) {
        JSONObject shopping_cart = readCart();
        String cartName = null;
        if (shopping_cart == null)
            shopping_cart = new JSONObject();
        shopping_cart = JsonUtils.put(shopping_cart, code, count);
        saveCart(cartName, shopping_cart.toString());
        Intent cartChangedIntent = new Intent("ir.raldaLia.commerce.cart.changed");
        BaseApplication.broadcastIntent(null, cartChangedIntent);
    }

    /**
     * A null name falls back to "Default", giving the same file name that readCart uses.
     */
    public final void saveCart(String name, String cvalue) {
        if (name == null)
            name = "Default";

        String fileName = name + "_Shopping_Cart.json";
        writeStoredValue(cvalue, fileName);
    }

    public final void syncMallSubjects() {
        // When the encrypted subjects file cannot be read, a download of the mall subjects starts
        // and MallSubjectsCallback handles the reply.
        String filePath = BaseApplication.fileStorage.commerceDir + "/" + "malls_subjects.xml";
        String fileData = BaseApplication.fileStorage.readEncryptedFile(filePath);
        if (fileData == null) {
            JsonResultTask task = Downloader.createTask(new MallSubjectsCallback(BaseApplication.getAppContext()));
            task.execute(CommerceApi.getCommercePath("mall_subjects"));
        } else {
            JsonUtils.parseObject(fileData);
        }
    }

    public final void syncShopSubjects() {
        // Same as the mall subjects: a missing file starts a shop subjects download handled by
        // SubjectsShopCallback.
        String filePath = BaseApplication.fileStorage.commerceDir + "/" + "shops_subjects.xml";
        String fileData = BaseApplication.fileStorage.readEncryptedFile(filePath);
        if (fileData == null) {
            JsonResultTask task = Downloader.createTask(new SubjectsShopCallback(BaseApplication.getAppContext()));
            task.execute(CommerceApi.getCommercePath("shop_subjects"));
        } else {
            JsonUtils.parseObject(fileData);
        }
    }
}
