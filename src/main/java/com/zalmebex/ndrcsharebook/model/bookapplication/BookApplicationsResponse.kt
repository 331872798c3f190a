/*
 * Adds a nullable list of BookApplication records to the inherited BaseNewResponse fields.
 */
package com.zalmebex.ndrcsharebook.model.bookapplication

import com.zalmebex.ndrcsharebook.model.response.BaseNewResponse

class BookApplicationsResponse (
    var content: List<BookApplication>?
) : BaseNewResponse()
