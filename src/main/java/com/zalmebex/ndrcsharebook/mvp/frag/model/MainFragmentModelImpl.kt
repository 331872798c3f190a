/*
 * Empty implementation of MainFragmentModel that adds no members of its own.
 */
package com.zalmebex.ndrcsharebook.mvp.frag.model

class MainFragmentModelImpl : MainFragmentModel {
}
