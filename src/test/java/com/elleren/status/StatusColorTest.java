/*
 * withColor("red") must give the on state DANGER while the off state stays INACTIVE.
 */
package com.elleren.status;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StatusColorTest {

    @Test
    public void colourSetsTheOnStateAndLeavesTheOffStateWhite() {
        StatusColor fan = new StatusColor(null, "fanOn", "Fan off", "Fan on").withColor("red");
        assertEquals(IndicatorState.DANGER, fan.getOnState());
        assertEquals(IndicatorState.INACTIVE, fan.getOffState());
    }
}
