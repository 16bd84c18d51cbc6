package com.alvotia.app.ui

/** İzin bit bayrakları. */
object Perm {
    /**
     * The flags are distinct powers of two, so they combine with bitwise or and are tested with
     * and.
     */
    const val INVITE = 1
    const val KICK = 2
    const val EDIT = 4
    const val HOME = 8
    const val DEPOT = 16
    const val KITCHEN = 64
    const val PERMS = 128
    const val WAR = 32
}
