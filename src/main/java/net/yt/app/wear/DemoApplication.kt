package net.yt.app.wear

import android.app.Application

/**
 * The app's Application. The companion holds the running instance for code that has no context.
 */
class DemoApplication : Application() {

    companion object {
        lateinit var app: DemoApplication
    }

    override fun onCreate() {
        super.onCreate()
        app = this
    }
}
