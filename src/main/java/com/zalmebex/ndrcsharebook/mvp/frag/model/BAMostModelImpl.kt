/*
 * Implements BAMostModel with no overrides, keeping BaseModel's default error handler.
 */
package com.zalmebex.ndrcsharebook.mvp.frag.model

class BAMostModelImpl : BAMostModel
