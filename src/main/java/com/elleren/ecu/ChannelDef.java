/*
 * Describes one output channel: its name, a formula parsed against the owning EcuConfig, data
 * type, units, byte size and byte offset, and the channel it resolves to.
 * EcuConfig.addOutputChannel creates these, and EcuConfig.layoutChannels later fills in the size,
 * the offset and the resolved channel for each one in list order.
 */
package com.elleren.ecu;

import com.elleren.binding.Expression;
import com.elleren.binding.Formula;
import com.elleren.binding.Literal;
import com.elleren.channel.Channel;

public final class ChannelDef {
    private String name;
    private Formula formula;
    private String dataType;
    private String units;
    private Channel variable;
    private int size;
    private int offset;
    private EcuConfig owner;

    public ChannelDef(String name, String formula, String dataType, String units, EcuConfig owner) {
        this.formula = new Literal("");
        this.name = name;
        this.units = units;
        // The second argument is parsed as a formula; EcuConfig.addOutputChannel passes its label
        // here.
        this.formula = Expression.parseFormula(formula, owner);
        this.dataType = dataType;
        // Four bytes stays as the size for any data type that layoutChannels does not recognise
        // (it handles only float, double and int), and offset 0 holds until layoutChannels assigns
        // a position.
        this.size = 4;
        this.offset = 0;
        this.owner = owner;
    }

    public final String getName() {
        return this.name;
    }

    public final String getFormula() {
        return this.formula.getText();
    }

    public final String getDataType() {
        return this.dataType;
    }

    public final int getSize() {
        return this.size;
    }

    public final void setSize(int size) {
        this.size = size;
    }

    public final void setOffset(int offset) {
        this.offset = offset;
    }

    public final String getUnits() {
        return this.units;
    }

    public final Channel getVariable() {
        return this.variable;
    }

    public final void setVariable(Channel variable) {
        this.variable = variable;
    }
}
