/*
 * Static Bluetooth connection record shared between screens. WelcomeActivity fills it from the
 * phone's connected profile; "NULL" is the value it uses for no device.
 */
package leon.android.DataStruct;

public class DataStruct {
    public static String BT_ConnectedID = "NULL";
    public static String BT_ConnectedName = "NULL";
    public static String BT_GetName = "NULL";
    public static String BT_GetID = "NULL";
    /** Part of the name that the DSP's Bluetooth module shows; a connected device must contain it. */
    public static String BT_Paired_Name = "DSP";
    public static String BT_ConnectedID_Old = "NULL";
    public static boolean CHS_BT_CONNECTED = false;
}
