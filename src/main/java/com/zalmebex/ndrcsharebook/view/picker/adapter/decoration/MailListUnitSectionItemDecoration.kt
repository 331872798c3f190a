package com.zalmebex.ndrcsharebook.view.picker.adapter.decoration

import android.content.Context
import com.zalmebex.ndrcsharebook.model.maillist.MailListUnit

/**
 * A–Z headers over the mail-list unit rows, from MailListUnit.section.
 */
class MailListUnitSectionItemDecoration(context: Context, datas: List<MailListUnit>) :
    SectionItemDecoration(context, { datas.size }, { datas[it].section })
