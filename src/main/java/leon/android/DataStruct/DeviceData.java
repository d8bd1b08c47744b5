/*
 * The device record received from the DSP, held in ControlPCActivity.RcvDeviceData. A fresh record
 * is all zero, as one not yet received from the device.
 */
package leon.android.DataStruct;

public class DeviceData {
    public static final int Output_CH_MAX = 8;
    public static final int UserGroup_MAX = 7;
    public static final int UserGroup_NameLength = 16;

    public int Default_sound_source;
    public int SRC_Link_Mem;
    public int High_MemID;
    public int Aux_MemID;
    public int Blue_MemID;
    public int Opt_MemID;
    public int Player_MemID;
    /** Each group's name as GBK bytes, one byte per entry; all zero when no name is stored. */
    public int[][] UserGroup = new int[UserGroup_MAX][UserGroup_NameLength];
    public OutputChannel[] OUT_CH = new OutputChannel[Output_CH_MAX];

    public DeviceData() {
        for (int i = 0; i < Output_CH_MAX; i++) {
            OUT_CH[i] = new OutputChannel();
        }
    }
}
