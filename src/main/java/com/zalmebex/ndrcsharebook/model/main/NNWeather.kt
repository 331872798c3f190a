/*
 * Holds one weather entry's fields as plain strings, all defaulting to empty.
 */
package com.zalmebex.ndrcsharebook.model.main

data class NNWeather constructor(
    var id: String = "",
    var week: String = "",
    var img: String = "",
    var weather: String = "",
    var pm: String = ""
)
