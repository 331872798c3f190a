/*
 * Mutable channel entry whose defaults allow a no-argument constructor, with type 0 and isClick
 * false.
 */
package com.zalmebex.ndrcsharebook.model.main

data class VideoChannel(var id: String = "",
                        var label: String = "",
                        var value: String = "",
                        var type: Int = 0,
                        var isClick: Boolean = false)
