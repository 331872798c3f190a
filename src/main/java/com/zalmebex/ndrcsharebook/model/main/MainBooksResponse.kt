/*
 * Pairs the base response with a nullable, mutable list of parsed book entries.
 */
package com.zalmebex.ndrcsharebook.model.main

import com.zalmebex.ndrcsharebook.model.response.BaseNewResponse

class MainBooksResponse(
    var content: MutableList<MainBook>?,
):BaseNewResponse()
