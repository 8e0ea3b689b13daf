/*
 * Extends the scalar conversion to a grid of xSize by ySize cells, stored row by row from the base
 * offset. Cell (x, y) sits at index xSize * y + x, so in a 4-wide table (1, 2) lands at 9. Its
 * byte offset is that index times the type size. Both sizes are zero until set, so reads, writes
 * and validation see an empty grid before then.
 */
package com.elleren.channel;

import com.elleren.ecu.EcuConfig;

public final class Table3D extends Scalar {

    // Indexes
    private int xSize;
    private int ySize;

    private boolean hidden;

    public Table3D(EcuConfig ecuDef, String name, String scaleOp, String offsetOp, int page, String typeName,
                   int offset) {
        super(ecuDef, name, scaleOp, offsetOp, page, typeName, offset);
    }

    @Override
    public float valueAt(int x, int y) {
        byte[][] values = context.getValueBuffer();
        // Coordinates outside the grid read as 0 and do not touch the buffer.
        return x >= 0 && y >= 0 && x < xSize && y < ySize
               ? (readValueAt(getCellIndex(x, y), values) + translate.getValue()) * scale.getValue() : 0f;
    }

    public void setCellValue(int x, int y, float v) {
        writeCell(x, y, v, context.getValueBuffer(), true);
    }

    public void setCellValueRaw(int x, int y, float v) {
        writeCell(x, y, v, context.getValueBuffer(), false);
    }

    private void writeCell(int x, int y, float v, byte[][] buffer, boolean limit) {
        // This uses the same row-major index as getCellIndex.
        writeValue(xSize * y + x, v, buffer, limit);
    }

    public int getCellIndex(int x, int y) {
        return xSize * y + x;
    }

    @Override
    public int getOffset(int xy) {
        // Negative indexes map to the base offset. Index 9 of a two-byte type lies 18 bytes past
        // it.
        return offset
               + ((xy < 0 ? 0 : xy) * dataType.getSize());
    }

    @Override
    public boolean isValid() {
        // Any cell whose raw value differs between the shadow and value buffers makes the table
        // invalid. A table with zero cells is valid.
        for (int j = 0; j < ySize; j++) {
            for (int i = 0; i < xSize; i++) {
                if (readValueAt(getCellIndex(i, j), context.getShadowBuffer()) != readValueAt(getCellIndex(i, j),
                        context.getValueBuffer())) {
                    return false;
                }
            }
        }

        return true;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public int getYSize() {
        return ySize;
    }

    public void setYSize(int size) {
        ySize = size;
    }

    public void setXSize(int size) {
        xSize = size;
    }

    public int getXSize() {
        return xSize;
    }

    @Override
    public int getDataSize() {
        // The result is the total bytes occupied: type size times cell count.
        return dataType.getSize() * xSize * ySize;
    }

    public String formatCell(int x, int y) {
        return formatter.format(valueAt(x, y));
    }

}
