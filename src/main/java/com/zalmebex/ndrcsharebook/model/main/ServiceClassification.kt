/*
 * Data holder for a service classification's nullable id and name.
 */
package com.zalmebex.ndrcsharebook.model.main

data class ServiceClassification(var id:String?,
                                 var name:String?
) {
}
