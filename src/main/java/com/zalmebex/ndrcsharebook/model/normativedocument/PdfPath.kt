/*
 * Holds one string field, dzsfile, empty by default so construction needs no arguments.
 */
package com.zalmebex.ndrcsharebook.model.normativedocument

data class PdfPath(var dzsfile: String = "") {

}
