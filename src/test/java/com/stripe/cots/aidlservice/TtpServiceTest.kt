package com.stripe.cots.aidlservice

import java.nio.BufferUnderflowException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TtpServiceTest {
    /**
     * The static initializer reads 2410 chars from an empty buffer, so the class never loads and
     * the service cannot be created.
     */
    @Test
    fun creatingTheServiceFailsInItsStaticInitializerAndTheClassStaysUnusable() {
        val first = assertThrows(ExceptionInInitializerError::class.java) {
            Robolectric.buildService(TtpService::class.java)
        }
        assertEquals(BufferUnderflowException::class.java, first.cause!!.javaClass)
        val again = assertThrows(NoClassDefFoundError::class.java) {
            Robolectric.buildService(TtpService::class.java)
        }
        assertTrue(again.cause!!.message!!.contains("BufferUnderflowException"))
    }
}
