package host

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.android.cts.allbackup.R
import hostproviders.CalendarProvider
import hostproviders.CallLogProvider
import hostproviders.ContactsProvider
import hostproviders.IccProvider
import hostproviders.SmsProvider
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowStatFs
import java.io.File
import java.time.Duration

/**
 * Starts the app as Android would on a fresh install: the manifest's Application, then the
 * launcher activity, then each screen the previous one opens (Splash -> Intro -> Home -> each Home
 * card's screen, allowing the permissions it asks). Prints each screen's visible texts and writes
 * a PNG of it into target/screens (or -Dscreens.dir=...).
 * Not part of `mvn test` (pom.xml excludes the host folder); run it with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class StartApp {

    @After
    fun stopKoinAfterRun() = stopKoin()

    private val screens = File(System.getProperty("screens.dir") ?: "target/screens").apply { mkdirs() }
    private var count = 0

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        println("Application: ${app.javaClass.name}")
        registerHostProviders()
        // The storage bars read StatFs: give the emulated storage the host disk's figures
        val storage = Environment.getExternalStorageDirectory()
        ShadowStatFs.registerStats(storage, (storage.totalSpace / 4096).toInt(), (storage.freeSpace / 4096).toInt(), (storage.usableSpace / 4096).toInt())
        // Android lists it as the user's first external dir (Environment.isExternalStorageManager reads it)
        ShadowEnvironment.addExternalDir(storage.path)

        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = open(launcher)
        val intro = open(waitForNextScreen(splash))
        intro.findViewById<View>(R.id.btnStartIntro)!!.performClick()
        val home = open(waitForNextScreen(intro))

        // Each Home card, answering Allow to the permissions it asks, and the screen it opens
        for (card in listOf(R.id.cardApps, R.id.cardBackup, R.id.cardRestore, R.id.cardSettings, R.id.cardCategory)) {
            home.findViewById<View>(card)!!.performClick()
            allowRequestedPermissions(home)
            runCatching { open(shadowOf(home).nextStartedActivity).finish() }
                .onFailure { println("   !! ${home.resources.getResourceEntryName(card)}: $it at ${it.stackTrace.take(3)}") }
        }
    }

    private fun allowRequestedPermissions(activity: Activity) {
        var answered: Any? = null
        while (true) {
            val request = shadowOf(activity).lastRequestedPermission?.takeIf { it !== answered } ?: return
            answered = request
            println("   Allow: ${request.requestedPermissions.joinToString()}")
            shadowOf(activity.application).grantPermissions(*request.requestedPermissions)
            val granted = IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED }
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted)
        }
    }

    // Android's SMS, call log, calendar, contacts and SIM providers: the host stand-ins (stubs/hostproviders)
    private fun registerHostProviders() {
        Robolectric.setupContentProvider(SmsProvider::class.java, "sms")
        Robolectric.setupContentProvider(CallLogProvider::class.java, "call_log")
        Robolectric.setupContentProvider(CalendarProvider::class.java, "com.android.calendar")
        Robolectric.setupContentProvider(ContactsProvider::class.java, "com.android.contacts")
        Robolectric.setupContentProvider(IccProvider::class.java, "icc")
    }

    @Suppress("UNCHECKED_CAST")
    private fun open(intent: Intent): Activity {
        val screen = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(screen, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        show(activity)
        return activity
    }

    // The activity this screen starts; Splash asks Play Core on its own thread, then waits 2 s
    private fun waitForNextScreen(activity: Activity): Intent {
        repeat(100) {
            shadowOf(activity).nextStartedActivity?.let { return it }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            Thread.sleep(100)
        }
        error("${activity.javaClass.simpleName} opened no screen")
    }

    private fun show(activity: Activity) {
        val decor = activity.window.decorView
        println("== Screen ${++count}: ${activity.javaClass.name}")
        texts(decor).forEach { println("   $it") }
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        val png = File(screens, "$count-${activity.javaClass.simpleName}.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("   -> $png")
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
