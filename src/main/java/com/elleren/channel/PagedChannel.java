package com.elleren.channel;

import com.elleren.ecu.EcuConfig;
import com.elleren.binding.Expression;
import com.elleren.binding.Formula;
import com.elleren.binding.Literal;

import java.text.DecimalFormat;

/**
 * Base for channels stored at a byte offset within one page of controller memory; readValueAt and
 * writeValueAt decode and encode the value in place.
 */
public abstract class PagedChannel extends Channel {

    /**
     * Parent context.
     */
    protected final EcuConfig context;

    /**
     * The number of the page where the data for this channel is stored.
     */
    private final int page;

    /**
     * The data type used to represent the value of this channel.
     */
    protected DataType dataType;

    /**
     * The offset in bytes within the page storage where this data is stored.
     */
    protected int offset;

    /**
     * Specifies whether or not this channel is visible to the user.
     */
    private boolean visible = true;

    /**
     * Specifies whether or not this channel can be edited.
     */
    private boolean editable = true;

    /**
     * Text label used to reference this control.
     */
    private Formula label = new Literal("");

    /**
     * Formatter used for this channel.
     */
    protected DecimalFormat formatter;

    /**
     * The number of decimals to show on floating point values.
     */
    protected int precision;

    /**
     * Specifies weather this channels value has been retrieved from the controller yet.
     */
    private boolean initialized;

    public PagedChannel(EcuConfig context, String name, int page, String type, int offset) {
        super(name);
        this.context = context;
        // Page numbers arrive counted from 1 but index the data array from 0, so page 1 reads
        // data[0].
        this.page = page - 1;
        this.dataType = parseDataType(type);
        this.offset = offset;
        // The formatter starts with precision 0; setPrecision sets the decimals shown.
        formatter = new DecimalFormat();
        precision = 0;
    }

    public final void setLabel(String label) {
        this.label = Expression.parseFormula(label, context);
    }

    public final void setPrecision(int precision) {
        this.precision = precision;
        // Setting both limits fixes the decimals shown, so precision 2 renders 3.5 as "3.50".
        formatter.setMaximumFractionDigits(precision);
        formatter.setMinimumFractionDigits(precision);
    }

    public final int getPrecision() {
        return precision;
    }


    @Override
    public final void setIndex(int index) {
        super.setIndex(index);
    }

    public final String getLabel() {
        return label.getString();
    }

    public final int getPage() {
        return page;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    public final boolean isEditable() {
        return editable;
    }

    public final void setEditable(boolean editable) {
        this.editable = editable;
    }

    public int getDataSize() {
        return dataType.getSize();
    }

    /**
     * Returns the byte offset of this channel. Channels holding an array of values may return the offset of the
     * requested index instead.
     *
     * @param index
     * @return byte offset
     */
    public int getOffset(int index) {
        return offset;
    }

    /**
     * Marks that the value of this channel has been received from the controller.
     */
    public final void markInitialized() {
        initialized = true;
    }

    public final boolean isInitialized() {
        return initialized;
    }

    /**
     * Returns a rounded integer value of this channel.
     */
    public long getRoundedValue() {
        // Math.round rounds halves up, so 2.5 gives 3 and -2.5 gives -2.
        return Math.round(getValue());
    }

    protected final long readValue(byte[][] data) {
        return readValueAt(0, data);
    }

    /**
     * Element i starts i * size bytes past offset, so a U16 element 3 at offset 10 reads bytes 16
     * and 17 of its page.
     */
    protected final long readValueAt(int i, byte[][] data) {
        long value;
        int index = i * dataType.getSize();

        switch (dataType) {
            case U08:
                synchronized (this) {
                    // Masking with 0xff reads the byte as unsigned, so 0xFF gives 255.
                    value = data[page][index + offset] & 0xff;
                }
                break;
            case S08:
                synchronized (this) {
                    // Without a mask the byte widens with its sign, so 0xFF gives -1.
                    value = data[page][index + offset] << 0;
                }
                break;
            case U16:
                // When context.isBigEndian() is true the high byte comes first; otherwise the low
                // byte comes first.
                if (context.isBigEndian()) {
                    synchronized (this) {
                        value = (data[page][offset + 1 + index] & 0xff) << 0 | (data[page][index + offset] & 0xff) << 8;
                    }
                } else {
                    synchronized (this) {
                        value = (data[page][offset + index] & 0xff) << 0 | (data[page][index + offset + 1] & 0xff) << 8;
                    }
                }
                break;
            case S16:
                if (context.isBigEndian()) {
                    synchronized (this) {
                        // The high byte is left unmasked so its sign carries into the result,
                        // giving -2 for the bytes 0xFF 0xFE.
                        value = (data[page][offset + 1 + index] & 0xff) << 0 | (data[page][index + offset] << 8 );
                    }
                } else {
                    synchronized (this) {
                        value = (data[page][offset + index] & 0xff) << 0 | (data[page][index + offset + 1] << 8);
                    }
                }
                break;
            case U32:
                // Same byte order rule as U16: when big-endian, the most significant byte sits at the
                // lowest address.
                if (context.isBigEndian()) {
                    synchronized (this) {
                        value = (data[page][offset + index + 3] & 0xff) << 0 | (data[page][offset + index + 2] & 0xff) << 8
                                | (data[page][offset + index + 1] & 0xff) << 16 | (data[page][index + offset + 0] & 0xffL) << 24;
                    }
                } else {
                    synchronized (this) {
                        value = (data[page][offset + index + 3] & 0xffL) << 24 | (data[page][offset + index + 2] & 0xff) << 16
                                | (data[page][offset + index + 1] & 0xff) << 8 | (data[page][index + offset + 0] & 0xff) << 0;
                    }
                }
                break;
            case S32:
                if (context.isBigEndian()) {
                    synchronized (this) {
                        value = (data[page][offset + index + 3] & 0xff) << 0 | (data[page][offset + index + 2] & 0xff) << 8
                                | (data[page][offset + index + 1] & 0xff) << 16 | (data[page][index + offset + 0] << 24);
                    }
                } else {
                    synchronized (this) {
                        value = (data[page][offset + index + 3] << 24) | (data[page][offset + index + 2] & 0xff) << 16
                                | (data[page][offset + index + 1] & 0xff) << 8 | (data[page][index + offset + 0] & 0xff) << 0;
                    }
                }
                break;
            default:
                synchronized (this) {
                    value = 0;
                }
        }
        return value;
    }

    protected final void writeValueAt(int i, long value, byte[][] data) {
        int index = i * dataType.getSize();
        switch (dataType) {
            case U08:
            case S08:
                // The cast keeps the low 8 bits, so signed and unsigned values of one width share
                // one encoding.
                data[page][index + offset] = (byte) value;
                break;
            case U16:
            case S16:
                // Byte order mirrors readValueAt, so a written value reads back unchanged.
                if (context.isBigEndian()) {
                    data[page][offset + 1 + index] = (byte) value;
                    data[page][index + offset] = (byte) (value >> 8);
                } else {
                    data[page][offset + index] = (byte) value;
                    data[page][index + offset + 1] = (byte) (value >> 8);
                }
                break;
            case U32:
            case S32:
                if (context.isBigEndian()) {
                    data[page][offset + 3 + index] = (byte) (value >> 0);
                    data[page][offset + 2 + index] = (byte) (value >> 8);
                    data[page][offset + 1 + index] = (byte) (value >> 16);
                    data[page][index + offset + 0] = (byte) (value >> 24);
                } else {
                    data[page][offset + 3 + index] = (byte) (value >> 24);
                    data[page][offset + 2 + index] = (byte) (value >> 16);
                    data[page][offset + 1 + index] = (byte) (value >> 8);
                    data[page][index + offset + 0] = (byte) (value >> 0);
                }
                break;
        }
        // Observers are notified after every write, even when the bytes did not change.
        notifyObservers();
    }

    /**
     * Returns true if this channel is currently valid.
     */
    public abstract boolean isValid();

    @Override
    public final int getSize() {
        return dataType.getSize();
    }

    public final EcuConfig getContext() {
        return context;
    }
}
