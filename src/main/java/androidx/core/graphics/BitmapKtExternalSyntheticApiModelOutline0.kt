@file:JvmName("BitmapKt\$\$ExternalSyntheticApiModelOutline0")

package androidx.core.graphics

import android.app.Notification
import android.content.Context
import android.content.pm.ShortcutInfo

// Outlined platform API calls; the names are the ones compiled callers link against.

fun m() {}

/**
 * The channel-id constructor exists only from API 26, so callers must check first.
 */
fun m(context: Context, channelId: String): Notification.Builder {
  return Notification.Builder(context, channelId)
}

fun `m$1`() {}

/**
 * ShortcutInfo needs API 25 or later.
 */
fun m_4(context: Context, id: String): ShortcutInfo.Builder {
  return ShortcutInfo.Builder(context, id)
}
