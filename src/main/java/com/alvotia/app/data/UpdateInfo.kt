package com.alvotia.app.data

import kotlinx.serialization.Serializable

// This build's version number; compared with the served versionCode to decide if an update exists.
const val ALVOTIA_VERSION = 142

/** Update info fetched from the server. */
@Serializable
data class UpdateInfo(
    val versionCode: Int = 0,
    val minVersionCode: Int = 0,
    val versionName: String = "",
    val apkUrl: String = "",
    val notes: String = "",
) {
    /** A newer apk is being served */
    val available: Boolean get() = versionCode > ALVOTIA_VERSION && apkUrl.isNotBlank()
    /** Forces the update when this build is below the minimum version */
    val forced: Boolean get() = available && minVersionCode > ALVOTIA_VERSION
}
