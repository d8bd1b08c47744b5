/*
 * One output channel of the device record; EQ[30] is the bass phase band.
 */
package leon.android.DataStruct;

public class OutputChannel {
    public static final int EQ_MAX = 31;

    public EQBand[] EQ = new EQBand[EQ_MAX];

    public OutputChannel() {
        for (int i = 0; i < EQ_MAX; i++) {
            EQ[i] = new EQBand();
        }
    }
}
