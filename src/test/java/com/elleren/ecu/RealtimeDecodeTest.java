/*
 * Checks that a frame handed to the ECU config is decoded into its scalar, signed, unsigned 32-bit
 * and bit-field channels, and that a computed channel is recalculated from them. Channels are
 * declared first, then computed channels are sorted, an observer is registered and the poller is
 * started. The frame is staged repeatedly until the observer fires, and the poller is stopped
 * before the values are asserted.
 */
package com.elleren.ecu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elleren.channel.Observer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RealtimeDecodeTest {

    @Test
    public void stagedFrameDecodesIntoChannelsAndComputedChannelFollows() throws Exception {
        EcuConfig ecu = new EcuConfig("main");
        ecu.allocatePages(10);
        ecu.addChannel("rpm", "U16", 0, "RPM", "1", "0");
        ecu.addChannel("clt", "S16", 2, "C", "0.1", "0");
        ecu.addBitChannel("fanOn", "U08", 4, "[1:2]");
        ecu.addChannel("secl", "U32", 5, "s", "1", "0");
        ecu.addBitChannel("spare", "U08", 8, "[0:7+1]");
        ecu.addBitChannel("seclTop", "U32", 5, "[24:31]");
        ecu.addDerived("load", "{ rpm / 100 + (clt < 0 ? 1 : 0) + fanOn }");
        // Runs after every channel, including the derived one, has been added and before the
        // poller starts.
        ecu.sortComputedChannels();

        final CountDownLatch decoded = new CountDownLatch(1);
        Observer observer = new Observer() {
            @Override
            public void onValueChanged() {
                // A single count is enough: the test only needs to know that at least one decode
                // has reached the observers.
                decoded.countDown();
            }
        };
        ecu.addObserver(observer);
        ecu.startPoller();
        // big-endian: rpm 3000, clt -25.0, bits 1..2 of 0x06 = 3, secl 0x80000001, spare (byte 8 + 1) 42
        byte[] frame = {0x0B, (byte) 0xB8, (byte) 0xFF, 0x06, 0x06, (byte) 0x80, 0, 0, 1, 0x2A};
        // Stages the frame again on each round and waits up to 100 ms for the observer. It stops
        // as soon as the latch reaches zero or after 50 rounds, about 5 s in all.
        for (int i = 0; i < 50 && decoded.getCount() > 0; i++) {
            ecu.stageBytes(frame);
            decoded.await(100, TimeUnit.MILLISECONDS);
        }
        ecu.stopPoller();

        // A zero-wait await returns true only if the latch already reached zero, so the test fails
        // here if no decode was ever observed.
        assertTrue(decoded.await(0, TimeUnit.MILLISECONDS));
        assertEquals(3000f, ecu.findChannel("rpm").getValue(), 0f);
        // Getting -25.0 requires the S16 field to be read as signed and the 0.1 scale to be
        // applied.
        assertEquals(-25.0f, ecu.findChannel("clt").getValue(), 1e-4f);
        assertEquals(3f, ecu.findChannel("fanOn").getValue(), 0f);
        // A float has a 24-bit mantissa, so 2147483649 is held as 2147483648. The tolerance of 1
        // allows for that rounding, and a value this large also shows the U32 was not read as a
        // negative int.
        assertEquals(2147483649f, ecu.findChannel("secl").getValue(), 1f);
        assertEquals(42f, ecu.findChannel("spare").getValue(), 0f);
        // Bits 24..31 of secl 0x80000001 are its top byte 0x80, which is 128.
        assertEquals(128f, ecu.findChannel("seclTop").getValue(), 0f);
        // Traced through the expression: rpm / 100 is 3000 / 100 = 30, clt < 0 adds 1, and fanOn
        // adds 3, giving 34.
        assertEquals(30f + 1f + 3f, ecu.findChannel("load").getValue(), 1e-4f);
    }
}
