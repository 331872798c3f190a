/*
 * Plays the video at the "videoPath" extra in a normal-size player and starts it at once unless
 * the path is empty.
 */
package com.zalmebex.ndrcsharebook.ui

import android.os.Bundle
import android.widget.TextView
import cn.jzvd.JZVideoPlayer
import cn.jzvd.JZVideoPlayerStandard
import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.app.BaseNoMVPActivity

/**
 * 播放 "videoPath" 指向的视频（本地文件或网址），打开即播放。
 */
class VodActivity : BaseNoMVPActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vod)
        findViewById<TextView>(R.id.view_back)?.setOnClickListener { finish() }
        val path = intent.getStringExtra("videoPath") ?: ""
        val player = findViewById<JZVideoPlayerStandard>(R.id.video_player)
        player.setUp(path, JZVideoPlayer.SCREEN_WINDOW_NORMAL, "")
        if (path.isNotEmpty()) player.startVideo()
    }

    override fun onBackPressed() {
        // When the player handles the back key itself, the activity stays open.
        if (JZVideoPlayer.backPress()) return
        super.onBackPressed()
    }

    override fun onPause() {
        super.onPause()
        // Releasing every player on pause stops playback once the screen leaves the foreground.
        JZVideoPlayer.releaseAllVideos()
    }
}
