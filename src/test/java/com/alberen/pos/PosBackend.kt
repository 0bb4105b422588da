package com.alberen.pos

import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader

/**
 * Starts the POS backend replacement (stubs/pos-backend/server.js) on a free local port, once per
 * test JVM, and points Backend at it through the chkpos.backend system property.
 */
object PosBackend {
    val url: String by lazy {
        System.getProperty("chkpos.backend")?.let { return@lazy it }
        val script = File("stubs/pos-backend/server.js").absolutePath
        val process = ProcessBuilder("node", script).redirectErrorStream(true)
            .apply { environment()["PORT"] = "0" }.start()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        val line = BufferedReader(InputStreamReader(process.inputStream)).readLine()
            ?: error("pos-backend did not start")
        val address = Regex("http://[\\d.]+:\\d+").find(line)?.value ?: error("pos-backend: $line")
        System.setProperty("chkpos.backend", address)
        address
    }
}
