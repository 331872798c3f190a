/*
 * Marker type with no members that bounds which views a presenter may attach.
 */
package com.zalmebex.ndrcsharebook.mvp.base

interface BaseView
