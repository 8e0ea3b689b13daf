/*
 * Holds one series row in memory: its row id, name, colour and division, plus the database that
 * produced it. Setting these fields does not change the table.
 */
package com.elleren;

public final class GraphSeries {
    final GraphSeriesDatabase owner;
    public String name;
    public int colour;
    public int division;
    int id;

    GraphSeries(GraphSeriesDatabase graphSeriesDatabase, int id, String name, int colour, int division) {
        this.owner = graphSeriesDatabase;
        this.name = name;
        this.colour = colour;
        this.division = division;
        this.id = id;
    }
}
