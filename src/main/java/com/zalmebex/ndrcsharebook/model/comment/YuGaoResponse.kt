package com.zalmebex.ndrcsharebook.model.comment

import com.zalmebex.ndrcsharebook.model.response.BaseNewResponse

//评论
class YuGaoResponse(var content: YuGaoDetailVo?): BaseNewResponse() {

}
