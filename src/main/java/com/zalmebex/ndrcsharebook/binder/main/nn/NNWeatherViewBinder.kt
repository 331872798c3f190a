/*
 * Renders an NNWeather list item. onCreateViewHolder inflates the row, and onBindViewHolder casts
 * the item to NNWeather and hands it to bindWeather. Binding sets the row's visibility from the
 * weatherNeeded flag, then loads the weather image with Glide using the weatherdef drawable as
 * placeholder and error image. It then fills the week, weather and PM text views. setWeatherNeeded
 * stores the flag, and every bind reads it.
 */
package com.zalmebex.ndrcsharebook.binder.main.nn

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.app.BaseApplication
import com.zalmebex.ndrcsharebook.model.main.NNWeather
import com.zalmebex.ndrcsharebook.utils.Utils

import me.drakeet.multitype.ItemViewBinder

public class NNWeatherViewBinder : ItemViewBinder<Any, RecyclerView.ViewHolder>() {

    private var weatherNeeded: String? = null

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, content: Any) {
        bindWeather(holder as ViewHolder, content as NNWeather)
    }


    override fun onCreateViewHolder(inflater: LayoutInflater, group: ViewGroup): RecyclerView.ViewHolder {
        return inflateViewHolder(inflater, group)
    }

    protected fun inflateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {

        val view = inflater.inflate(R.layout.recycler_nn_weather_adapter, parent, false)
        return ViewHolder(view)
    }

    protected fun bindWeather(holder: ViewHolder, content: NNWeather) {
        // "1" collapses the row and "0" shows it. Any other value, including null before
        // setWeatherNeeded is called, leaves the row's current size and visibility unchanged.
        if (weatherNeeded == "1") {
            setVisibility(false, holder.itemView.findViewById<View>(R.id.item_view))
        } else if (weatherNeeded == "0") {
            setVisibility(true, holder.itemView.findViewById<View>(R.id.item_view))
        }
        val options = RequestOptions()
                .placeholder(R.drawable.weatherdef)
                .error(R.drawable.weatherdef)
        // Each field is used only when Utils.isTextNull returns true for it. Otherwise the image
        // falls back to weatherdef and each text view keeps whatever text it already had.
        if (Utils.isTextNull(content.img)) {
            Glide.with(BaseApplication.mContext).load(content.img.trim()).apply(options).into(holder.imgCover)
        } else {

            Glide.with(BaseApplication.mContext).load(R.drawable.weatherdef).apply(options).into(holder.imgCover)
        }
        if (Utils.isTextNull(content.week)) {

            holder.tvWeek.text = content.week.trim()
        }
        if (Utils.isTextNull(content.weather)) {

            holder.tvWeather.text = content.weather.trim()
        }
        if (Utils.isTextNull(content.pm)) {

            // pm is the only field passed through Utils.changeFromHtml before being set.
            holder.tvPM.text = Utils.changeFromHtml(content.pm.trim())
        }
    }

    //是否显示
    private fun setVisibility(isVisible: Boolean, itemView: View) {
        // Throws ClassCastException unless item_view's params are RecyclerView.LayoutParams. Zero
        // size plus GONE collapses the row, and reassigning layoutParams applies the change.
        val params = itemView.layoutParams as RecyclerView.LayoutParams
        if (isVisible) {
            // The shown height is the dp_30 dimension in pixels, truncated to an int.
            params.height = BaseApplication.mContext.resources.getDimension(R.dimen.dp_30).toInt()
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            itemView.visibility = View.VISIBLE
        } else {
            params.height = 0
            params.width = 0
            itemView.visibility = View.GONE
        }
        itemView.layoutParams = params
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvWeek: TextView = itemView.findViewById(R.id.tv_rl_week)
        val tvWeather: TextView = itemView.findViewById(R.id.tv_rl_weather)
        val imgCover: ImageView = itemView.findViewById(R.id.img_rl_week)
        val tvPM: TextView = itemView.findViewById(R.id.tv_rl_pm)
    }

    fun setWeatherNeeded(weatherNeeded: String) {
        this.weatherNeeded = weatherNeeded
    }
}
