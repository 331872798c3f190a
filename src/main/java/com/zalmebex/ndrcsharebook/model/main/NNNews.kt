/*
 * Holds up to three news items, each an id, title and URL, under one message type that defaults to
 * "1".
 */
package com.zalmebex.ndrcsharebook.model.main

data class NNNews(
    var fgId: String = "",
    //消息类型
    var type: String = "1",
    var oneId: String = "",
    var oneTitle: String = "",
    var oneUrl: String = "",
    var twoId: String = "",
    var twoTitle: String = "",
    var twoUrl: String = "",
    var threeId: String = "",
    var threeTitle: String = "",
    var threeUrl: String = "",
)
