/*
 * Builds the Dagger graph for GlanceApplication. Each ContributesAndroidInjector method yields an
 * injector, so MainActivity, the home web fragment and the push service get their @Inject fields
 * when they call into dagger.android, as the fragment does in onCreate. In the companion, the
 * application serves as the Context, and PrefsStore and RemoteConfigHelper are singletons shared
 * across the graph. The other providers build a new instance for every injection.
 */
package com.inmobi.lockscreen.glance

import android.content.Context
import app.glance.GlanceWebViewFragment2
import app.notification.NotificationFileHolder
import app.notification.RemoteConfigHolder
import app.util.FileUtil
import app.util.PrefsStore
import app.util.RemoteConfigHelper
import com.android.installreferrer.api.InstallReferrerClient
import com.inmobi.lockscreen.glance.services.GlancePushMessagingService
import dagger.Component
import dagger.Module
import dagger.Provides
import dagger.android.AndroidInjector
import dagger.android.ContributesAndroidInjector
import dagger.android.support.AndroidSupportInjectionModule
import e.b.d.z.g_2
import javax.inject.Singleton

@Singleton
@Component(modules = [AndroidSupportInjectionModule::class, AppModule::class])
interface AppComponent : AndroidInjector<GlanceApplication> {
    /**
     * The application's applicationInjector calls DaggerAppComponent.factory(), which is generated
     * from this factory.
     */
    @Component.Factory
    interface Factory : AndroidInjector.Factory<GlanceApplication>
}

@Module
abstract class AppModule {
    @ContributesAndroidInjector
    abstract fun mainActivity(): MainActivity

    @ContributesAndroidInjector
    abstract fun homeWebScreen(): GlanceWebViewFragment2

    @ContributesAndroidInjector
    abstract fun pushMessagingService(): GlancePushMessagingService

    companion object {
        @Provides
        fun context(application: GlanceApplication): Context = application

        /**
         * A MODE_PRIVATE preferences file, shared by every PrefsStore user in the graph.
         */
        @Provides @Singleton
        fun preferences(context: Context): PrefsStore =
            PrefsStore(context.getSharedPreferences("glance_preferences", Context.MODE_PRIVATE))

        @Provides @Singleton
        fun remoteConfigHelper(context: Context): RemoteConfigHelper =
            RemoteConfigHelper(g_2(context, R.xml.remote_config_defaults), context)

        @Provides
        fun remoteConfigHolder(context: Context, helper: RemoteConfigHelper): RemoteConfigHolder =
            RemoteConfigHolder(context, helper)

        @Provides
        fun referrerClient(context: Context): InstallReferrerClient =
            InstallReferrerClient.newBuilder(context).build()

        @Provides
        fun fileUtil(): FileUtil = FileUtil()

        @Provides
        fun notificationFileHolder(context: Context, fileUtil: FileUtil): NotificationFileHolder =
            NotificationFileHolder(context, fileUtil)
    }
}
