package com.zalmebex.ndrcsharebook.model.share

import com.zalmebex.ndrcsharebook.model.response.BaseNewResponse

/**
 * 共享协作-单位用户列表接口返回
 */
class ShareUnitUsersResponse(var content: List<ShareUser>?) : BaseNewResponse()
