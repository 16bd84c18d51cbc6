package com.alvotia.app.ui

// A floating number shown over a combatant; crit marks a critical hit.
private class FloatNum(val id: Int, val text: String, val who: String, val crit: Boolean)
