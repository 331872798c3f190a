/*
 * Binds the profile header row of a MultiType RecyclerView list. onCreateViewHolder inflates
 * recycler_my_top_adapter into a ViewHolder that caches its views, and onBindViewHolder casts the
 * holder back and runs bindData. bindData first calls setBackGround, whose look depends on the
 * global CONST.userInfo (isNn and isOpenClient), then fills the avatar, name, points, message
 * icon, signature and points-explanation link from the MyTopItem. Clicks go through an OnClickLis
 * set by setLis; it is read at bind time, so rows bound before it is set get no listeners.
 */
package com.zalmebex.ndrcsharebook.binder.my

import android.support.constraint.ConstraintLayout
import android.support.constraint.ConstraintSet
import android.support.constraint.Group
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.app.BaseApplication
import com.zalmebex.ndrcsharebook.app.CONST
import com.zalmebex.ndrcsharebook.model.my.MyTopItem
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zalmebex.ndrcsharebook.utils.glide.GlideCircleTransform

import me.drakeet.multitype.ItemViewBinder

import net.lucode.hackware.magicindicator.buildins.UIUtil

class MyTopItemViewBinder : ItemViewBinder<MyTopItem, RecyclerView.ViewHolder>() {
    /**
     * Callback for every clickable view in the row; it stays null until setLis, and while it is
     * null bindData attaches no listeners at all.
     */
    private var lis: OnClickLis? = null

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: MyTopItem) {
        // The cast holds because onCreateViewHolder only ever returns this binder's ViewHolder.
        bindData(holder as ViewHolder, item)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, group: ViewGroup): RecyclerView.ViewHolder {
        return inflateViewHolder(inflater, group)
    }

    fun setLis(lis: OnClickLis) {
        this.lis = lis
    }

    protected fun inflateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val root = inflater.inflate(R.layout.recycler_my_top_adapter, parent, false)
        return ViewHolder(root)
    }


    protected fun bindData(holder: ViewHolder, item: MyTopItem) {
        setBackGround(holder, item)
        // Fallback avatar, used as placeholder, as error image and as the direct load target;
        // users whose isNn is "0" get nn_default_avtar instead of my_user.
        var loadResId = R.drawable.my_user
        if (CONST.userInfo?.isNn != null && "0" == CONST.userInfo?.isNn) {
            loadResId = R.drawable.nn_default_avtar
        }

        // Every avatar is cropped to a circle by GlideCircleTransform, and a failed URL shows the
        // same fallback drawable as the placeholder.
        val options = RequestOptions()
                .transform(GlideCircleTransform(BaseApplication.mContext))
                .placeholder(loadResId)
                .error(loadResId)

        // When isTextNull accepts item.img, the trimmed URL is loaded; otherwise the fallback
        // drawable itself is loaded, so the circle crop and the 2000 ms cross-fade still apply.
        if (Utils.isTextNull(item.img)) {
            Glide.with(BaseApplication.mContext)
                    .load(item.img!!.trim())
                    .apply(options)
                    .transition(DrawableTransitionOptions().crossFade(2000))
                    .into(holder.imgUserPhoto)
        } else {
            Glide.with(BaseApplication.mContext)
                    .load(loadResId)
                    .apply(options)
                    .transition(DrawableTransitionOptions().crossFade(2000))
                    .into(holder.imgUserPhoto)
        }

        // The trimmed name is passed through changeFromHtml, so markup in it is rendered;
        // otherwise the placeholder text 暂无名字 is shown.
        if (Utils.isTextNull(item.name)) {
            holder.tvName.text = Utils.changeFromHtml(item.name!!.trim())
        } else
            holder.tvName.text="暂无名字"

        // Example: integral " 120 " becomes "120积分", and a missing value shows "0积分".
        if (Utils.isTextNull(item.integral))
            holder.tvIntegral.text = item.integral!!.trim() + "积分"
        else
            holder.tvIntegral.text="0积分"

        // Any positive msgLen switches to the unread-message icon; zero or a negative value shows
        // the empty one.
        if(item.msgLen>0){
            holder.myReMsg.setImageResource(R.drawable.nn_msg_yes)
        }else{
            holder.myReMsg.setImageResource(R.drawable.nn_msg_no)
        }

        if (Utils.isTextNull(item.sign)) {
            holder.tvPersonalSignature.text = item.sign!!.trim()
        } else
            holder.tvPersonalSignature.text = ""

        // Only displayIntegral 0 shows the explanation link; INVISIBLE rather than GONE keeps its
        // space, so the layout does not shift.
        if(item.displayIntegral==0){
            holder.tvIntegralExplanation.visibility=View.VISIBLE
        }else{
            holder.tvIntegralExplanation.visibility=View.INVISIBLE
        }


        // The lambdas read holder.adapterPosition when the tap happens, not at bind time, so they
        // report the row's current position.
        if (null != lis) {
            holder.tvIntegralExplanation.setOnClickListener { v ->
                lis!!.integralExpClick(v, item, holder.adapterPosition)
            }

            // Sign-in is clickable only while isSign is "1", which setBackGround shows as not
            // signed; for any other value the listener is cleared, so a recycled holder does not
            // keep one from an earlier bind.
            if (item.isSign != null && "1" == item.isSign!!.trim())
                holder.imgSignIn.setOnClickListener { v ->
                    lis!!.signInClick(v, item, holder.adapterPosition)
                }
            else
                holder.imgSignIn.setOnClickListener(null)

            // A tap anywhere else on the row goes to click; the mail and message icons report no
            // view or position.
            holder.myTopItemLayout.setOnClickListener { v ->
                lis!!.click(v, item, holder.adapterPosition)
            }

            holder.myReMailList.setOnClickListener {
                lis!!.checkMailList()
            }

            holder.myReMsg.setOnClickListener{
                lis!!.checkMsg()
            }
        }
    }

    /**
     * 根据用户类型设置顶部背景、签到状态和积分样式
     * @param holder ViewHolder
     * @param item MyTopItem
     */
    private fun setBackGround(holder: ViewHolder, item: MyTopItem){
        // Two looks keyed on CONST.userInfo.isNn: "0" shows myReGroup, the status-bar spacer and
        // the tiled background with a filled orange points badge; any other value or a null user
        // hides the group and uses a white background with an outlined badge.
        if (CONST.userInfo?.isNn != null && "0" == CONST.userInfo?.isNn) {
            holder.myReGroup.visibility=View.VISIBLE
            holder.myReMailList.visibility=View.VISIBLE
            setTopView(holder)
            holder.myTopItemLayout.setBackgroundResource(R.drawable.my_top_background_repeat)
            // Both isSign and signNum must pass isTextNull; then isSign "0" with signNum "5" shows
            // sign_in and "已连续签到5天", while any other isSign or a missing field shows the
            // not-signed icon and the sign_to_lead_integral prompt.
            if (Utils.isTextNull(item.isSign) && Utils.isTextNull(item.signNum)){
                if ("0" == item.isSign!!.trim()){
                    holder.imgSignIn.setImageResource(R.drawable.sign_in)
                    holder.tvSignIn.text = "已连续签到" + item.signNum+"天"
                }else{
                    holder.imgSignIn.setImageResource(R.drawable.nn_not_sign_in)
                    holder.tvSignIn.text = BaseApplication.mContext.resources.getString(R.string.sign_to_lead_integral)
                }
            }else{
                holder.imgSignIn.setImageResource(R.drawable.nn_not_sign_in)
                holder.tvSignIn.text = BaseApplication.mContext.resources.getString(R.string.sign_to_lead_integral)
            }
            holder.tvIntegral.setBackgroundResource(R.drawable.bg_btn_circle_f5a623)
            holder.tvIntegral.setTextColor(ContextCompat.getColor(BaseApplication.mContext,R.color.white))
        }else{
            holder.myReGroup.visibility=View.GONE
            holder.myReMailList.visibility=View.GONE
            holder.myTopItemLayout.setBackgroundResource(R.color.white)
            // Same sign-in rule as above, only with the not_sign_in icon of the white look.
            if (Utils.isTextNull(item.isSign) && Utils.isTextNull(item.signNum)){
                if ("0" == item.isSign!!.trim()){
                    holder.imgSignIn.setImageResource(R.drawable.sign_in)
                    holder.tvSignIn.text = "已连续签到" + item.signNum+"天"
                }else{
                    holder.imgSignIn.setImageResource(R.drawable.not_sign_in)
                    holder.tvSignIn.text = BaseApplication.mContext.resources.getString(R.string.sign_to_lead_integral)
                }
            }else{
                holder.imgSignIn.setImageResource(R.drawable.not_sign_in)
                holder.tvSignIn.text = BaseApplication.mContext.resources.getString(R.string.sign_to_lead_integral)
            }
            holder.tvIntegral.setBackgroundResource(R.drawable.bg_btn_circle_ff7200_white)
            holder.tvIntegral.setTextColor(ContextCompat.getColor(BaseApplication.mContext,R.color.bg_ff7200))
        }

        // Runs after both branches and overrides the mail icon's visibility set there:
        // (isOpenClient ?: 0) == 1 shows it, so a null user or a null isOpenClient hides it even
        // when isNn is "0".
        if (CONST.userInfo?.isOpenClient?:0 == 1) {//app端邮件列表是否显示 1--显示；其他--不显示
            holder.myReMailList.visibility=View.VISIBLE
        }else{
            holder.myReMailList.visibility=View.GONE
        }
    }

    /**
     * 根据各个厂商的不同，给予状态栏虚拟布局的高度不同
     * @param holder ViewHolder
     */
    private fun setTopView(holder: ViewHolder){
        try {
            // Looks up the platform's status_bar_height dimension by name; if it is not found the
            // id is 0, the size lookup throws, and the catch leaves the spacer's layout params
            // untouched.
            val resourceId = BaseApplication.mContext.resources.getIdentifier("status_bar_height", "dimen", "android")
            var statusHeight = BaseApplication.mContext.resources.getDimensionPixelSize(resourceId)
            // A height of 0 falls back to 30 dp converted to pixels.
            if (statusHeight==0){
                statusHeight=UIUtil.dip2px(BaseApplication.mContext,30.0)
            }

            // Width 0 with left and right tied to the parent makes the spacer span the parent's
            // width at status-bar height; these new params replace any constraints the spacer had
            // from the XML.
            val layoutParams = ConstraintLayout.LayoutParams(0, statusHeight)
            layoutParams.leftToLeft = ConstraintSet.PARENT_ID
            layoutParams.rightToRight = ConstraintSet.PARENT_ID
            holder.viewReMyTopTop.layoutParams = layoutParams
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    /**
     * Looks every child view up once, when the holder is created, so binding makes no findViewById
     * calls.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val myReGroup: Group = itemView.findViewById(R.id.my_re_gp)
        val viewReMyTopTop: View = itemView.findViewById(R.id.view_re_my_top_top)
        val myReMailList: ImageView = itemView.findViewById(R.id.my_re_mail_list_img)
        val myReMsg: ImageView = itemView.findViewById(R.id.my_re_msg_img)

        val myTopItemLayout: ConstraintLayout = itemView.findViewById(R.id.my_top_item_view)
        val imgUserPhoto: ImageView = itemView.findViewById(R.id.img_user_photo)
        val tvName: TextView = itemView.findViewById(R.id.tv_name)
        val tvIntegral: TextView = itemView.findViewById(R.id.tv_integral)
        val tvPersonalSignature: TextView = itemView.findViewById(R.id.tv_personal_signature)
        val imgSignIn: ImageView = itemView.findViewById(R.id.img_sign_in)
        val tvSignIn: TextView = itemView.findViewById(R.id.tv_sign_in)
        val tvIntegralExplanation: TextView = itemView.findViewById(R.id.tv_integral_explanation)
    }

    /**
     * Implemented by the screen hosting the list; the position passed is the holder's
     * adapterPosition, read when the tap happens.
     */
    interface OnClickLis {
        fun click(view: View, item: MyTopItem, position: Int)
        fun signInClick(view: View, item: MyTopItem, position: Int)
        fun integralExpClick(view: View, item: MyTopItem, position: Int)
        fun checkMailList()
        fun checkMsg()
    }
}
