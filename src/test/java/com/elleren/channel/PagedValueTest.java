/*
 * Checks how paged values map onto the bytes of an EcuConfig value buffer. Scalars are scaled,
 * stored high byte first and clamped to their limits, and a U32 reads back unsigned. Table cells
 * count from an offset that can be moved after creation. An enum channel's value is its chosen
 * label index plus a base. pageOf gives one block of the given size.
 */
package com.elleren.channel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.elleren.ecu.EcuConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PagedValueTest {

    private static EcuConfig pageOf(int size) {
        EcuConfig ecu = new EcuConfig("main");
        ecu.allocateBlocks(1);
        ecu.allocateBlock(0, size);
        return ecu;
    }

    @Test
    public void scalarWritesRawValueIntoItsPageBytes() {
        EcuConfig ecu = pageOf(4);
        // U16 at offset 2 with scale 0.1, so it takes bytes 2 and 3.
        Scalar reqFuel = new Scalar(ecu, "reqFuel", "0.1", "0", 1, "U16", 2);
        ecu.addVariable(reqFuel);

        // 12.34 / 0.1 leaves a raw 123, stored high byte first as 0 and 123 at bytes 2 and 3; it
        // reads back as 123 * 0.1 = 12.3. The range is 0 to 65535 * 0.1 = 6553.5.
        reqFuel.setValue(12.34f);
        assertArrayEquals(new byte[]{0, 0, 0, 123}, ecu.getValueBuffer()[0]);
        assertEquals(12.3f, reqFuel.getValue(), 1e-4f);
        assertEquals(0f, reqFuel.getMin(), 0f);
        assertEquals(6553.5f, reqFuel.getMax(), 1e-2f);

        // The upper limit { 5 * 2 } evaluates to 10, so setting 50 is clamped to 10.
        reqFuel.setLimits("0", "{ 5 * 2 }");
        reqFuel.setValueAt(0, 50f);
        assertEquals(10f, reqFuel.getValue(), 1e-4f);
    }

    @Test
    public void unsigned32BitValueAboveIntRangeStaysPositive() {
        EcuConfig ecu = pageOf(4);
        Scalar counter = new Scalar(ecu, "counter", "1", "0", 1, "U32", 0);
        ecu.getValueBuffer()[0] = new byte[]{(byte) 0x80, 0, 0, 1};
        // Bytes 0x80 00 00 01 read high byte first make 2^31 + 1 = 2147483649, which is negative
        // as a signed int; the tolerance of 1 allows for float rounding.
        assertEquals(2147483649f, counter.getValue(), 1f);
    }

    @Test
    public void tableCellsReadAtTheirOffsetAndOutsideTheSizeReadZero() {
        EcuConfig ecu = pageOf(8);
        Table3D table = new Table3D(ecu, "ve", "1", "0", 1, "U08", 0);
        table.setXSize(2);
        table.setYSize(2);
        ecu.getValueBuffer()[0] = new byte[]{1, 2, 3, 4, 5, 6, 7, 8};
        // Cell (1,1) of the 2x2 table is byte 3, value 4; (0,3) lies outside the table and reads
        // 0.
        assertEquals(4f, table.valueAt(1, 1), 0f);
        assertEquals(0f, table.valueAt(0, 3), 0f);
        // A data offset set after creation moves the cells.
        table.setOffset(4);
        // With the offset at 4, cell (0,0) is byte 4, value 5, and cell 3 sits at byte 4 + 3 = 7.
        assertEquals(5f, table.valueAt(0, 0), 0f);
        assertEquals(7, table.getOffset(3));
    }

    @Test
    public void enumChannelValueIsTheSelectedFieldPlusItsBase() {
        EnumChannel mode = new EnumChannel("mode");
        mode.setLabels(new String[]{"Off", "On", "Auto"});
        mode.setShift(2);
        mode.setHighBit(3);
        mode.setBase(1);
        mode.setValueByLabel("Auto");
        // "Auto" is label index 2, plus base 1, so the value is 3; the field from bit 2 to high
        // bit 3 has two bits, room for 0 to 3.
        assertEquals(3f, mode.getValue(), 0f);
    }
}
