/*
 * Holds a channel's name and type. The body fields id and itemSum are left out of data-class
 * equality, hashing and copy.
 */
package com.zalmebex.ndrcsharebook.model.main

data class MainChannel(

    var name: String = "",

    var type: String = ""

) {

    var id = ""

    var itemSum = 0

    override fun toString(): String {
        return "MainChannel(name=$name, type=$type)"
    }

}
