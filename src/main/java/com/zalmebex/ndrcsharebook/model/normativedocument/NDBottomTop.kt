/*
 * Holds one title string, which has no default and so must be given at construction.
 */
package com.zalmebex.ndrcsharebook.model.normativedocument

data class NDBottomTop(
    var title: String
) {

}
