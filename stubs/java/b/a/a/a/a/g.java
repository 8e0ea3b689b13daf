// Stand-in for the Prolific PL2303 driver's parity setting.
package b.a.a.a.a;

public enum g {
    NONE
}
