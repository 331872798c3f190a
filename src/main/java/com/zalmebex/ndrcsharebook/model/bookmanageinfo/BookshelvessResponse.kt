/*
 * Adds a nullable Bookshelves list to BaseNewResponse's inherited fields.
 */
package com.zalmebex.ndrcsharebook.model.bookmanageinfo

import com.zalmebex.ndrcsharebook.model.response.BaseNewResponse

class BookshelvessResponse(var content: ArrayList<Bookshelves>?) : BaseNewResponse()
