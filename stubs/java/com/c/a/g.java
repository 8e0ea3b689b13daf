// Stand-in for the FTDI D2xx driver's device description (serial number and description).
package com.c.a;

public class g {
    public String e = "";
    public String f = "";
}
