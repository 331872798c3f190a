/*
 * A named group (the "province" key) of units, used as one section in the picker. It is parsed
 * from JSON or created from a name and can be parcelled. Its section letter comes from the pinyin
 * of the group name's first character.
 */
package com.zalmebex.ndrcsharebook.view.picker.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zalmebex.ndrcsharebook.utils.LogUtils;
import com.zalmebex.ndrcsharebook.utils.Pinyin;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnitList implements Parcelable {

    private String        province;
    private List<Unit> list;//[item数据]
    /**
     * Set to 1 by the JSON constructor; the other constructor leaves it 0.
     */
    private int           isClose;

    public UnitList(String listGroup) {
        this.province = listGroup;
    }

    public UnitList(JSONObject object) {
        try {
            if (object.has("province")) {
                this.province = object.getString("province");
            }
            // Inner items are built with isCommon false, so their sections follow their initials.
            if (object.has("list") && !"list".equals(object.getString("list").toLowerCase())) {
                JSONArray listItems = object.getJSONArray("list");
                this.list = new ArrayList<>();
                for (int i = 0, size = listItems.length(); i < size; i++) {
                    Unit unit = new Unit(listItems.getJSONObject(i), false);
                    LogUtils.Companion.e("---unit-->>" + unit.toString());
                    this.list.add(unit);
                }
            }
            // Reached only if no JSONException was thrown above, so a failed parse leaves isClose
            // at 0.
            this.isClose = 1;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads province, list, then isClose, the same order as writeToParcel. list is always non-null
     * after this.
     */
    protected UnitList(Parcel in) {
        province = in.readString();
        list = new ArrayList<>();
        in.readList(list, Unit.class.getClassLoader());
        isClose = in.readInt();
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public List<Unit> getList() {
        return list;
    }

    public void setList(List<Unit> list) {
        this.list = list;
    }

    public int getClose() {
        return isClose;
    }

    public void setClose(int close) {
        isClose = close;
    }

    /**
     * Converts the first character of province with Pinyin.cn2py. The result counts only if it is
     * exactly one ASCII letter, which is returned in upper case. An empty province or any other
     * result gives "#".
     */
    public String getSection() {
        if (TextUtils.isEmpty(this.province)) {
            return "#";
        }
        String section = Pinyin.cn2py(this.province.substring(0, 1));
        if (Pattern.compile("[a-zA-Z]").matcher(section).matches()) {
            return section.toUpperCase();
        } else {
            return "#";
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(province);
        dest.writeList(list);
        dest.writeInt(isClose);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UnitList> CREATOR = new Creator<UnitList>() {
        @Override
        public UnitList createFromParcel(Parcel in) {
            return new UnitList(in);
        }

        @Override
        public UnitList[] newArray(int size) {
            return new UnitList[size];
        }
    };

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("UnitList{");
        // Used by the log line in AllUnits that prints each parsed group.
        sb.append("province='").append(province);
        sb.append(", list=").append(list);
        sb.append(", isClose=").append(isClose);
        sb.append('}');
        return sb.toString();
    }
}
