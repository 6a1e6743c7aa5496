/*
 * Turns the price list inside the cached authorization response in SdkData into Product objects
 * and into a JSON array string, and publishes both through IShareVarsOperater. Both builders
 * return null when no auth response is cached, and an empty result when it carries no price list.
 * publishPrices stores the product list in SdkData.priceList before sharing it and the JSON form.
 */
package com.brivovia.payment.sdk.api;

import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.lib.protocol.IShareVarsOperater;
import com.brivovia.payment.sdk.Product;
import com.brivovia.payment.sdk.core.data.SdkData;
import com.brivovia.payment.sdk.entity.AuthResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PriceHelper {
    private static final String logTag = "GetPrice";

    /**
     * getRsp_data() is dereferenced without a check, so a cached auth response must carry response
     * data. Null price, rate, type or ext_info values leave the matching Product setter uncalled.
     */
    public static List<Product> buildProductList() {
        if (SdkData.authResponse == null) {
            return null;
        }
        List<AuthResponse.ResponseBody.PriceInfo> pLists = SdkData.authResponse.getRsp_data().getPrice_info();
        ArrayList<Product> list = new ArrayList<Product>();
        if (pLists == null) {
            return list;
        }
        for (int i = 0; i < pLists.size(); ++i) {
            Product product = new Product();
            product.setId(pLists.get(i).getPrd_id());
            product.setCurrencyId(pLists.get(i).getCurrency_id());
            product.setName(pLists.get(i).getName());
            if (pLists.get(i).getPrice() != null) {
                product.setPrice(String.valueOf(pLists.get(i).getPrice()));
            }
            if (pLists.get(i).getRate() != null) {
                product.setRate(String.valueOf(pLists.get(i).getRate()));
            }
            if (pLists.get(i).getType() != null) {
                // The type's name is parsed with Integer.valueOf, so a name of "2" becomes 2. A
                // non-numeric name throws NumberFormatException, which this method does not catch.
                product.setType(Integer.valueOf(pLists.get(i).getType().getName()));
            }
            if (pLists.get(i).getExt_info() != null) {
                product.setExtInfo(pLists.get(i).getExt_info());
            }
            list.add(product);
        }
        return list;
    }

    /**
     * The JSON uses camelCase keys such as "currencyId" and "extInfo" instead of the server's
     * field names. Any exception while building the array returns "[]" rather than a partial
     * array.
     */
    public static String buildPriceJson() {
        JSONArray jsonArray = new JSONArray();
        if (SdkData.authResponse == null) {
            return null;
        }
        List<AuthResponse.ResponseBody.PriceInfo> pLists = SdkData.authResponse.getRsp_data().getPrice_info();
        if (pLists == null) {
            return "[]";
        }
        try {
            for (int i = 0; i < pLists.size(); ++i) {
                JSONObject jsonObject = new JSONObject();
                AuthResponse.ResponseBody.PriceInfo price = pLists.get(i);
                jsonObject.put("id", price.getPrd_id());
                jsonObject.put("name", price.getName());
                jsonObject.put("currencyId", price.getCurrency_id());
                if (price.getPrice() != null) {
                    jsonObject.put("price", price.getPrice());
                }
                if (price.getRate() != null) {
                    jsonObject.put("rate", price.getRate());
                }
                if (price.getType() != null) {
                    jsonObject.put("type", price.getType().getName());
                }
                if (price.getExt_info() != null) {
                    jsonObject.put("extInfo", price.getExt_info());
                }
                jsonArray.put(jsonObject);
            }
        }
        catch (Exception e) {
            Logs.e(logTag, "Unable to change data to json");
            return "[]";
        }
        return jsonArray.toString();
    }

    /**
     * Both builders read SdkData.authResponse at call time, so calling this before an auth
     * response is cached shares a null list and a null JSON string.
     */
    public static void publishPrices() {
        SdkData.priceList = buildProductList();
        IShareVarsOperater.setPriceList(SdkData.priceList);
        IShareVarsOperater.setPriceJsonStr(buildPriceJson());
    }
}
