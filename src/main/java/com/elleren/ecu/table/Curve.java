/*
 * Describes a two-dimensional curve: its labels, the name of its x-axis table and any number of
 * y-axis tables, axis ranges given as expressions, and notes. Axis tables are resolved by name
 * through the definition on first request and then cached, so the names must be set before the
 * first lookup. Range expressions are parsed when set and evaluated on every getter call. validate
 * reports which named axis tables could not be found.
 */
package com.elleren.ecu.table;

import com.elleren.binding.ConstantExpression;
import com.elleren.binding.Expression;
import com.elleren.expression.NumericExpression;
import com.elleren.ecu.EcuConfig;
import com.elleren.channel.Table3D;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

public final class Curve {

    @Getter
    private String name;
    @Getter
    private String title;

    private EcuConfig ecu;
    /**
     * The first entry serves getFirstLabel, and getLabel(i) reads entry i + 1.
     */
    private ArrayList<String> labels = new ArrayList<String>();

    // xaxis parameters
    @Setter
    private String xAxisName;
    private Table3D xAxisVariable;   // XAxis channel
    private String yAxisName;
    private ArrayList<String> yAxisNames = new ArrayList<String>();
    private ArrayList<String> yAxisLabels = new ArrayList<String>();
    private ArrayList<Table3D> yAxisVariables = new ArrayList<Table3D>();

    @Getter
    private boolean frozen = false;
    @Getter
    private boolean locked = false;  // lock curve

    private NumericExpression xMin = new ConstantExpression(Float.NEGATIVE_INFINITY);
    private NumericExpression xMax = new ConstantExpression(Float.NEGATIVE_INFINITY);
    private int xCount;

    private NumericExpression yMin = new ConstantExpression(Float.NEGATIVE_INFINITY);
    private NumericExpression yMax = new ConstantExpression(Float.NEGATIVE_INFINITY);
    private int yCount;

    private ArrayList<String> notes = new ArrayList<String>();

    // Curve properties
    public boolean computed = false;
    private ArrayList<String> extraLabels = new ArrayList<String>();

    public Curve(String name, String title, EcuConfig ecu) {
        this.name = name;
        this.title = title;
        this.ecu = ecu;
    }

    /**
     * The byte argument is not stored; choosing this constructor is what marks the curve as
     * computed.
     */
    public Curve(String name, String title, EcuConfig ecu, byte computed_y) {
        this.name = name;
        this.title = title;
        this.ecu = ecu;

        computed = true;
    }

    public void addLabel(String label) {
        labels.add(label);
        labels.trimToSize();
    }

    public void addLabels(String[] s) {
        labels.addAll(Arrays.asList(s));
        labels.trimToSize();
    }

    public String getFirstLabel() {
        return labels.size() > 0 ? labels.get(0) : null;
    }

    public String getLabel(int i) {
        // Extra labels take priority. With one extra label and labels [a, b, c], getLabel(0)
        // returns the extra label and getLabel(1) returns c.
        return extraLabels.size() > i ? extraLabels.get(i) : labels.size() > i + 1 ? labels.get(i + 1) : null;
    }

    public float getXMin() {
        return xMin.getValue();
    }

    public void setXMin(String expression) {
        xMin = Expression.parseNumeric(expression, ecu);
    }

    public float getXMax() {
        return xMax.getValue();
    }

    public void setXMax(String expression) {
        xMax = Expression.parseNumeric(expression, ecu);
    }

    public float getYMin() {
        return yMin.getValue();
    }

    public void setYMin(String expression) {
        yMin = Expression.parseNumeric(expression, ecu);
    }

    public float getYMax() {
        return yMax.getValue();
    }

    public void setYMax(String expression) {
        yMax = Expression.parseNumeric(expression, ecu);
    }

    public int getXCount() {
        return xCount;
    }

    public void setAxisNames(String x, String y) {
        xAxisName = x;
        yAxisName = y;
    }

    public void addYAxis(String name) {
        yAxisNames.add(name);
        // A null label keeps yAxisLabels aligned by index with yAxisNames.
        yAxisLabels.add(null);

        yAxisNames.trimToSize();
        yAxisLabels.trimToSize();
    }

    public void addYAxisWithLabel(String name, String label) {
        yAxisNames.add(name);
        yAxisLabels.add(label);

        yAxisNames.trimToSize();
        yAxisLabels.trimToSize();
    }

    public Table3D getYAxisVariable(int idx) {
        // This triggers the lazy resolution in getYAxisVariables.
        return getYAxisVariables().get(idx);
    }

    public void setXAxis(String min, String max, int size) {
        xMin = Expression.parseNumeric(min, ecu);
        xMax = Expression.parseNumeric(max, ecu);
        xCount = size;
    }

    public void setYAxis(String min, String max, int size) {
        yMin = Expression.parseNumeric(min, ecu);
        yMax = Expression.parseNumeric(max, ecu);
        yCount = size;
    }

    public void freeze() {
        this.frozen = true;
    }

    public int getYCount() {
        return yCount;
    }

    public Table3D getXAxisVariable() {
        if (xAxisVariable == null) {
            // A variable that is not a Table3D makes this cast throw. A null result leaves the
            // field empty, so the lookup runs again on the next call.
            xAxisVariable = ((Table3D) ecu.findVariable(xAxisName));
        }

        return xAxisVariable;
    }

    public ArrayList<Table3D> getYAxisVariables() {
        // Resolution runs only while the list is empty, so every y-axis name must be added before
        // the first call. A failed lookup is kept as a null entry.
        if (yAxisVariables.size() == 0) {
            for (String name : yAxisNames) {
                yAxisVariables.add((Table3D) ecu.findVariable(name));
            }
            yAxisVariables.trimToSize();
        }
        return yAxisVariables;
    }

    public void addNote(String note) {
        notes.add(note);
        notes.trimToSize();
    }

    /**
     * Add extra label, but don't set it to the labels-member
     */
    public void addExtraLabel(String label) {
        extraLabels.add(label);
    }

    public List<String> validate() {
        List<String> rv = new ArrayList<String>();

        // check x axis
        if (this.getXAxisVariable() == null) {
            // The getter is used rather than the field, so validation also performs the lookup.
            rv.add("Missing XAxis variable");
        }

        // Each null entry adds its own message, so the count of repeats equals the number of
        // missing tables.
        for (Table3D chan : this.getYAxisVariables()) {
            if (chan == null) {
                rv.add("Missing YAxis variable");
            }
        }

        return rv;
    }
}
