package ixledor.luftraveler.lxm

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ixledor.luftraveler.lxm.activity.MainActivity
import ixledor.luftraveler.lxm.activity.SplashActivity
import ixledor.luftraveler.lxm.activity.SplashActivity1
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The README's start command (not part of `mvn test`): starts the backend stand-in, launches the
 * app from its launcher activity under Robolectric, agrees to the terms, waits for the home screen
 * and its article feed, and saves a PNG of the screen.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        println("backend stand-in at " + Stand.backend.baseUrl)
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val first = Robolectric.buildActivity(SplashActivity1::class.java, launcher).setup().get()
        val splash = Robolectric.buildActivity(SplashActivity::class.java, shadowOf(first).nextStartedActivity).setup().get()
        ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tvCel)?.performClick()
        idleFor(4_000)
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        idleUntil("home feed") { (main.findViewById<RecyclerView>(R.id.dataRv).adapter?.itemCount ?: 0) > 1 }
        idleFor(1_000)
        val root = main.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File("target/app-start.png").absoluteFile
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen saved to $png")
    }
}
