/*
 * Implements the service classification binder's click callback, which is handed the tapped view,
 * its ServiceClassification item and that item's position.
 */
package com.zalmebex.ndrcsharebook.ui

import android.view.View
import com.zalmebex.ndrcsharebook.binder.main.serviceclassification.ServiceClassificationViewBinder
import com.zalmebex.ndrcsharebook.model.main.ServiceClassification

class ServiceClassificationClickListener:ServiceClassificationViewBinder.OnClickLis {
    override fun click(view: View, classification: ServiceClassification, position: Int) {
    }
}
