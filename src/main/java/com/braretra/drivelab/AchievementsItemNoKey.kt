package com.braretra.drivelab

/**
 * Always returns null, whatever the argument; p1 is ignored.
 */
internal object AchievementsItemNoKey : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
    return (null)
}
}
