package net.yt.app.wear

import android.app.Application
import net.yt.app.wear.util.UmInitConfig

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
        UmInitConfig().UMinit(this)
    }
}
