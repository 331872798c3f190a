/*
 * Renders an NNMainColumnTwo item as a card with three tabs (file, resource, planning) and six
 * content titles taken from the selected tab's entry. isCheckColumn is a single index held by the
 * binder and shared by every row it binds. A tab click updates that index and asks the adapter to
 * rebind that row, which calls bindColumn again. bindColumn then restyles the tabs, refills the
 * titles and rewires the listeners. The "all content" view passes the selected entry's id, title
 * and type to the OnClickLis.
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
import com.zalmebex.ndrcsharebook.utils.Utils
import me.drakeet.multitype.ItemViewBinder

class NNMainColumnTwoTwoViewBinder : ItemViewBinder<Any,RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder =
            createViewHolder(inflater, parent)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Any) =
            bindColumn(holder as ViewHolder, item as NNMainColumnTwo)

    /**
     * Ranges over 0, 1 and 2, and indexes both the tab styling and NNMainColumnTwos. Because there
     * is only one value per binder, a click rebinds only the clicked row; other rows show the new
     * tab only when they are next bound.
     */
    private var isCheckColumn: Int = 0

    private var lis: OnClickLis? = null

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        val viewFileColumn:View = itemView.findViewById(R.id.view_rl_file_column)
        val imgFileColumn:ImageView = itemView.findViewById(R.id.img_rl_file_column)
        val tvFileColumn:TextView = itemView.findViewById(R.id.tv_rl_file_column)

        val viewResourceColumn:View = itemView.findViewById(R.id.view_rl_resource_column)
        val imgResourceColumn:ImageView = itemView.findViewById(R.id.img_rl_resource_column)
        val tvResourceColumn:TextView = itemView.findViewById(R.id.tv_rl_resource_column)

        val viewPlanningColumn:View = itemView.findViewById(R.id.view_rl_planning_column)
        val imgPlanningColumn:ImageView = itemView.findViewById(R.id.img_rl_planning_column)
        val tvPlanningColumn:TextView = itemView.findViewById(R.id.tv_rl_planning_column)

        val tvOneContent:TextView = itemView.findViewById(R.id.tv_rl_one_content)
        val tvTwoContent:TextView = itemView.findViewById(R.id.tv_rl_two_content)
        val tvThreeContent:TextView = itemView.findViewById(R.id.tv_rl_three_content)
        val tvFourContent:TextView = itemView.findViewById(R.id.tv_rl_four_content)
        val tvFiveContent:TextView = itemView.findViewById(R.id.tv_rl_five_content)
        val tvSixContent:TextView = itemView.findViewById(R.id.tv_rl_six_content)

        val viewAllContent:View = itemView.findViewById(R.id.view_rl_all_content)
    }

    protected fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.recycler_nn_main_column_two_two_adapter, parent, false)
        return ViewHolder(view)
    }

    protected fun bindColumn(holder: ViewHolder, column: NNMainColumnTwo) {

        // The tabs are styled first, and the three fields below are read from the same index, so
        // the highlighted tab always matches the content shown. NNMainColumnTwos needs at least
        // isCheckColumn+1 entries, or the indexing below throws.
        selectColumn(holder)

        // The selected entry's columnId, columnTitle and type must all be non-null; each !! throws
        // otherwise.
        val id=column.NNMainColumnTwos[isCheckColumn].columnId!!.trim()
        val title=column.NNMainColumnTwos[isCheckColumn].columnTitle!!.trim()
        val type=column.NNMainColumnTwos[isCheckColumn].type!!.trim()

        showContents(holder,column.NNMainColumnTwos[isCheckColumn].NNMainColumns)

        // Tab clicks are also wired only inside this check, so without a listener set before
        // binding, the tabs cannot switch.
        if ( lis != null) {

            holder.viewFileColumn.setOnClickListener{ clickFile(holder) }
            holder.viewResourceColumn.setOnClickListener{ clickResource(holder) }
            holder.viewPlanningColumn.setOnClickListener{ clickPlanning(holder) }

            // The all-content view gets a handler only when Utils.isTextNull accepts all three
            // values. Otherwise the handler is cleared, so a recycled holder cannot keep a
            // previous row's click.
            if(Utils.isTextNull(id)&&Utils.isTextNull(title)&&Utils.isTextNull(type)){

                holder.viewAllContent.setOnClickListener {
                    lis!!.toTwoColumnActClick(id,title,holder.adapterPosition,type)
                }

            }else{
                holder.viewAllContent.setOnClickListener(null)
            }

        }

    }

    private fun showContents(holder: NNMainColumnTwoTwoViewBinder.ViewHolder, contents:List<NNMainColumnContent>){

        // Filling is all-or-nothing: with 5 contents all six titles are blanked, and with 8 only
        // the first six are shown. The blanking also overwrites text left on a recycled holder.
        if(contents.size>=6){

            holder.tvOneContent.setText(contents[0].title)
            holder.tvTwoContent.setText(contents[1].title)
            holder.tvThreeContent.setText(contents[2].title)
            holder.tvFourContent.setText(contents[3].title)
            holder.tvFiveContent.setText(contents[4].title)
            holder.tvSixContent.setText(contents[5].title)

        }else{

            holder.tvOneContent.setText("")
            holder.tvTwoContent.setText("")
            holder.tvThreeContent.setText("")
            holder.tvFourContent.setText("")
            holder.tvFiveContent.setText("")
            holder.tvSixContent.setText("")

        }


    }

    /**
     * Only the click handlers set isCheckColumn, always to 0, 1 or 2, so one of the three branches
     * always runs.
     */
    private fun selectColumn(holder: NNMainColumnTwoTwoViewBinder.ViewHolder){
        when(isCheckColumn){
            0->{ checkFile(holder)}
            1->{ checkResource(holder)}
            2->{ checkPlanning(holder)}
        }
    }

    /**
     * Returns early when the tab is already selected, so no rebind happens. Otherwise
     * notifyItemChanged makes the adapter call onBindViewHolder for this position, which redraws
     * the row with the new index.
     */
    private fun clickFile(holder: NNMainColumnTwoTwoViewBinder.ViewHolder){
        if(isCheckColumn==0){
            return
        }

        isCheckColumn=0
        adapter.notifyItemChanged(holder.adapterPosition)
    }

    private fun clickResource(holder: NNMainColumnTwoTwoViewBinder.ViewHolder){
        if(isCheckColumn==1){
            return
        }

        isCheckColumn=1
        adapter.notifyItemChanged(holder.adapterPosition)
    }

    private fun clickPlanning(holder: NNMainColumnTwoTwoViewBinder.ViewHolder){
        if(isCheckColumn==2){
            return
        }

        isCheckColumn=2
        adapter.notifyItemChanged(holder.adapterPosition)
    }


    /**
     * Each check method sets the background, icon and text colour of all three tabs, so no styling
     * from a previous selection survives on a reused holder.
     */
    private fun checkPlanning(holder: NNMainColumnTwoTwoViewBinder.ViewHolder){
        holder.viewFileColumn.setBackgroundResource(R.drawable.nn_file_unselect)
        holder.viewResourceColumn.setBackgroundResource(R.drawable.nn_file_unselect)
        holder.viewPlanningColumn.setBackgroundResource(R.drawable.nn_file_select)

        holder.imgFileColumn.setImageResource(R.drawable.nn_file_uncheck)
        holder.imgResourceColumn.setImageResource(R.drawable.nn_resource_uncheck)
        holder.imgPlanningColumn.setImageResource(R.drawable.nn_planning_check)

        holder.tvFileColumn.setTextColor(ContextCompat.getColor(BaseApplication.mContext,R.color.bg_9b9b9b))
        holder.tvResourceColumn.setTextColor(ContextCompat.getColor(BaseApplication.mContext,R.color.bg_9b9b9b))
        holder.tvPlanningColumn.setTextColor(ContextCompat.getColor(BaseApplication.mContext,R.color.bg_333333))
    }

    private fun checkResource(holder: NNMainColumnTwoTwoViewBinder.ViewHolder){
        holder.viewFileColumn.setBackgroundResource(R.drawable.nn_file_unselect)
        holder.viewResourceColumn.setBackgroundResource(R.drawable.nn_file_select)
        holder.viewPlanningColumn.setBackgroundResource(R.drawable.nn_file_unselect)

        holder.imgFileColumn.setImageResource(R.drawable.nn_file_uncheck)
        holder.imgResourceColumn.setImageResource(R.drawable.nn_resource_check)
        holder.imgPlanningColumn.setImageResource(R.drawable.nn_planning_uncheck)

        holder.tvFileColumn.setTextColor(ContextCompat.getColor(BaseApplication.mContext,R.color.bg_9b9b9b))
        holder.tvResourceColumn.setTextColor(ContextCompat.getColor(BaseApplication.mContext,R.color.bg_333333))
        holder.tvPlanningColumn.setTextColor(ContextCompat.getColor(BaseApplication.mContext,R.color.bg_9b9b9b))
    }


    private fun checkFile(holder: NNMainColumnTwoTwoViewBinder.ViewHolder){
        holder.viewFileColumn.setBackgroundResource(R.drawable.nn_file_select)
        holder.viewResourceColumn.setBackgroundResource(R.drawable.nn_file_unselect)
        holder.viewPlanningColumn.setBackgroundResource(R.drawable.nn_file_unselect)

        holder.imgFileColumn.setImageResource(R.drawable.nn_file_check)
        holder.imgResourceColumn.setImageResource(R.drawable.nn_resource_uncheck)
        holder.imgPlanningColumn.setImageResource(R.drawable.nn_planning_uncheck)

        holder.tvFileColumn.setTextColor(ContextCompat.getColor(BaseApplication.mContext,R.color.bg_333333))
        holder.tvResourceColumn.setTextColor(ContextCompat.getColor(BaseApplication.mContext,R.color.bg_9b9b9b))
        holder.tvPlanningColumn.setTextColor(ContextCompat.getColor(BaseApplication.mContext,R.color.bg_9b9b9b))
    }


    fun setLis(lis: NNMainColumnTwoTwoViewBinder.OnClickLis){
        this.lis=lis
    }

    interface OnClickLis{

        /**
         * position is the holder's adapter position read at click time; id, title and type are the
         * trimmed values of the selected entry.
         */
        fun toTwoColumnActClick(id:String,title:String,position: Int,type:String)

    }

}
