/*
 * BaseNewResponse subtype whose nullable content carries a list of MainChannel.
 */
package com.zalmebex.ndrcsharebook.model.main

import com.zalmebex.ndrcsharebook.model.response.BaseNewResponse

class ChannelsResponse(
    var content: List<MainChannel>?
) : BaseNewResponse()
