/*
 * Renders one activation-request record per RecyclerView row through the MultiType ItemViewBinder
 * contract. onCreateViewHolder inflates the row and caches its views in ViewHolder, and
 * onBindViewHolder fills those views from an ActivationManageInfo. Text fields get a label prefix,
 * and phone, email and audit state have their value drawn in a colour span by setTextViewColor.
 * The pass and refuse buttons show only for pending records and forward taps to the OnClickLis
 * given to setLis, so setLis has to run before rows are bound for taps to reach it.
 */
package com.zalmebex.ndrcsharebook.binder.activationmanage

import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.app.BaseApplication
import com.zalmebex.ndrcsharebook.model.activationManage.ActivationManageInfo
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.Utils

import java.text.SimpleDateFormat

import me.drakeet.multitype.ItemViewBinder

/**
 * Holds no per-row state, only the listener, so one instance serves every row of this item type;
 * row data lives in the ViewHolder.
 */
class ActivationManageViewBinder : ItemViewBinder<ActivationManageInfo,
        ActivationManageViewBinder.ViewHolder>() {
    override fun onBindViewHolder(holder: ViewHolder, item: ActivationManageInfo) {
        bindContent(holder, item)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return inflateViewHolder(inflater, parent)
    }

    /**
     * Null until setLis is called; bindContent reads it on every bind.
     */
    private var lis: OnClickLis? = null

    fun setLis(lis: OnClickLis) {
        this.lis = lis
    }

    /**
     * attachToRoot is false because RecyclerView adds the row view to the parent itself.
     */
    protected fun inflateViewHolder(inflater: LayoutInflater,
                                    parent: ViewGroup): ViewHolder {
        val content = inflater.inflate(R.layout.recycler_activation_manage_content_adapter,
                parent, false)
        return ViewHolder(content)
    }

    /**
     * Each branch writes its view in both cases, either label plus value or the bare label, so a
     * recycled holder never keeps text from the record it showed before.
     */
    protected fun bindContent(holder: ViewHolder,
                              info: ActivationManageInfo) {

        // The value is appended only when Utils.isTextNull returns true for it; the trim drops
        // leading and trailing characters at or below a space.
        if (Utils.isTextNull(info.userName))
            holder.tvName.text = "用户：" + info.userName.trim { it <= ' ' }
        else
            holder.tvName.text = "用户："
        if (Utils.isTextNull(info.phone))
            // Only the value part is coloured; the label keeps the view's own text colour.
            setTextViewColor(holder.tvPhone, "注册手机：", info.phone.trim { it <= ' ' }, R.color.bg_0088ff)
        else
            holder.tvPhone.text = "注册手机："
        if (Utils.isTextNull(info.applyPhone))
            setTextViewColor(holder.tvPhone2, "申请手机：", info.applyPhone.trim { it <= ' ' }, R.color.bg_0088ff)
        else
            holder.tvPhone2.text = "申请手机："
        if (Utils.isTextNull(info.email))
            setTextViewColor(holder.tvEmail, "邮箱：", info.email.trim { it <= ' ' }, R.color.bg_0088ff)
        else
            holder.tvEmail.text = "邮箱："
        holder.tvEmail.visibility = View.GONE
        if (Utils.isTextNull(info.deptName))
            holder.tvOffice.text = "单位：" + info.deptName.trim { it <= ' ' }
        else
            holder.tvOffice.text = "单位："
        if (Utils.isTextNull(info.deptItem))
            holder.tvPart.text = "部门：" + info.deptItem.trim { it <= ' ' }
        else
            holder.tvPart.text = "部门："
        if (Utils.isTextNull(info.positionName))
            holder.tvPosition.text = "职务：" + info.positionName.trim { it <= ' ' }
        else
            holder.tvPosition.text = "职务："
        // 0 is pending and 1 is passed. Any other value is shown as rejected. Both non-pending
        // branches hide the pass and refuse buttons; the pending branch shows them.
        if (info.isPass == 0L) {
            setTextViewColor(holder.tvAudit, "审核：", "待审核".trim(), R.color.bg_ce0000)
            holder.tvPass.visibility = View.VISIBLE
            holder.tvRefuse.visibility = View.VISIBLE
        } else if (info.isPass == 1L) {
            setTextViewColor(holder.tvAudit, "审核：", "通过".trim(), R.color.bg_0088ff)
            holder.tvPass.visibility = View.GONE
            holder.tvRefuse.visibility = View.GONE
        } else {
            setTextViewColor(holder.tvAudit, "审核：", "拒绝".trim(), R.color.bg_ce0000)
            holder.tvPass.visibility = View.GONE
            holder.tvRefuse.visibility = View.GONE
        }
        // The operator name goes in full-width parentheses after the audit state, or the view is
        // cleared when Utils.isTextNull returns false.
        if (Utils.isTextNull(info.operateMan))
            holder.tvAuditSub.text = "（${info.operateMan}）"
        else
            holder.tvAuditSub.text = ""
        // A new formatter is built on each bind; the pattern gives year-month-day then 24-hour
        // time with seconds.
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val date = format.format(info.createDate)
        LogUtils.e("---" + date)
        LogUtils.e("---activationManageInfo.createDate" + info.createDate)

        holder.tvDatetime.text = date
        // Listeners are attached only if lis is set at bind time, so rows bound earlier see a
        // later listener only once they are rebound.
        if (lis != null) {
            // adapterPosition is read when the tap happens, not at bind time, so it follows later
            // inserts and removals; the lambda captures this bind's info.
            holder.tvPass.setOnClickListener { v -> lis!!.passClick(v, info, holder.adapterPosition) }
            holder.tvRefuse.setOnClickListener { v -> lis!!.refuseClick(v, info, holder.adapterPosition) }
        }
    }


    /**
     * The span starts at content1.length and ends at the full length, colouring only content2. For
     * a five-character label and an 11-digit phone, the span covers indices 5 to 16 of the
     * 16-character string.
     */
    private fun setTextViewColor(textView: TextView, content1: String, content2: String, color: Int) {

        val spanText: String = content1 + content2;
        val builder = SpannableStringBuilder(spanText)
        // The colour resource is resolved through the application context; EXCLUSIVE_EXCLUSIVE
        // keeps text inserted at either edge uncoloured.
        builder.setSpan(
                ForegroundColorSpan(BaseApplication.mContext.resources.getColor(color)),
                content1.length,
                spanText.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        textView.text = builder
    }


    /**
     * Both callbacks get the tapped view, the record bound to that row and the adapter position at
     * tap time.
     */
    interface OnClickLis {
        fun passClick(view: View, activationManageInfo: ActivationManageInfo, position: Int)

        fun refuseClick(view: View, activationManageInfo: ActivationManageInfo, position: Int)
    }

    /**
     * Looks up the twelve row views once so binds avoid repeated findViewById; a cast fails if the
     * layout lacks one of these ids.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvName: TextView
        val tvPhone: TextView
        val tvPhone2: TextView
        val tvEmail: TextView
        val tvOffice: TextView
        val tvPart: TextView
        val tvPosition: TextView
        val tvAudit: TextView
        val tvAuditSub: TextView
        val tvDatetime: TextView
        var tvPass: TextView
        var tvRefuse: TextView
        init {
            tvName = itemView.findViewById<View>(R.id.tv_name) as TextView
            tvPhone = itemView.findViewById<View>(R.id.tv_phone) as TextView
            tvPhone2 = itemView.findViewById<View>(R.id.tv_phone2) as TextView
            tvEmail = itemView.findViewById<View>(R.id.tv_email) as TextView
            tvOffice = itemView.findViewById<View>(R.id.tv_office) as TextView
            tvPart = itemView.findViewById<View>(R.id.tv_part) as TextView
            tvPosition = itemView.findViewById<View>(R.id.tv_position) as TextView
            tvAudit = itemView.findViewById<View>(R.id.tv_audit) as TextView
            tvAuditSub = itemView.findViewById<View>(R.id.tv_audit_sub) as TextView
            tvDatetime = itemView.findViewById<View>(R.id.tv_datetime) as TextView
            tvPass = itemView.findViewById<View>(R.id.tv_pass) as TextView
            tvRefuse = itemView.findViewById<View>(R.id.tv_refuse) as TextView
        }
    }
}
