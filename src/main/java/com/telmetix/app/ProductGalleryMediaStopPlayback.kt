package com.telmetix.app

import android.widget.VideoView

// Stops playback when the video view is released.
private val stopVideoPlayback: (VideoView) -> Unit = { video ->
    video.stopPlayback()
}
