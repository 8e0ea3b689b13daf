// Stand-in for the Prolific PL2303 driver's stop bits setting.
package b.a.a.a.a;

public enum h {
    S1
}
