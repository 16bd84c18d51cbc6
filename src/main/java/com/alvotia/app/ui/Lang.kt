/*
 * Interface languages, where each code is the string saved and matched at startup.
 */
package com.alvotia.app.ui

/** Arayüz dili. */
enum class Lang(val code: String, val label: String) {
    TR("tr", "Türkçe"),
    EN("en", "English"),;

}
