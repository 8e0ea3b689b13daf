/*
 * Describes one page of the definition's memory. It holds the command formats used to activate,
 * read, write, burn and verify the page, plus its identifier, size, offset and number. Each
 * command starts as a fresh default format. Support for an operation is taken from whether that
 * format reports itself supported. Only pageIdentifier and size have setters; the command objects
 * are reached through their getters.
 */
package com.elleren.ecu;

import com.elleren.command3.CommandFormat;

import lombok.Getter;
import lombok.Setter;

public final class Page {
    @Getter
    private CommandFormat activateCommand = new CommandFormat();

    @Getter
    private CommandFormat burnCommand = new CommandFormat();

    @Getter
    private CommandFormat readWholeCommand = new CommandFormat();

    @Getter
    private CommandFormat readChunkCommand = new CommandFormat();

    @Getter
    private CommandFormat readValueCommand = new CommandFormat();

    @Getter
    private CommandFormat writeWholeCommand = new CommandFormat();

    @Getter
    private CommandFormat writeChunkCommand = new CommandFormat();

    @Getter
    private CommandFormat writeValueCommand = new CommandFormat();

    @Getter
    private CommandFormat verifyCommand = new CommandFormat();

    @Getter
    @Setter
    private String pageIdentifier = "";

    @Getter
    @Setter
    private int size = 0;  // size of this page

    @Getter
    private int offset = 0;

    @Getter
    private int pageNumber = 0;

    @Override
    public String toString() {
        // verifyCommand is not included in the text.
        return "Page [activateCommand=" + activateCommand + ", burnCommand=" + burnCommand + ", readWholeCommand="
            + readWholeCommand + ", readChunkCommand="
            + readChunkCommand + ", readValueCommand=" + readValueCommand + ", writeWholeCommand=" + writeWholeCommand
            + ", writeChunkCommand=" + writeChunkCommand
            + ", writeValueCommand=" + writeValueCommand + ", pageIdentifier=" + pageIdentifier + ", size=" + size
            + ", offset="
            + offset
            + ", pageNumber=" + pageNumber + "]";
    }

    /**
     * CRC support depends only on the verify command.
     */
    public boolean isCrcSupported() {
        return verifyCommand.isSupported();
    }

    /**
     * A page can be read back only when the definition gives it a read command.
     */
    public boolean isReadable() {
        return readWholeCommand.isSupported();
    }
}
