/*
 * Compiles expression strings against a small EcuConfig and checks what they evaluate to. setUp
 * fills a four-byte page with 1, 10, 20, 30. It adds a U08 scalar cltOffset that reads byte 0 and
 * a three-cell U08 table bins whose data starts at byte 1. It also adds the channel clt with scale
 * 0.5 and translate -40.
 */
package com.elleren.binding;

import static org.junit.Assert.assertEquals;

import com.elleren.channel.Scalar;
import com.elleren.channel.Table3D;
import com.elleren.ecu.EcuConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExpressionCompilerTest {
    private EcuConfig ecu;

    @Before
    public void setUp() {
        ecu = new EcuConfig("main");
        ecu.allocatePages(4);
        ecu.addChannel("clt", "S08", 1, "C", "0.5", "-40");
        ecu.allocateBlocks(1);
        ecu.allocateBlock(0, 4);
        ecu.getValueBuffer()[0] = new byte[]{1, 10, 20, 30};
        ecu.addVariable(new Scalar(ecu, "cltOffset", "1", "0", 1, "U08", 0));
        Table3D bins = new Table3D(ecu, "bins", "1", "0", 1, "U08", 1);
        bins.setXSize(3);
        bins.setYSize(1);
        ecu.addVariable(bins);
    }

    private float eval(String text) {
        return new ExpressionCompiler().compile(text, ecu, null).evaluate();
    }

    @Test
    public void eachOperatorKindEvaluates() {
        // 2 * 3 = 6; 4 / 2 = 2, then 2 % 3 = 2; 1 + 6 - 2 + 2 = 7.
        assertEquals(7f, eval("1 + 2 * 3 - 4 / 2 % 3 + 2"), 1e-6f);
        assertEquals(-9f, eval("-(1 + 2) * 3"), 1e-6f);
        assertEquals(1f, eval("2 <= 2 && 3 > 1 && 1 != 2 && !(1 == 2)"), 0f);
        assertEquals(1f, eval("0 || 5 < 4 || 1"), 0f);
        // The expected side uses Java's precedence: 0x30 & 0x10 = 0x10, 0x0F ^ 0x05 = 0x0A, and
        // 0x0A | 0x10 = 26.
        assertEquals(0x0F ^ 0x05 | 0x30 & 0x10, eval("0x0F ^ 0x05 | 0x30 & 0x10"), 0f);
        assertEquals(12f, eval("(3 << 3) >> 1"), 0f);
        // ~5 is -6 in two's complement.
        assertEquals(-6f, eval("~5"), 0f);
        // The else branch holds a nested conditional: 1 > 2 is false, then 2 > 1 picks 20.
        assertEquals(20f, eval("1 > 2 ? 10 : 2 > 1 ? 20 : 30"), 0f);
        // Table data starts at byte 1, so bins[1] is byte 2 (20) and bins[2] is byte 3 (30),
        // giving 50.
        assertEquals(50f, eval("bins[1] + bins[2]"), 0f);
        assertEquals(1f, eval("cltOffset"), 0f);
    }

    @Test
    public void channelFunctionsReadTheChannelAtAConstantsOffset() {
        // cltOffset is 1, the number clt was added with. The functions return clt's scale 0.5 and
        // translate -40, and for S08 the minimum (-128 - 40) * 0.5 = -84.
        assertEquals(0.5f, eval("channelScale(cltOffset)"), 0f);
        assertEquals(-40f, eval("channelTranslate(cltOffset)"), 0f);
        assertEquals((-128 - 40) * 0.5f, eval("channelTypeMin(cltOffset)"), 0f);
    }

    @Test(expected = IllegalArgumentException.class)
    public void incompleteExpressionIsRejected() {
        eval("1 + ");
    }
}
