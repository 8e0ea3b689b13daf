/*
 * Describes a three-dimensional table. It records the names of its x, y and z bin constants, the
 * names of the channels used as its x and y axes, a scale, and sizes. Bin constants are resolved
 * through the definition as Table3D variables and axes as channels; each is looked up on first
 * request and cached once found. validate calls all five lookups and lists every one that fails,
 * so calling it also resolves them up front.
 */
package com.elleren.ecu.table;

import com.elleren.ecu.EcuConfig;
import com.elleren.channel.Channel;
import com.elleren.channel.Table3D;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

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
    private String xBinsName;
    private Table3D xBinsVariable;   // X bins constant
    private String xAxisName;
    private Table3D yBinsVariable;   // Y bins constant
    private String yBinsName;
    private Table3D zBinsVariable;   // Z bins constant
    private String yAxisName;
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

    /**
     * Each axis pairs a bin constant name with a channel name. The z bins are named separately
     * through setZBinsName.
     */
    public void setXBins(String constant, String channel) {
        this.xBinsName = constant;
        this.xAxisName = channel;
    }

    public void setYBins(String constant, String channel) {
        this.yBinsName = constant;
        this.yAxisName = channel;
    }

    public void setBins(String xBins, String yBins) {
        this.xBins = xBins;
        this.yBins = yBins;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public Table3D getXBinsVariable() {
        if (xBinsVariable == null) {
            // A null result is not cached, so a missing constant is searched for again on every
            // call. A variable that is not a Table3D makes the cast throw.
            xBinsVariable = (Table3D) ecu.findVariable(xBinsName);
        }

        return xBinsVariable;
    }

    public Table3D getYBinsVariable() {
        if (yBinsVariable == null) {
            // This follows the same lazy, retry-on-null pattern as getXBinsVariable.
            yBinsVariable = (Table3D) ecu.findVariable(yBinsName);
        }

        return yBinsVariable;
    }

    public Table3D getZBinsVariable() {
        if (zBinsVariable == null) {
            zBinsVariable = (Table3D) ecu.findVariable(zBinsName);
        }

        return zBinsVariable;
    }

    public Channel getXAxis() {
        if (xAxis == null) {
            // Axes are looked up as channels, unlike the bin constants, which are looked up as
            // variables.
            xAxis = ecu.findChannel(xAxisName);
        }

        return xAxis;
    }

    public Channel getYAxis() {
        if (yAxis == null) {
            yAxis = ecu.findChannel(yAxisName);
        }

        return yAxis;
    }

    /**
     * Checks run in a fixed order, so messages always list the axes first, then the x, y and z
     * bins.
     */
    public List<String> validate() {
        List<String> rv = new ArrayList<String>();

        // check x axis
        if (this.getXAxis() == null) {
            // A missing axis does not stop the remaining checks.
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
