package com.zalmebex.ndrcsharebook.model.borrow

import com.zalmebex.ndrcsharebook.model.response.BaseNewResponse

/**
 * 催还成功
 */
class BorrowSuccessResponse(var content: BorrowSuccess?) : BaseNewResponse()
