/*
 * Checks under Robolectric how BaseModel.netOnErrorInfo reports to its callback: an exception with
 * message "Canceled" yields no result, any other exception passes its message, and null passes an
 * empty string, each with an empty msg and NET_ERROR status.
 */
package com.zalmebex.ndrcsharebook.mvp.base

import com.zalmebex.ndrcsharebook.utils.NetInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BaseModelTest {
    private val results = mutableListOf<Triple<Any, String, Int>>()
    /**
     * No overrides, so the interface's own netOnErrorInfo body runs.
     */
    private val model = object : BaseModel {}
    private val callback = object : BaseModel.Callback {
        override fun onResult(any: Any, msg: String, status: Int) {
            results.add(Triple(any, msg, status))
        }
    }

    @Test
    fun netOnErrorInfo_dropsCanceledAndPassesOtherErrorsWithStatusMinus111() {
        model.netOnErrorInfo("login", Exception("Canceled"), callback)
        assertEquals(0, results.size)

        model.netOnErrorInfo("login", Exception("timeout"), callback)
        model.netOnErrorInfo("login", null, callback)
        assertEquals(listOf(Triple<Any, String, Int>("timeout", "", NetInfo.NET_ERROR), Triple<Any, String, Int>("", "", NetInfo.NET_ERROR)), results)
    }
}
