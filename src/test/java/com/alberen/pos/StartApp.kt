package com.alberen.pos

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The app's start under Robolectric, run by ./start (not a test): launches PosApp and MainActivity
 * against the POS backend, prints what the screen shows, then takes commands from standard input:
 *   type <label>=<text>   click <button text>   wait <text>   show   quit
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun run() {
        val screen = ScreenDriver.launch()
        fun show(lines: List<String>) = println("---- screen ----\n" + lines.joinToString("\n") + "\n----------------")
        show(screen.waitFor("Sign in"))
        while (true) {
            val line = readLine()?.trim() ?: break
            val (cmd, arg) = line.split(" ", limit = 2).let { it[0] to it.getOrElse(1) { "" } }
            try {
                when (cmd) {
                    "type" -> arg.split("=", limit = 2).let { screen.type(it[0], it.getOrElse(1) { "" }) }
                    "click" -> screen.click(arg)
                    "wait" -> screen.waitFor(arg)
                    "quit" -> return
                    "show", "" -> {}
                    else -> println("commands: type <label>=<text> | click <text> | wait <text> | show | quit")
                }
            } catch (e: Exception) {
                println("! " + e.message)
            }
            Thread.sleep(300)
            show(screen.screen())
        }
    }
}
