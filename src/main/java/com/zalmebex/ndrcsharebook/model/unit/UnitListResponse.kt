package com.zalmebex.ndrcsharebook.model.unit

import com.zalmebex.ndrcsharebook.model.response.BaseNewResponse

/**
 * 单位列表响应模型类
 */
class UnitListResponse(
    var content: List<Unit>?
): BaseNewResponse()
