/*
 * Plain message record whose string fields default to empty and readCount to zero.
 */
package com.zalmebex.ndrcsharebook.model.message

data class Message(var id: String = "",var createDate : String = "",var content : String = "",
                   var readCount : Int = 0,var name : String = "",var img : String = "",
                   var url : String = "",var type : String = "")
