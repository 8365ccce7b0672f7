/*
 * Callback that passes an item id, an item type string and a JSONArray of tabs.
 */
package com.tordero.iasprep.interfaces;

import org.json.JSONArray;

public interface TabClickListner {
    void onClick(String itemId, String itemType, JSONArray tabArray);
}
