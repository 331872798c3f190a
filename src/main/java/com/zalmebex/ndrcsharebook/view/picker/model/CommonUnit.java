/*
 * Subclass of Unit with both of its constructors, used for the common-units entries.
 */
package com.zalmebex.ndrcsharebook.view.picker.model;

import org.json.JSONObject;

public class CommonUnit extends Unit {

    public CommonUnit(String name, String id, String initials, boolean isCommon) {
        super(name, id, initials, isCommon);
    }

    public CommonUnit(JSONObject object, boolean isCommon) {
        super(object, isCommon);
    }
}
