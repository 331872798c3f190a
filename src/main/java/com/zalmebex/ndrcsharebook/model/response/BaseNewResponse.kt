/*
 * Holds the status code, message and total that the search response classes inherit, each with a
 * default value.
 */
package com.zalmebex.ndrcsharebook.model.response

open class BaseNewResponse(var status: Int = 0, var msg: String? = "", var total: String? = "1")
