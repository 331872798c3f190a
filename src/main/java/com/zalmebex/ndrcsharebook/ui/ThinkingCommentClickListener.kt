/*
 * Implements every click callback of ThinkingCommentContentViewBinder.OnClickLis with an empty
 * body, so a binder given this listener does nothing when its items are tapped or long-pressed.
 */
package com.zalmebex.ndrcsharebook.ui

import android.view.View

import com.zalmebex.ndrcsharebook.binder.thinking.ThinkingCommentContentViewBinder
import com.zalmebex.ndrcsharebook.model.comment.YuGaoCommentVo

class ThinkingCommentClickListener: ThinkingCommentContentViewBinder.OnClickLis {
    override fun bookClick(view: View, circleItem: YuGaoCommentVo, position: Int) {

    }

    override fun commentClick(view: View, circleItem: YuGaoCommentVo, position: Int) {

    }

    override fun delClick(view: View, circleItem: YuGaoCommentVo, position: Int) {

    }

    override fun goodClick(view: View, circleItem: YuGaoCommentVo, position: Int) {

    }

    override fun longClickListener(view: View, circleItem: YuGaoCommentVo, position: Int) {

    }
}
