/*
 * Binds one RecyclerView row showing four column tabs and up to seven content lines for the
 * selected tab, using the multitype ItemViewBinder. A single selection index, held on the binder,
 * picks which entry of the item's NNMainColumnTwos list feeds each draw. selectColumn styles the
 * tabs, showContents fills the lines, and then click wiring runs, but only once a listener has
 * been set. Tapping an unselected tab stores the new index and asks the adapter to redraw, so the
 * next bind reads the new entry. Tapping the already selected tab reports it to the listener, and
 * content-line taps report the tapped content with the row position.
 */
package com.zalmebex.ndrcsharebook.binder.main.nn

import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.app.BaseApplication
import com.zalmebex.ndrcsharebook.model.main.NNMainColumnContent
import com.zalmebex.ndrcsharebook.model.main.NNMainColumnTwo
import com.zalmebex.ndrcsharebook.utils.LogUtils

import me.drakeet.multitype.ItemViewBinder

class NNMainColumnTwoViewBinder: ItemViewBinder<NNMainColumnTwo,RecyclerView.ViewHolder>(){

    /**
     * Index of the selected tab: 0 to 3, matching news, file, resource and planning in
     * selectColumn. It lives on the binder, not the holder, so every row this binder draws reads
     * the same value, and it starts at 0.
     */
    private var isCheckColumn = 0

    /**
     * Delegates to createHolder; the declared return type is the base holder, so onBindViewHolder
     * casts it back.
     */
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
        return createHolder(inflater,parent)
    }

    /**
     * Receives tab and content taps; while null, bindHolder wires no click listeners and leaves
     * line visibility as it was.
     */
    private var lis : OnClickLis? = null
    fun setLis(lis: OnClickLis) {
        this.lis = lis
    }

    protected fun createHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself.
        val view = inflater.inflate(R.layout.recycler_nn_main_column_two_adapter, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: NNMainColumnTwo) {
        // The cast holds because createHolder is the only place holders for this binder are made.
        bindHolder(holder as ViewHolder,item)
    }

    protected fun bindHolder(holder: ViewHolder, column: NNMainColumnTwo) {

        // Tab styling comes first and depends only on the index, so it is drawn even when no
        // listener is set.
        selectColumn(holder)

        // The item's list must hold at least isCheckColumn + 1 entries, or get throws; with index
        // 2 and a two-entry list the bind fails. Trimming turns " 12 " into "12" before the value
        // reaches the listener.
        val id = column.NNMainColumnTwos.get(isCheckColumn).columnId.trim()
        val title = column.NNMainColumnTwos.get(isCheckColumn).columnTitle.trim()
        val type = column.NNMainColumnTwos.get(isCheckColumn).type.trim()
        // These contents, not the whole item, drive both the line texts and the click targets
        // below.
        val contents = column.NNMainColumnTwos.get(isCheckColumn).NNMainColumns

        // Logs the selected contents at error level on every bind.
        LogUtils.e("----contents---->>" + contents)
        showContents(holder,contents)

        if (lis != null) {
            //点击已选中的栏目时回调，否则切换栏目
            holder.viewNewsColumn.setOnClickListener {
                // If news is already selected and has content, the tap reports it with the first
                // content's channel_type_id. clickNNNews then returns early, so a tap either
                // reports or switches, never both. The id, title, type and contents used here were
                // captured when this row was bound.
                if(isCheckColumn == 0 && contents.size > 0) {
                    lis!!.mainColumnActClick(id, title,  contents[0].channel_type_id, holder.adapterPosition, type)
                }
                clickNNNews(holder)
            }
            holder.viewFileColumn.setOnClickListener {
                // Same rule for the file tab: report when already selected with content, otherwise
                // switch through clickFile.
                if(isCheckColumn == 1 && contents.size > 0) {
                    lis!!.mainColumnActClick( id, title,  contents[0].channel_type_id , holder.adapterPosition,type)
                }
                clickFile(holder)
            }
            holder.viewResourceColumn.setOnClickListener {
                // Same rule for the resource tab, with index 2.
                if(isCheckColumn == 2 && contents.size > 0) {
                    lis!!.mainColumnActClick( id, title,  contents[0].channel_type_id, holder.adapterPosition, type)
                }
                clickResource(holder)
            }
            holder.viewPlanningColumn.setOnClickListener {
                // Same rule for the planning tab, with index 3.
                if(isCheckColumn == 3 && contents.size > 0) {
                    lis!!.mainColumnActClick( id, title,  contents[0].channel_type_id, holder.adapterPosition, type)
                }
                clickPlanning(holder)
            }

            // Lines beyond the content count are hidden: with three contents, lines one to three
            // show and four to seven are GONE.
            holder.tvOneContent.visibility = if(contents.size > 0) View.VISIBLE else View.GONE
            holder.tvTwoContent.visibility = if(contents.size > 1) View.VISIBLE else View.GONE
            holder.tvThreeContent.visibility = if(contents.size > 2) View.VISIBLE else View.GONE
            holder.tvFourContent.visibility = if(contents.size > 3) View.VISIBLE else View.GONE
            holder.tvFiveContent.visibility = if(contents.size > 4) View.VISIBLE else View.GONE
            holder.tvSixContent.visibility = if(contents.size > 5) View.VISIBLE else View.GONE
            holder.tvSevenContent.visibility = if(contents.size > 6) View.VISIBLE else View.GONE

            // Each line below the count opens its own content; the rest lose what an earlier draw wired.
            holder.contentLines.forEachIndexed { i, line ->
                line.setOnClickListener(if (i < contents.size) View.OnClickListener { lis!!.toContentClick(contents[i], holder.adapterPosition) } else null)
            }
        }
    }

    /**
     * Each line below the count shows its content's title, and the rest are cleared, so a reused row shows no
     * earlier titles.
     */
    private fun showContents(holder: ViewHolder, contents: List<NNMainColumnContent>) {
        // Only seven lines exist, so an eighth content and any after it are never shown.
        holder.contentLines.forEachIndexed { i, line -> line.text = if (i < contents.size) contents[i].title else "" }
    }

    /**
     * A value outside 0..3 matches no branch and leaves the tab styling from the previous draw in
     * place.
     */
    private fun selectColumn(holder: ViewHolder){

        when(isCheckColumn){
            0 -> checkNNNews(holder)
            1 -> checkFile(holder)
            2 -> checkResource(holder)
            3 -> checkPlanning(holder)
        }
    }

    /**
     * Returns early when news is already selected, so a repeat tap causes no redraw. Otherwise it
     * stores index 0 and rebinds only this row, using its adapter position.
     */
    private fun clickNNNews(holder: ViewHolder) {
        if(isCheckColumn == 0)
            return
        isCheckColumn = 0
        adapter.notifyItemChanged(holder.adapterPosition)
    }

    /**
     * Follows the same rule as the other click handlers, but asks the adapter to redraw every row
     * rather than just this one.
     */
    private fun clickFile(holder: ViewHolder) {
        if(isCheckColumn == 1)
            return
        isCheckColumn = 1
        adapter.notifyDataSetChanged()
    }

    /**
     * Selects index 2 and rebinds only this row; it does nothing when resource is already
     * selected.
     */
    private fun clickResource(holder: ViewHolder) {
        if(isCheckColumn == 2)
            return
        isCheckColumn = 2
        adapter.notifyItemChanged(holder.adapterPosition)
    }

    /**
     * Selects index 3 and rebinds only this row; it does nothing when planning is already
     * selected.
     */
    private fun clickPlanning(holder: ViewHolder) {
        if(isCheckColumn == 3)
            return
        isCheckColumn = 3
        adapter.notifyItemChanged(holder.adapterPosition)

    }

    /**
     * The selected tab gets the select background, the check icon and colour bg_2f5797; the other
     * three get unselect, uncheck and bg_9b9b9b. Each check method sets all twelve tab views, so a
     * reused row keeps nothing from an earlier style.
     */
    private fun checkNNNews(holder: ViewHolder) {
        holder.viewNewsColumn.setBackgroundResource(R.drawable.nn_file_select)
        holder.viewFileColumn.setBackgroundResource(R.drawable.nn_file_unselect)
        holder.viewResourceColumn.setBackgroundResource(R.drawable.nn_file_unselect)
        holder.viewPlanningColumn.setBackgroundResource(R.drawable.nn_file_unselect)


        holder.imgNewsColumn.setImageResource(R.drawable.nn_news_check)
        holder.imgFileColumn.setImageResource(R.drawable.nn_file_uncheck)
        holder.imgResourceColumn.setImageResource(R.drawable.nn_resource_uncheck)
        holder.imgPlanningColumn.setImageResource(R.drawable.nn_planning_uncheck)

        // Colours are resolved through the application context held in BaseApplication.mContext,
        // not the row's own context.
        holder.tvNewsColumn.setTextColor(ContextCompat.getColor(BaseApplication.mContext,R.color.bg_2f5797))
        holder.tvFileColumn.setTextColor(ContextCompat.getColor(BaseApplication.mContext,R.color.bg_9b9b9b))
        holder.tvResourceColumn.setTextColor(ContextCompat.getColor(BaseApplication.mContext,R.color.bg_9b9b9b))
        holder.tvPlanningColumn.setTextColor(ContextCompat.getColor(BaseApplication.mContext,R.color.bg_9b9b9b))
    }
    /**
     * Planning variant: only the fourth tab gets the selected background, icon and colour.
     */
    private fun checkPlanning(holder: ViewHolder) {
        holder.viewNewsColumn.setBackgroundResource(R.drawable.nn_file_unselect)
        holder.viewFileColumn.setBackgroundResource(R.drawable.nn_file_unselect)
        holder.viewResourceColumn.setBackgroundResource(R.drawable.nn_file_unselect)
        holder.viewPlanningColumn.setBackgroundResource(R.drawable.nn_file_select)


        holder.imgNewsColumn.setImageResource(R.drawable.nn_news_uncheck)
        holder.imgFileColumn.setImageResource(R.drawable.nn_file_uncheck)
        holder.imgResourceColumn.setImageResource(R.drawable.nn_resource_uncheck)
        holder.imgPlanningColumn.setImageResource(R.drawable.nn_planning_check)

        holder.tvNewsColumn.setTextColor(ContextCompat.getColor(BaseApplication.mContext,R.color.bg_9b9b9b))
        holder.tvFileColumn.setTextColor(ContextCompat.getColor(BaseApplication.mContext,R.color.bg_9b9b9b))
        holder.tvResourceColumn.setTextColor(ContextCompat.getColor(BaseApplication.mContext,R.color.bg_9b9b9b))
        holder.tvPlanningColumn.setTextColor(ContextCompat.getColor(BaseApplication.mContext,R.color.bg_2f5797))
    }
    /**
     * Resource variant: only the third tab gets the selected background, icon and colour.
     */
    private fun checkResource(holder: ViewHolder) {
        holder.viewNewsColumn.setBackgroundResource(R.drawable.nn_file_unselect)
        holder.viewFileColumn.setBackgroundResource(R.drawable.nn_file_unselect)
        holder.viewResourceColumn.setBackgroundResource(R.drawable.nn_file_select)
        holder.viewPlanningColumn.setBackgroundResource(R.drawable.nn_file_unselect)


        holder.imgNewsColumn.setImageResource(R.drawable.nn_news_uncheck)
        holder.imgFileColumn.setImageResource(R.drawable.nn_file_uncheck)
        holder.imgResourceColumn.setImageResource(R.drawable.nn_resource_check)
        holder.imgPlanningColumn.setImageResource(R.drawable.nn_planning_uncheck)

        holder.tvNewsColumn.setTextColor(ContextCompat.getColor(BaseApplication.mContext,R.color.bg_9b9b9b))
        holder.tvFileColumn.setTextColor(ContextCompat.getColor(BaseApplication.mContext,R.color.bg_9b9b9b))
        holder.tvResourceColumn.setTextColor(ContextCompat.getColor(BaseApplication.mContext,R.color.bg_2f5797))
        holder.tvPlanningColumn.setTextColor(ContextCompat.getColor(BaseApplication.mContext,R.color.bg_9b9b9b))
    }

    /**
     * File variant: only the second tab is marked selected. Its text colour is set before the
     * others, which makes no difference because each view gets exactly one colour.
     */
    private fun checkFile(holder: ViewHolder) {

        holder.viewNewsColumn.setBackgroundResource(R.drawable.nn_file_unselect)
        holder.viewFileColumn.setBackgroundResource(R.drawable.nn_file_select)
        holder.viewResourceColumn.setBackgroundResource(R.drawable.nn_file_unselect)
        holder.viewPlanningColumn.setBackgroundResource(R.drawable.nn_file_unselect)


        holder.imgNewsColumn.setImageResource(R.drawable.nn_news_uncheck)
        holder.imgFileColumn.setImageResource(R.drawable.nn_file_check)
        holder.imgResourceColumn.setImageResource(R.drawable.nn_resource_uncheck)
        holder.imgPlanningColumn.setImageResource(R.drawable.nn_planning_uncheck)

        holder.tvFileColumn.setTextColor(ContextCompat.getColor(BaseApplication.mContext,R.color.bg_2f5797))
        holder.tvNewsColumn.setTextColor(ContextCompat.getColor(BaseApplication.mContext,R.color.bg_9b9b9b))
        holder.tvResourceColumn.setTextColor(ContextCompat.getColor(BaseApplication.mContext,R.color.bg_9b9b9b))
        holder.tvPlanningColumn.setTextColor(ContextCompat.getColor(BaseApplication.mContext,R.color.bg_9b9b9b))
    }

    /**
     * Looks up every view once when the holder is created, so binds never repeat findViewById.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        /**
         * The three views for each tab are grouped: a clickable container, an icon and a label;
         * click listeners go on the container.
         */
        val viewNewsColumn: View = itemView.findViewById<View>(R.id.view_rl_news)
        val imgNewsColumn: ImageView = itemView.findViewById<ImageView>(R.id.img_rl_news)
        val tvNewsColumn: TextView = itemView.findViewById<TextView>(R.id.tv_rl_news)

        val viewFileColumn: View = itemView.findViewById<View>(R.id.view_rl_file_column)
        val imgFileColumn: ImageView = itemView.findViewById<ImageView>(R.id.img_rl_file_column)
        val tvFileColumn: TextView = itemView.findViewById<TextView>(R.id.tv_rl_file_column)

        val viewResourceColumn: View = itemView.findViewById<View>(R.id.view_rl_resource_column)
        val imgResourceColumn: ImageView = itemView.findViewById<ImageView>(R.id.img_rl_resource_column)
        val tvResourceColumn: TextView = itemView.findViewById<TextView>(R.id.tv_rl_resource_column)

        val viewPlanningColumn: View = itemView.findViewById<View>(R.id.view_rl_planning_column)
        val imgPlanningColumn: ImageView = itemView.findViewById<ImageView>(R.id.img_rl_planning_column)
        val tvPlanningColumn: TextView = itemView.findViewById<TextView>(R.id.tv_rl_planning_column)

        //内容
        val tvOneContent: TextView = itemView.findViewById<TextView>(R.id.tv_rl_one_content)//内容第一行
        val tvTwoContent: TextView = itemView.findViewById<TextView>(R.id.tv_rl_two_content)//内容第二行
        val tvThreeContent: TextView = itemView.findViewById<TextView>(R.id.tv_rl_three_content)//内容第三行
        val tvFourContent: TextView = itemView.findViewById<TextView>(R.id.tv_rl_four_content)//内容第四行
        val tvFiveContent: TextView = itemView.findViewById<TextView>(R.id.tv_rl_five_content)//内容第五行
        val tvSixContent: TextView = itemView.findViewById<TextView>(R.id.tv_rl_six_content)//内容第六行
        val tvSevenContent: TextView = itemView.findViewById<TextView>(R.id.tv_rl_seven_content)//内容第七行
        /**
         * Order matters: position i in this list shows contents[i], both in showContents and in
         * the click wiring.
         */
        val contentLines = listOf(tvOneContent, tvTwoContent, tvThreeContent, tvFourContent, tvFiveContent, tvSixContent, tvSevenContent)
    }

    /**
     * Callbacks for the two kinds of tap. The position passed is holder.adapterPosition read at
     * tap time, which RecyclerView reports as NO_POSITION (-1) for a row being removed.
     */
    interface OnClickLis {
        //点击列表栏目
        fun mainColumnActClick(id: String, title: String,typeId:String, position: Int, type: String)

        //点击列表栏目下面的条目内容
        fun toContentClick(column: NNMainColumnContent, position: Int)
    }
}
