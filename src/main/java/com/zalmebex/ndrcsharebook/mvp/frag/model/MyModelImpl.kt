/*
 * Empty MyModel implementation that inherits the forwarding netOnErrorInfo from its interface.
 */
package com.zalmebex.ndrcsharebook.mvp.frag.model

class MyModelImpl : MyModel {


}
