/*
 * Keeps the app's user settings in one private SharedPreferences file, with a getter and setter
 * pair for each setting. Every setter saves through apply(), so the new value can be read at once
 * while the disk write finishes in the background.
 */
package com.syribex.merawaqt

import android.content.Context
import android.content.SharedPreferences

object Prefs {
    private const val F = "merawaqt_prefs"
    fun get(ctx: Context): SharedPreferences = ctx.getSharedPreferences(F, Context.MODE_PRIVATE)

    fun urdu(ctx: Context): Boolean {
        val p = get(ctx)
        // Urdu is the default; it is applied only once, so a later choice is kept.
        if (!p.getBoolean("urduDefaultApplied", false)) {
            // On the very first read this writes true over any "urdu" value already stored,
            // including one set by setUrdu before then.
            p.edit().putBoolean("urdu", true).putBoolean("urduDefaultApplied", true).apply()
            return true
        }
        return p.getBoolean("urdu", true)
    }
    fun setUrdu(ctx: Context, v: Boolean) = get(ctx).edit().putBoolean("urdu", v).apply()

    fun dark(ctx: Context): Boolean = get(ctx).getBoolean("dark", false)
    fun setDark(ctx: Context, v: Boolean) = get(ctx).edit().putBoolean("dark", v).apply()

    fun showSystem(ctx: Context): Boolean = get(ctx).getBoolean("showSystem", false)
    fun setShowSystem(ctx: Context, v: Boolean) = get(ctx).edit().putBoolean("showSystem", v).apply()

    /**
     * With no stored value this gives 180 minutes, which is three hours.
     */
    fun goalMinutes(ctx: Context): Int = get(ctx).getInt("goalMin", 180)
    fun setGoalMinutes(ctx: Context, v: Int) = get(ctx).edit().putInt("goalMin", v).apply()

    fun backfilled(ctx: Context): Boolean = get(ctx).getBoolean("backfilled", false)
    fun setBackfilled(ctx: Context, v: Boolean) = get(ctx).edit().putBoolean("backfilled", v).apply()
}
