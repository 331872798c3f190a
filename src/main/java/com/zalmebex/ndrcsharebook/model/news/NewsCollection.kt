/*
 * Holds one collection-state string, empty by default so the class can be built without arguments.
 */
package com.zalmebex.ndrcsharebook.model.news

data class NewsCollection(var isCollection: String = "") {

}
