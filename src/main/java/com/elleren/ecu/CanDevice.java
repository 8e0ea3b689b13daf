package com.elleren.ecu;

/**
 * A CAN device of the project: its definition file (in the project directory), its CAN id and
 * whether its realtime data is polled. Its definition is loaded under the device name.
 */
public final class CanDevice {
    private String name;
    private String definitionFile;
    private int canId;
    private boolean realtime;

    public CanDevice(String name) {
        this(name, "", 0, false);
    }

    public CanDevice(String name, String definitionFile, int canId, boolean realtime) {
        this.name = name;
        this.definitionFile = definitionFile;
        this.canId = canId;
        this.realtime = realtime;
    }

    public String getName() {
        return name;
    }

    public String getDefinitionFile() {
        return definitionFile;
    }

    public int getCanId() {
        return canId;
    }

    public boolean isRealtimeEnabled() {
        return realtime;
    }

    public String getNamespace() {
        return name;
    }
}
