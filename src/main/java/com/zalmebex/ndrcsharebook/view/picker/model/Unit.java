/*
 * Holds one selectable unit: its name, id, initials and several string flags, plus whether it
 * belongs to the common list. It is built from JSON or from plain values, can be parcelled, and
 * reports the index section it is grouped under.
 */
package com.zalmebex.ndrcsharebook.view.picker.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Unit implements Parcelable {

    private String name;
    private String sourceName;
    private String id;
    private String initials;
    private String isOpen;
    private String displayStudy;
    private String isNn;
    private String weatherNeeded;
    /**
     * Set at construction and read by getSection to choose between the name rule and the initials
     * rule.
     */
    private boolean isCommon = false;//是否是常用

    /**
     * Field order must match writeToParcel exactly: eight strings, then one byte for isCommon.
     */
    protected Unit(Parcel in) {
        name = in.readString();
        sourceName = in.readString();
        id = in.readString();
        initials = in.readString();
        isOpen = in.readString();
        displayStudy = in.readString();
        isNn = in.readString();
        weatherNeeded = in.readString();
        isCommon = in.readByte() != 0;
    }

    public Unit(String name, String id, String initials, boolean isCommon) {
        this.name = name;
        this.id = id;
        this.initials = initials;
        this.isCommon = isCommon;
    }

    /**
     * Each key is copied only when present, so absent keys leave their fields null. getString
     * returns numbers and booleans as their text. A JSONException stops the remaining keys from
     * being copied.
     */
    public Unit(JSONObject object, boolean isCommon) {
        this.isCommon = isCommon;
        try {
            if (object.has("id"))
                this.id = object.getString("id");
            if (object.has("name"))
                this.name = object.getString("name");
            if (object.has("initials"))
                this.initials = object.getString("initials");
            if (object.has("isOpen"))
                this.isOpen = object.getString("isOpen");
            if (object.has("displayStudy"))
                this.displayStudy = object.getString("displayStudy");
            if (object.has("isNn"))
                this.isNn = object.getString("isNn");
            if (object.has("weatherNeeded"))
                this.weatherNeeded = object.getString("weatherNeeded");
            if (object.has("sourceName"))
                this.sourceName = object.getString("sourceName");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty or null name or initials gives "#". For a common unit, a name starting with "常" is
     * returned whole, and any other name gives "". Otherwise the first initial is used: initials
     * "bj" give "B" and "3x" give "#".
     */
    public String getSection() {
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(initials))
            return "#";
        if (isCommon) {
            // substring is within range because the check above rejects an empty name.
            if (TextUtils.equals(name.substring(0, 1), "常")) {
                return name;
            } else {
                return "";
            }
        } else {
            String section = initials.substring(0, 1);
            // matches() needs the whole one-character string to be a single ASCII letter, so
            // digits and CJK characters fall to "#".
            if (Pattern.compile("[a-zA-Z]").matcher(section).matches()) {
                return section.toUpperCase();
            } else {
                return "#";
            }
        }
    }

    public String getWeatherNeeded() {
        return weatherNeeded;
    }

    public void setWeatherNeeded(String weatherNeeded) {
        this.weatherNeeded = weatherNeeded;
    }

    public String getIsNn() {
        return isNn;
    }

    public void setIsNn(String isNn) {
        this.isNn = isNn;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getInitials() {
        return initials;
    }

    public void setInitials(String initials) {
        this.initials = initials;
    }

    public boolean isCommon() {
        return isCommon;
    }

    public void setCommon(boolean common) {
        isCommon = common;
    }

    public String getIsOpen() {
        return isOpen;
    }

    public void setIsOpen(String open) {
        isOpen = open;
    }

    public String getDisplayStudy() {
        return displayStudy;
    }

    public void setDisplayStudy(String displayStudy) {
        this.displayStudy = displayStudy;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Unit{");
        sb.append("name='").append(name).append('\'');
        sb.append(", sourceName='").append(sourceName).append('\'');
        sb.append(", id='").append(id).append('\'');
        sb.append(", initials='").append(initials).append('\'');
        sb.append(", isOpen='").append(isOpen).append('\'');
        sb.append(", displayStudy='").append(displayStudy).append('\'');
        sb.append(", isNn='").append(isNn).append('\'');
        sb.append(", weatherNeeded='").append(weatherNeeded).append('\'');
        sb.append(", isCommon=").append(isCommon);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(sourceName);
        dest.writeString(id);
        dest.writeString(initials);
        dest.writeString(isOpen);
        dest.writeString(displayStudy);
        dest.writeString(isNn);
        dest.writeString(weatherNeeded);
        // Parcel has no boolean writer here, so isCommon is stored as a byte, 1 or 0, and read
        // back as nonzero.
        dest.writeByte((byte) (isCommon ? 1 : 0));
    }

    public static final Creator<Unit> CREATOR = new Creator<Unit>() {
        @Override
        public Unit createFromParcel(Parcel in) {
            return new Unit(in);
        }

        @Override
        public Unit[] newArray(int size) {
            return new Unit[size];
        }
    };
}
