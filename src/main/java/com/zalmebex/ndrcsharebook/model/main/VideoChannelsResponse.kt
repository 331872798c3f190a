/*
 * Extends BaseNewResponse with a nullable list of VideoChannel items held in content.
 */
package com.zalmebex.ndrcsharebook.model.main

import com.zalmebex.ndrcsharebook.model.response.BaseNewResponse

class VideoChannelsResponse(var content: List<VideoChannel>?):BaseNewResponse()
