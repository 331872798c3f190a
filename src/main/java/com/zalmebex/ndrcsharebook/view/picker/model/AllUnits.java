/*
 * Builds the picker's unit data from one JSON object: two single units, a list of common units
 * flagged as common, and a list of groups that each hold their own units. It can be passed between
 * Android components as a Parcelable. Keys that are missing or JSON null leave their field null.
 * Each parsed item is logged as it is added. A JSONException ends parsing, so fields filled before
 * it stay set and later ones stay null.
 */
package com.zalmebex.ndrcsharebook.view.picker.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalmebex.ndrcsharebook.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllUnits implements Parcelable {

    /**
     * Single unit read from "nationalDRC"; null when the key is absent or JSON null.
     */
    private Unit          nationalDRC;
    private Unit          bingTuan;
    /**
     * Built only from "oftenList". Each entry is a CommonUnit created with isCommon true.
     */
    private List<CommonUnit> oftenList;//[常用城市]
    /**
     * Groups read from "list"; each UnitList parses its own inner units.
     */
    private List<UnitList>   list;//[城市列表]

    public AllUnits(JSONObject object) {
        try {
            // getString returns the value's JSON text, so this test also runs on objects and
            // arrays. Only a JSON null, whose text is "null", is skipped.
            if (object.has("nationalDRC") && !"null".equals(object.getString("nationalDRC").toLowerCase())) {
                // getJSONObject throws if the value is not an object, which skips every later key
                // through the catch below.
                Unit nationalDRC = new Unit(object.getJSONObject("nationalDRC"), false);
                LogUtils.Companion.e("---nationalDRC-->>" + nationalDRC.toString());
                this.nationalDRC = nationalDRC;
            }
            if (object.has("bingTuan") && !"null".equals(object.getString("bingTuan").toLowerCase())) {
                Unit bingTuan = new Unit(object.getJSONObject("bingTuan"), false);
                LogUtils.Companion.e("---bingTuan-->>" + bingTuan.toString());
                this.bingTuan = bingTuan;
            }
            if (object.has("oftenList") && !"null".equals(object.getString("oftenList").toLowerCase())) {
                JSONArray oftenList = object.getJSONArray("oftenList");
                // A new list is made only when the key passes the test, so getOftenList can return
                // null for JSON input.
                this.oftenList = new ArrayList<>();
                for (int i = 0, size = oftenList.length(); i < size; i++) {
                    // Passing true makes Unit.getSection use the "常" name rule rather than the
                    // initials letter.
                    CommonUnit commonCity = new CommonUnit(oftenList.getJSONObject(i), true);
                    LogUtils.Companion.e("---commonCity-->>" + commonCity.toString());
                    this.oftenList.add(commonCity);
                }
            }
            if (object.has("list") && !"list".equals(object.getString("list").toLowerCase())) {
                JSONArray jsonArray = object.getJSONArray("list");
                this.list = new ArrayList<>();
                for (int i = 0, size = jsonArray.length(); i < size; i++) {
                    UnitList unitList = new UnitList(jsonArray.getJSONObject(i));
                    LogUtils.Companion.e("---unitList-->>" + unitList.toString());
                    this.list.add(unitList);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads must follow the order used in writeToParcel: nationalDRC, bingTuan, list, then
     * oftenList. Reordering either method shifts every later field. Both lists are never null
     * after this constructor.
     */
    protected AllUnits(Parcel in) {
        nationalDRC = in.readParcelable(Unit.class.getClassLoader());
        bingTuan = in.readParcelable(Unit.class.getClassLoader());
        list = new ArrayList<>();
        in.readList(list, UnitList.class.getClassLoader());
        oftenList = new ArrayList<>();
        in.readList(oftenList, CommonUnit.class.getClassLoader());
    }

    public Unit getNationalDRC() {
        return nationalDRC;
    }

    /**
     * Returns the same field as getBingTuan; setbingTuan and setBingTuan likewise write the same
     * field.
     */
    public Unit getbingTuan() {
        return bingTuan;
    }

    public void setNationalDRC(Unit nationalDRC) {
        this.nationalDRC = nationalDRC;
    }

    public void setbingTuan(Unit bingTuan) {
        this.bingTuan = bingTuan;
    }

    public List<UnitList> getList() {
        return list;
    }

    public void setList(List<UnitList> list) {
        this.list = list;
    }

    public List<CommonUnit> getOftenList() {
        return oftenList;
    }

    public void setOftenList(List<CommonUnit> oftenList) {
        this.oftenList = oftenList;
    }

    public Unit getBingTuan() {
        return bingTuan;
    }

    public void setBingTuan(Unit bingTuan) {
        this.bingTuan = bingTuan;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The nested units are written with their class name, so readParcelable can rebuild them
        // with Unit's class loader.
        dest.writeParcelable(nationalDRC, 1);
        dest.writeParcelable(bingTuan, 1);
        dest.writeList(list);
        dest.writeList(oftenList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AllUnits> CREATOR = new Creator<AllUnits>() {
        @Override
        public AllUnits createFromParcel(Parcel in) {
            return new AllUnits(in);
        }

        @Override
        public AllUnits[] newArray(int size) {
            return new AllUnits[size];
        }
    };
}
