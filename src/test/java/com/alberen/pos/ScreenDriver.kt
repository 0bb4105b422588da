package com.alberen.pos

import android.Manifest
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Reads and drives the Compose screen of an activity under Robolectric through its semantics tree,
 * as a person would: the texts shown, clicks on buttons by their text, typing into fields by label.
 */
class ScreenDriver(private val root: View) {
    companion object {
        /** Launches MainActivity as the launcher would, with location granted, against the POS backend. */
        fun launch(): ScreenDriver {
            PosBackend.url
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
            return ScreenDriver(Robolectric.buildActivity(MainActivity::class.java).setup().get().window.decorView)
        }
    }

    private fun composeRoot(view: View): ViewRootForTest? = when (view) {
        is ViewRootForTest -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { composeRoot(view.getChildAt(it)) }
        else -> null
    }

    private fun nodes(): List<SemanticsNode> {
        val out = ArrayList<SemanticsNode>()
        fun walk(n: SemanticsNode) { out += n; n.children.forEach(::walk) }
        composeRoot(root)?.semanticsOwner?.unmergedRootSemanticsNode?.let(::walk)
        return out
    }

    private fun texts(n: SemanticsNode): List<String> =
        (n.config.getOrNull(SemanticsProperties.Text) ?: emptyList<AnnotatedString>()).map { it.text } +
            listOfNotNull(n.config.getOrNull(SemanticsProperties.EditableText)?.text)

    /** Lets the main looper run frames and posted work. */
    fun idle() { repeat(3) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) } }

    /** Every text on the screen, in layout order. */
    fun screen(): List<String> { idle(); return nodes().flatMap(::texts).filter { it.isNotEmpty() } }

    private fun find(text: String): SemanticsNode =
        nodes().firstOrNull { n -> texts(n).any { it == text } } ?: error("\"$text\" not on screen: ${screen()}")

    private fun withAction(node: SemanticsNode, has: (SemanticsNode) -> Boolean): SemanticsNode {
        var n: SemanticsNode? = node
        while (n != null && !has(n)) n = n.parent
        return n ?: error("no control around \"${texts(node)}\"")
    }

    fun isEnabled(text: String): Boolean =
        !withAction(find(text)) { it.config.contains(SemanticsActions.OnClick) }.config.contains(SemanticsProperties.Disabled)

    fun click(text: String) {
        idle()
        withAction(find(text)) { it.config.contains(SemanticsActions.OnClick) }
            .config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    fun type(label: String, value: String) {
        idle()
        withAction(find(label)) { it.config.contains(SemanticsActions.SetText) }
            .config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(value))
        idle()
    }

    /** Waits, running the main looper, until the screen shows one of [texts] (background calls finish). */
    fun waitFor(vararg texts: String): List<String> {
        val end = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < end) {
            val shown = screen()
            if (texts.any { text -> shown.any { it.contains(text) } }) return shown
            Thread.sleep(20)
        }
        error("${texts.toList()} did not appear: ${screen()}")
    }
}
