/*
 * Lets the user tick several service classifications and keeps the ticked ids as keys in one of
 * two maps held by CONST: sClassification, or otherSClassification when CONST.isOtherSC is set.
 * Every lookup, toggle and clear reads that flag first, so it must be set before rows bind or are
 * clicked, and switching it shows the other map's selection. A row click toggles its id in the
 * active map, saves the map back through CONST and redraws that row. getSelectedItem later joins
 * the keys and stores them in a SaveSC model.
 */
package com.zalmebex.ndrcsharebook.binder.main.serviceclassification

import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.util.ArrayMap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.app.BaseApplication
import com.zalmebex.ndrcsharebook.app.CONST
import com.zalmebex.ndrcsharebook.model.main.SaveSC
import com.zalmebex.ndrcsharebook.model.main.ServiceClassification
import com.zalmebex.ndrcsharebook.utils.Utils

import me.drakeet.multitype.ItemViewBinder

/**
 * @see 描述：服务分类ViewBindder
 */
class ServiceClassificationViewBinder : ItemViewBinder<ServiceClassification, ServiceClassificationViewBinder.ViewHolder>() {

    private var lis: OnClickLis? = null

    /**
     * @see 方法名：getSelectedItem
     * @see 描述：获取选择的服务分类项的内容
     */
    fun getSelectedItem(): StringBuffer {
        val buffer = StringBuffer()
        // A fresh model is built and saved on every call. In other mode other_sc is set even when
        // empty, while sc stays empty when the map is absent.
        val sc = SaveSC()
        if (CONST.isOtherSC) {//其它分类
            if (CONST.otherSClassification != null) {
                val map = CONST.otherSClassification
                val size = map!!.size
                for (i in 0 until size) {
                    // The last key gets no trailing comma, so keys 3 and 7 build "3,7", and a
                    // single key gives no comma at all.
                    if (i == map!!.size - 1)
                        buffer.append(map!!.keyAt(i))
                    else
                        buffer.append(map!!.keyAt(i)+",")
                }
            }
            sc.other_sc = buffer.toString().trim { it <= ' ' }
        } else {
            if (CONST.sClassification != null) {
                val map = CONST.sClassification
                val size = map!!.size
                for (i in 0 until size) {
                    if (i == map!!.size - 1)
                        buffer.append(map!!.keyAt(i))
                    else
                        buffer.append(map!!.keyAt(i)+",")
                }
                sc.sc = buffer.toString().trim { it <= ' ' }
            }
        }
        // Saved on every call, even when no key was selected.
        CONST.saveSCModel(sc)
        // The caller receives the same joined text that was stored, as a mutable buffer.
        return buffer
    }


    fun setLis(lis: OnClickLis) {
        this.lis = lis
    }

    /**
     * @see 方法名：setItemChecked
     * @see 参数：[key]item的Id
     * @see 参数：[value]item的内容
     * @see 描述：设置服务分类已选择项Item
     */
    private fun setItemChecked(key: String, value: String) {
        // Putting an existing key replaces its value, so a key is never stored twice; the map is
        // created on the first selection.
        if (!CONST.isOtherSC) {
            if (CONST.sClassification != null) {
                val map = CONST.sClassification
                map!!.put(key, value)
                CONST.saveSClassification(map)
            } else {
                val map = ArrayMap<String, String>()
                map.put(key, value)
                CONST.saveSClassification(map)
            }
        } else {
            if (CONST.otherSClassification != null) {
                val map = CONST.otherSClassification
                map!!.put(key, value)
                CONST.saveOtherSClassification(map)
            } else {
                val map = ArrayMap<String, String>()
                map.put(key, value)
                CONST.saveOtherSClassification(map)
            }
        }
    }

    /**
     * @see 方法名：clearItemChecked
     * @see 参数：[key]item的Id
     * @see 描述：清除服务分类已选项Item
     */
    private fun clearItemChecked(key: String) {
        // Without a map there is nothing to remove and nothing is saved; removing an absent key
        // leaves the map unchanged.
        if (!CONST.isOtherSC) {
            if (CONST.sClassification != null) {
                val map = CONST.sClassification
                map!!.remove(key)
                CONST.saveSClassification(map)
            }
        } else {
            if (CONST.otherSClassification != null) {
                val map = CONST.otherSClassification
                map!!.remove(key)
                CONST.saveOtherSClassification(map)
            }
        }
    }

    /**
     * @see 方法名：clearAll
     * @see 描述：清除服务分类项所有的item
     */
    fun clearAll() {
        // The list is redrawn only when the active map had entries to clear.
        if (!CONST.isOtherSC) {
            if (CONST.sClassification != null) {
                if (CONST.sClassification!!.size > 0) {
                    CONST.clearSClassification()
                    adapter.notifyDataSetChanged()
                }
            }
        } else {
            if (CONST.otherSClassification != null) {
                if (CONST.otherSClassification!!.size > 0) {
                    CONST.clearOtherSClassification()
                    adapter.notifyDataSetChanged()
                }
            }
        }
        // Runs in either mode and even when nothing was selected, so CONST.clearSCModel is called
        // on every clearAll.
        CONST.clearSCModel()
    }

    /**
     * @see 方法名：isItemChecked
     * @see 参数：[key] item的id
     * @see 描述：判断item是否已选中
     * @see 返回值：是否已选中
     */
    private fun isItemChecked(key: String): Boolean {
        // A key counts as checked only when the active map exists and holds a non-null value for
        // it; the other mode's map is never consulted.
        if (!CONST.isOtherSC) {
            if (CONST.sClassification != null) {
                if (CONST.sClassification!!.get(key) != null) {
                    return true
                }
            }
        } else {
            if (CONST.otherSClassification != null) {
                if (CONST.otherSClassification!!.get(key) != null) {
                    return true
                }
            }
        }
        return false
    }

    protected override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.recycler_service_classification_adapter, parent, false)
        return ViewHolder(view)
    }

    protected override fun onBindViewHolder(holder: ViewHolder, classification: ServiceClassification) {
        // The id must be non-null here and in the click handler, because each use is forced with
        // !!.
        if (isItemChecked(classification.id!!)) {
            holder.imgChoice.visibility = View.VISIBLE
            holder.tvName.setTextColor(BaseApplication.mContext.getResources().getColor(R.color.bg_e71b11))
        } else {
            holder.imgChoice.visibility = View.GONE
            holder.tvName.setTextColor(BaseApplication.mContext.getResources().getColor(R.color.bg_666666))
        }
        // The trimmed name is shown when Utils.isTextNull returns true; otherwise a fixed
        // placeholder text is used.
        if (Utils.isTextNull(classification.name))
            holder.tvName.text = classification.name!!.trim { it <= ' ' }
        else
            holder.tvName.text = "暂无"
        if (lis != null) {
            // Attached only if setLis was called before this bind.
            holder.itemLayout.setOnClickListener { v ->
                if (isItemChecked(classification.id!!)) {
                    clearItemChecked(classification.id!!)
                } else {
                    // The id is stored as both key and value, so the value is non-null and
                    // isItemChecked then reports the row as selected.
                    setItemChecked(classification.id!!, classification.id!!)
                }
                // Only this row is redrawn because selections are independent; the listener then
                // sees the state after the toggle.
                adapter.notifyItemChanged(holder.adapterPosition)
                lis!!.click(v, classification, holder.adapterPosition)
            }
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvName: TextView = itemView.findViewById(R.id.tv_name)
        val itemLayout: ConstraintLayout = itemView.findViewById(R.id.item_view)
        val imgChoice: ImageView = itemView.findViewById(R.id.img_choice)
    }

    interface OnClickLis {
        fun click(view: View, classification: ServiceClassification, position: Int)
    }
}
