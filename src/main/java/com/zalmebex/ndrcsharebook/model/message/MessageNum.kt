/*
 * Holds a single integer len, which is zero unless set.
 */
package com.zalmebex.ndrcsharebook.model.message

data class MessageNum(var len : Int = 0)
