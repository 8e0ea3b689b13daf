// Stand-in for the Prolific PL2303 driver's data bits setting.
package b.a.a.a.a;

public enum e {
    D8
}
