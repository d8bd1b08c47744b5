/*
 * One EQ band of an output channel: its filter frequency and type.
 */
package leon.android.DataStruct;

public class EQBand {
    public int freq;
    public int type;
}
