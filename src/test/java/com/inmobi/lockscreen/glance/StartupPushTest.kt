/*
 * Covers what the app does at start and on a push. A push's data map becomes a notification whose
 * tap intent reopens MainActivity at the deep link. Notification channels come from remote-config
 * JSON, the install-referrer handshake stores its result, and the messaging token is saved for the
 * page. deliver() fails unless exactly one notification is posted. PlayStoreReferrer answers
 * synchronously inside startConnection, so each referrer branch has run to completion when the
 * call returns.
 */
package com.inmobi.lockscreen.glance

import android.app.Notification
import android.app.NotificationManager
import android.os.Bundle
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import app.startup.GpidTaskListener
import app.startup.NotificationChannelSetupTask
import app.startup.ReferrerListener
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.android.installreferrer.api.ReferrerDetails
import com.google.android.gms.tasks.Tasks
import com.google.firebase.messaging.FirebaseMessaging
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartupPushTest {
    private fun deliver(data: Map<String, String>) = deliverPush(data)!!

    private val Notification.title get() = extras.getString(NotificationCompat.EXTRA_TITLE)
    private val Notification.text get() = extras.getString(NotificationCompat.EXTRA_TEXT)

    @Test
    fun pushPostsANotificationWhoseTapOpensTheDeepLink() {
        val posted = deliver(mapOf("title" to "Hi", "content" to "Story", "deep_link_web_view_url" to "$HOME/story"))
        assertEquals("Hi", posted.title)
        assertEquals("Story", posted.text)
        // Data with no channel id posts on the general channel.
        assertEquals("general", posted.channelId)
        assertEquals(R.drawable.ic_notification, posted.smallIcon.resId)
        assertEquals(ContextCompat.getColor(app, R.color.colorAccent), posted.color)
        val tap = shadowOf(posted.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, tap.component!!.className)
        // Launching with the saved tap intent itself proves the deep link reaches the home
        // WebView.
        assertEquals("$HOME/story", shadowOf(launch(tap).get().homeWebView).lastLoadedUrl)
        // a later push with another link leaves this one's tap as it was
        deliver(mapOf("deep_link_web_view_url" to "$HOME/other"))
        assertEquals("$HOME/story", shadowOf(posted.contentIntent).savedIntent
            .getBundleExtra("bundle_key_for_deep_link")!!.getString("deep_link_web_view_url"))
    }

    @Test
    fun notificationKinds() {
        // An empty map still posts a notification: the title falls back to "Glance", the text to
        // the default message, and no style is set.
        val empty = deliver(emptyMap())
        assertEquals("Glance", empty.title)
        assertEquals(app.getString(R.string.notification_default_message), empty.text)
        assertNull(empty.extras.getString(Notification.EXTRA_TEMPLATE))

        // big_title switches to big-text style, and deep_link_notification_channel_id picks the
        // channel.
        val bigText = deliver(mapOf("title" to "T", "big_title" to "The whole story", "deep_link_notification_channel_id" to "news"))
        assertEquals("The whole story", bigText.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString())
        assertEquals("news", bigText.channelId)

        val server = imageServer()
        try {
            // A downloaded image sets both the big picture and the large icon.
            val picture = deliver(mapOf("title" to "P", "image_url" to "http://localhost:${server.address.port}/pic.png"))
            assertNotNull(picture.extras.get(Notification.EXTRA_PICTURE))
            assertNotNull(picture.getLargeIcon())
            // A failed download still posts the notification, only without a picture.
            val failed = deliver(mapOf("title" to "P", "image_url" to "http://localhost:${server.address.port}/missing.png"))
            assertEquals("P", failed.title)
            assertNull(failed.extras.get(Notification.EXTRA_PICTURE))
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun channelsFromRemoteConfig() {
        // This channel exists before any call here, so the app created it at start.
        val general = notifications.getNotificationChannel("general")
        assertEquals("General", general.name)
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, general.importance)
        assertEquals("News and updates", general.description)

        // A worked case: priority 4 equals IMPORTANCE_HIGH. channelStatus 0 keeps or creates a
        // channel, while 1 and 2 leave none, so the existing "general" channel is removed. The
        // trailing null entry must be skipped without failing.
        activateConfig("notification_channel_json", """[{"id":"general","name":"General","description":"","priority":3,"channelStatus":1},
            {"id":"offers","name":"Offers","description":"Deals","priority":4,"channelStatus":0},
            {"id":"later","name":"Later","description":"","priority":3,"channelStatus":2}, null]""")
        NotificationChannelSetupTask(app).setupChannels()
        assertNull(notifications.getNotificationChannel("general"))
        assertEquals(NotificationManager.IMPORTANCE_HIGH, notifications.getNotificationChannel("offers").importance)
        assertNull(notifications.getNotificationChannel("later"))
        // an unset value changes no channel
        activateConfig("notification_channel_json", "")
        NotificationChannelSetupTask(app).setupChannels()
        assertNotNull(notifications.getNotificationChannel("offers"))
    }

    /** The Play Store's referrer service, answering with a response code and a referrer. */
    private class PlayStoreReferrer(private val code: Int, private val referrer: String?) : InstallReferrerClient() {
        /**
         * Set by endConnection; the tests read it to tell whether the app closed the connection.
         */
        var ended = false
        override fun isReady() = !ended
        /**
         * Calls back at once on the caller's thread, so the listener's branch has finished when
         * startConnection returns.
         */
        override fun startConnection(listener: InstallReferrerStateListener) = listener.onInstallReferrerSetupFinished(code)
        override fun endConnection() { ended = true }
        /**
         * ReferrerDetails reads the referrer from the install_referrer key of this bundle.
         */
        override fun getInstallReferrer() = ReferrerDetails(Bundle().apply { putString("install_referrer", referrer) })
    }

    @Test
    fun installReferrerAtStart() {
        val playStore = PlayStoreReferrer(InstallReferrerClient.InstallReferrerResponse.OK, "utm_source=ad")
        app.referrerClient = playStore
        app.onCreate() // the app starts again, now with the Play Store's referrer service answering
        // An OK answer stores the referrer, closes the connection and makes the referrer available
        // to the page through the bridge.
        assertEquals("utm_source=ad", app.preferenceManager.getString("referrer_available"))
        assertTrue(playStore.ended)
        assertEquals("utm_source=ad", launch().get().bridge.getInstallReferrer())
    }

    @Test
    fun referrerBranches() {
        fun answer(code: Int, referrer: String?): PlayStoreReferrer {
            app.referrerClient = PlayStoreReferrer(code, referrer)
            app.referrerClient.startConnection(ReferrerListener(app))
            return app.referrerClient as PlayStoreReferrer
        }
        // OK closes the connection even with an empty referrer. SERVICE_UNAVAILABLE keeps the
        // connection open and stores nothing, so preferences still hold an empty string.
        assertTrue(answer(InstallReferrerClient.InstallReferrerResponse.OK, "").ended)
        assertFalse(answer(InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE, "utm_source=x").ended)
        assertEquals("", app.preferenceManager.getString("referrer_available"))
        // A disconnect ends the connection of whichever client the app holds at that moment.
        ReferrerListener(app).onInstallReferrerServiceDisconnected()
        assertTrue((app.referrerClient as PlayStoreReferrer).ended)
    }

    @Test
    fun tokenAtStartIsStoredAndGivenToThePage() {
        // Completes the pending token task; idle then lets the completion listener, which Play
        // services tasks run on the main thread, store the token.
        FirebaseMessaging.getInstance().deliverToken("token-1")
        idle()
        assertEquals("token-1", launch().get().bridge.getGpId())
        // A failed token task must keep the stored token rather than clear it.
        GpidTaskListener.onComplete(Tasks.forException(IllegalStateException("no token service")))
        assertEquals("token-1", app.preferenceManager.getString("device_gpid"))
    }
}
