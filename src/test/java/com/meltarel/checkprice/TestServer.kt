package com.meltarel.checkprice

import com.sun.net.httpserver.HttpServer
import java.nio.file.Path

/** Starts the data-server stand-in (stubs/server) on 127.0.0.1 with stubs/data and points the app at it. */
object TestServer {
    private var server: HttpServer? = null

    fun start(): String {
        val s = server ?: DataServer.start(0, Path.of("stubs/data")).also { server = it }
        Settings.dataServer = DataServer.url(s)
        return Settings.dataServer
    }

    /** Points the app at a port where nothing listens, as with no internet. */
    fun down() {
        Settings.dataServer = "http://127.0.0.1:9"
    }
}
