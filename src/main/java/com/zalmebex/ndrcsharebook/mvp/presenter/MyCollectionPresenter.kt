/*
 * Binds a collection view type to a collection model held in a private field; the class declares
 * no request methods of its own.
 */
package com.zalmebex.ndrcsharebook.mvp.presenter

import com.zalmebex.ndrcsharebook.mvp.base.BasePresenter
import com.zalmebex.ndrcsharebook.mvp.model.MyCollectionModel
import com.zalmebex.ndrcsharebook.mvp.model.MyCollectionModelImpl
import com.zalmebex.ndrcsharebook.mvp.view.MyCollectionView

class MyCollectionPresenter<T> : BasePresenter<T>() where T : MyCollectionView {

    private val myCollectionModel: MyCollectionModel = MyCollectionModelImpl()

}
