/*
 * Response model adding a nullable list of ServiceClassification entries to BaseNewResponse.
 */
package com.zalmebex.ndrcsharebook.model.main

import com.zalmebex.ndrcsharebook.model.response.BaseNewResponse

class ServiceClassificationResponse(var content:List<ServiceClassification>?):BaseNewResponse() {
}
