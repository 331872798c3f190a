package com.zalmebex.ndrcsharebook.model.comment

import com.zalmebex.ndrcsharebook.model.response.BaseNewResponse

//培训 视频 评论
class SubVideoResponse(var content: SubVideoDetailVo?): BaseNewResponse(){

}
