/*
 * Implements BorrowSuccessModel with no members of its own.
 */
package com.zalmebex.ndrcsharebook.mvp.model

class BorrowSuccessModelImpl : BorrowSuccessModel {
}
