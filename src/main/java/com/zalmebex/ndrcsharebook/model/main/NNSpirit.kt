/*
 * Wraps a mutable list of strings that starts empty, ready for appending.
 */
package com.zalmebex.ndrcsharebook.model.main

data class NNSpirit(
    var contents: MutableList<String> = mutableListOf()
)
