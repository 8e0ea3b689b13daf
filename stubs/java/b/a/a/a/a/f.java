// Stand-in for the Prolific PL2303 driver's flow control setting.
package b.a.a.a.a;

public enum f {
    OFF
}
