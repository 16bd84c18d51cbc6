package com.alvotia.shared

/** Receives hero state updates. */
fun interface HeroListener {
    /**
     * Single abstract method, so callers can pass a lambda as listener.
     */
    fun onHero(name: String, level: Int, health: Int, maxHealth: Int, afkSecondsLeft: Int)
}
