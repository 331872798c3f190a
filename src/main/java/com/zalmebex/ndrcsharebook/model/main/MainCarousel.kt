/*
 * Wraps carousel items in a mutable list that starts empty by default.
 */
package com.zalmebex.ndrcsharebook.model.main

data class MainCarousel(
    var items:MutableList<MainCarouselItem> = mutableListOf(),
)
