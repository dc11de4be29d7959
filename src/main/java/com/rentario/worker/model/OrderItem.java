/*
 * Holds one selectable item, a number and a name read from JSON, plus a checked flag that starts
 * false and changes only through setChecked.
 */
package com.rentario.worker.model;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderItem {

    private String itemNo;
    private String itemName;
    private boolean checked;

    /**
     * Neither key is null-checked; if itemNo is missing, the exception is printed and itemName
     * stays null too.
     */
    public OrderItem(JSONObject obj) {
        try {
            this.itemNo = obj.getString("itemNo");
            this.itemName = obj.getString("itemName");
            this.checked = false;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getItemName() {
        return itemName;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getItemNo() {
        return itemNo;
    }

    public boolean isChecked() {
        return checked;
    }
}
