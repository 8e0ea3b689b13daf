// Stand-in for the Prolific PL2303 driver's baud rate setting.
package b.a.a.a.a;

public enum d {
    B57600
}
