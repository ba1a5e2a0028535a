package com.meltarel.checkprice.update

/**
 * A release offered by the update manifest (`update/update.json` on the data server).
 * [url] is the package's path relative to the server; [sha256] is its hex digest.
 */
data class UpdateInfo(
    val versionName: String,
    val versionCode: Long,
    val notes: String,
    val sha256: String,
    val url: String,
)
