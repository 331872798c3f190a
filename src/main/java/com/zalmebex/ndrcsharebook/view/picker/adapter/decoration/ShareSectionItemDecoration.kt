package com.zalmebex.ndrcsharebook.view.picker.adapter.decoration

import android.content.Context
import com.zalmebex.ndrcsharebook.model.share.ShareUser

/**
 * A–Z headers over the share-target user rows, from ShareUser.getSection().
 */
class ShareSectionItemDecoration(context: Context, datas: List<ShareUser>) :
    SectionItemDecoration(context, { datas.size }, { datas[it].getSection() })
