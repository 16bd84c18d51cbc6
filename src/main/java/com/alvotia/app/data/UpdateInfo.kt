package com.alvotia.app.data

import kotlinx.serialization.Serializable

// このビルドの版数。配信中の versionCode と比べて更新の有無を判定する。
const val ALVOTIA_VERSION = 142

/** サーバから取得する更新情報。 */
@Serializable
data class UpdateInfo(
    val versionCode: Int = 0,
    val minVersionCode: Int = 0,
    val versionName: String = "",
    val apkUrl: String = "",
    val notes: String = "",
) {
    /** 新版 apk が配信されている */
    val available: Boolean get() = versionCode > ALVOTIA_VERSION && apkUrl.isNotBlank()
    /** 更新を強制する条件: このビルドが最低版数に届いていない */
    val forced: Boolean get() = available && minVersionCode > ALVOTIA_VERSION
}
