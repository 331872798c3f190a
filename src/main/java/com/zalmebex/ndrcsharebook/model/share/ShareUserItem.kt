/*
 * Groups two share-user lists, recent and office, each possibly null.
 */
package com.zalmebex.ndrcsharebook.model.share

data class ShareUserItem(
    var latelyUsers:List<ShareUser>?,
    var officeUsers:List<ShareUser>?
)
