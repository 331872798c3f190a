package com.zalmebex.ndrcsharebook.model.update

import com.zalmebex.ndrcsharebook.model.response.BaseNewResponse

/**
 * 用于接收更新信息的响应类
 */
class UpdateResponse(
    var content: Update?
) : BaseNewResponse()
