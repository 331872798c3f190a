/*
 * Adds a nullable list of NDBottom entries as content to BaseNewResponse, where null and an empty
 * list are distinct states.
 */
package com.zalmebex.ndrcsharebook.model.normativedocument

import com.zalmebex.ndrcsharebook.model.response.BaseNewResponse

class NDBottomsInfoResponse(var content: List<NDBottom>?) : BaseNewResponse() {

}
