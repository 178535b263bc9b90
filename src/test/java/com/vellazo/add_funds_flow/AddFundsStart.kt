/*
 * The README's start command: launches AddFundsActivity under Robolectric on a wallet seeded with
 * a signed-in user, a saved card and a bank account, prints the texts on the screen and saves a
 * screenshot to target/add-funds-start.png. Not part of the test run (its name is no test's).
 */
package com.vellazo.add_funds_flow

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h900dp")
class AddFundsStart {
    init {
        AddFundsActivity.backend = wallet {
            configuration.value = configuration.value!!.copy(
                depositBonusEnabled = true,
                depositBonusMultiplier = 0.5,
                depositBonusMax = 50.0,
            )
            depositBonus = 40.0
        }
    }

    @get:Rule
    val compose = createAndroidComposeRule<AddFundsActivity>()

    @Test
    fun start() {
        compose.waitUntil(5_000) { compose.onAllNodesWithText("$50").fetchSemanticsNodes().isNotEmpty() }
        fun texts(node: SemanticsNode): List<String> =
            (node.config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()) +
                (node.config.getOrNull(SemanticsProperties.EditableText)?.let { listOf(it.text) } ?: emptyList()) +
                node.children.flatMap(::texts)
        println("On the screen:")
        texts(compose.onRoot().fetchSemanticsNode()).forEach { println("  $it") }
        val file = File("target/add-funds-start.png")
        val view = compose.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.absolutePath}")
    }
}
