/*
 * Implements `SearchNewsModel` but adds no members of its own.
 */
package com.zalmebex.ndrcsharebook.mvp.frag.model

class SearchNewsModelImpl : SearchNewsModel {

}
