package com.elleren.ecu.table;

import com.elleren.ecu.EcuConfig;
import com.elleren.channel.Channel;
import com.elleren.channel.Table3D;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * Definition of a 3D table; its bins constants and axis channels are looked up lazily in the ECU
 * config and cached.
 */
public final class TableDefinition {
    private final EcuConfig ecu;
    @Getter
    private final String key;
    private final int id;
    @Getter
    private String title;
    @Getter
    private String description;

    // xaxis parameters
    private String xAxisName;
    private Table3D xAxisVariable;   // X bins constant
    private String yAxisName;
    private Table3D yAxisVariable;   // Y bins constant
    private String xBinsName;
    private Table3D zBinsVariable;   // Z bins constant
    private String yBinsName;
    private Channel yAxis;
    @Setter
    private String zBinsName;
    private Channel xAxis;

    private float scale;

    // Sizes
    private int xSize;
    private int ySize;
    private int zSize;
    private String xBins;
    private String yBins;

    public TableDefinition(String title, String description, String key, int id, EcuConfig ecu) {
        this.title = title;
        this.description = description;
        this.key = key;
        this.id = id;
        this.ecu = ecu;
    }

    public void setXYNames(String x, String y) {
        this.xAxisName = x;
        this.yAxisName = y;
    }

    public void setBinsNames(String x, String y) {
        this.xBinsName = x;
        this.yBinsName = y;
    }

    public void setBins(String xBins, String yBins) {
        this.xBins = xBins;
        this.yBins = yBins;
    }

    public void setScale(float s) {
        this.scale = s;
    }

    /**
     * Cached only once found; a null result means the lookup is repeated on the next call.
     */
    public Table3D getXBinsVariable() {
        if (xAxisVariable == null) {
            xAxisVariable = (Table3D) ecu.findVariable(xAxisName);
        }

        return xAxisVariable;
    }

    public Table3D getYBinsVariable() {
        if (yAxisVariable == null) {
            yAxisVariable = (Table3D) ecu.findVariable(xBinsName);
        }

        return yAxisVariable;
    }

    /**
     * zBinsName is null until setZBinsName is called.
     */
    public Table3D getZBinsVariable() {
        if (zBinsVariable == null) {
            zBinsVariable = (Table3D) ecu.findVariable(zBinsName);
        }

        return zBinsVariable;
    }

    /**
     * Channel lookups follow the same rule: only a found channel is cached.
     */
    public Channel getXAxis() {
        if (xAxis == null) {
            xAxis = (ecu.findChannel(yAxisName));
        }

        return xAxis;
    }

    public Channel getYAxis() {
        if (yAxis == null) {
            yAxis = (ecu.findChannel(yBinsName));
        }

        return yAxis;
    }

    /**
     * Runs every lazy lookup. An empty list means all five references resolved.
     */
    public List<String> validate() {
        List<String> rv = new ArrayList<String>();

        // check x axis
        if (this.getXAxis() == null) {
            rv.add("Missing XAxis variable");
        }

        if (this.getYAxis() == null) {
            rv.add("Missing YAxis variable");
        }

        if (this.getXBinsVariable() == null) {
            rv.add("Missing XBins constant");
        }

        if (this.getYBinsVariable() == null) {
            rv.add("Missing YBins constant");
        }

        if (this.getZBinsVariable() == null) {
            rv.add("Missing ZBins constant");
        }

        return rv;
    }

    public void setSizes(int x, int y, int z) {
        xSize = x;
        ySize = y;
        zSize = z;
    }
}
