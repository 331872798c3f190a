/*
 * Wraps a nullable EBookInfo payload within the BaseNewResponse shape.
 */
package com.zalmebex.ndrcsharebook.model.ebook

import com.zalmebex.ndrcsharebook.model.response.BaseNewResponse

/**
 * content is nullable and mutable, so callers must null-check it.
 */
class EBookInfoResponse
    (var content:EBookInfo?):
    BaseNewResponse() {
}
