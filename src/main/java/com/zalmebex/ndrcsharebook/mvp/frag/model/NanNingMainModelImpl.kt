/*
 * Empty NanNingMainModel implementation that relies wholly on the interface's inherited members.
 */
package com.zalmebex.ndrcsharebook.mvp.frag.model

class NanNingMainModelImpl : NanNingMainModel {
}
