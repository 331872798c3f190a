/*
 * Implements ReviewCenterModel with an empty body and adds no behavior.
 */
package com.zalmebex.ndrcsharebook.mvp.model

class ReviewCenterModelImpl : ReviewCenterModel{
}
