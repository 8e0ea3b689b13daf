package com.elleren.status;

import com.elleren.ecu.EcuConfig;

/**
 * A colour state.
 */
public class StatusColor extends ChannelConfig {
	private final String name;
	private final String fullPath;
	private final String directory;
	private final String fileName;
	private int primaryColor;
    private int secondaryColor;
    
    /**
     * fullPath joins directory and fileName with one slash, so a trailing slash on directory gives
     * a doubled slash. Colours start as white and green.
     */
    public StatusColor(EcuConfig definition, String id, String directory, String fileName) {
    	super(definition);
        this.name = id;
        this.fullPath = directory + "/" + fileName;
        this.directory = directory;
        this.fileName = fileName;
        primaryColor = IndicatorState.WHITE;
        secondaryColor = IndicatorState.GREEN;
    }
    
    /**
     * Sets the colour of the on state; the off state stays white.
     */
    public final StatusColor withColor(String v) {
        secondaryColor = parseColor(v, IndicatorState.GREEN);
        return this;
    }

	public final String getFileName() {
		return this.fileName;
	}
	
	public final String getDirectory() {
		return directory;
	}

	@Override
	public final String getPath() {
		return fullPath;
	}
	
	@Override
	public final String getName() {
		return name;
	}

	@Override
	public final String getFullPath() {
		return fullPath;
	}
	
	/**
	 * Matches white, green, yellow or red ignoring case; any other name returns def. col must be
	 * non-null.
	 */
	private static int parseColor(String col, int def) {
        return col.equalsIgnoreCase("white") ? IndicatorState.WHITE :
        	(col.equalsIgnoreCase("green") ? IndicatorState.GREEN :
        	(col.equalsIgnoreCase("yellow") ? IndicatorState.YELLOW :
        	(col.equalsIgnoreCase("red") ? IndicatorState.RED : def)));
	}
	
	public final int getOffState() {
		return primaryColor;
	}

	public final int getOnState() {
		return secondaryColor;
	}

	/**
	 * The indicator's id is the channel whose non-zero value turns it on.
	 */
	@Override
	public final String getChannelName() {
		return name;
	}
}
