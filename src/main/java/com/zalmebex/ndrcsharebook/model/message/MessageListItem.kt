/*
 * Pairs an overall allReadCount total with a nullable list of Message records.
 */
package com.zalmebex.ndrcsharebook.model.message

data class MessageListItem(var allReadCount : Int = 0, var list: List<Message>?)
