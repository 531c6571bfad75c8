/*
 * Bundles a Context with a RemoteConfigHelper as two read-only properties, with no behavior.
 */
package app.notification

import android.content.Context
import app.util.RemoteConfigHelper

class RemoteConfigHolder(val context: Context, val remoteConfigUtil: RemoteConfigHelper)
