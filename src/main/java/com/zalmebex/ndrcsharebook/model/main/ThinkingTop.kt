/*
 * Holds four mutable strings; all default to empty except dtype, which defaults to "0".
 */
package com.zalmebex.ndrcsharebook.model.main

data class ThinkingTop(var title: String = "",
                       var expert: String = "",
                       var date: String = "",
                       var dtype: String = "0")
