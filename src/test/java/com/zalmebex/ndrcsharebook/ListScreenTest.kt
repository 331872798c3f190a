package com.zalmebex.ndrcsharebook

import android.app.Dialog
import android.support.v7.widget.RecyclerView
import android.view.View
import com.google.gson.JsonObject
import com.zalmebex.ndrcsharebook.ui.MainActivity

/** Steps for screens built of lists and dialogs, and for what the backend holds (comments, messages, push). */
abstract class ListScreenTest : AppTest() {

    protected fun rows(table: String) = server.table(table).map { it.asJsonObject }

    protected fun str(row: JsonObject, key: String) = row.get(key)?.asString ?: ""

    /** Adds a row to the backend, as another user would have made it. */
    protected fun addRow(table: String, vararg kv: String) =
        server.table(table).add(JsonObject().apply { for (i in kv.indices step 2) addProperty(kv[i], kv[i + 1]) })

    /** The adapter position of the list row that shows [text] (scrolling it into view), or -1. */
    protected fun rowAt(list: RecyclerView, text: String): Int {
        for (i in 0 until (list.adapter?.itemCount ?: 0)) {
            list.scrollToPosition(i)
            list.measure(View.MeasureSpec.makeMeasureSpec(list.width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.height, View.MeasureSpec.EXACTLY))
            list.layout(list.left, list.top, list.right, list.bottom)
            val v = list.findViewHolderForAdapterPosition(i)?.itemView ?: continue
            if (visibleTexts(v).any { it.contains(text) }) return i
        }
        return -1
    }

    protected fun row(list: RecyclerView, text: String): View {
        idleUntil("a row showing $text") { rowAt(list, text) >= 0 }
        return list.findViewHolderForAdapterPosition(rowAt(list, text))!!.itemView
    }

    protected fun shownDialog(text: String): Dialog {
        var found: Dialog? = null
        idleUntil("a dialog showing $text") {
            found = dialogsShowing(text).lastOrNull()
            found != null
        }
        return found!!
    }

    /** The My page's list item that shows [text]. */
    protected fun myPageRow(main: MainActivity, text: String): View {
        main.findViewById<View>(R.id.tab_my).performClick()
        idleUntil("the my page") { main.supportFragmentManager.findFragmentByTag("tab4")?.view != null }
        return row(main.supportFragmentManager.findFragmentByTag("tab4")!!.view!!.findViewById(R.id.recycler_view), text).findViewById(R.id.item_view)
    }
}
