/*
 * Presents a borderless dialog of four buttons for choosing the device's boot sound source. On
 * creation it reads ControlPCActivity.RcvDeviceData.Default_sound_source once to highlight the
 * matching button. Each button click reports its index to the registered listener with the flag
 * true and then updates the highlight locally. The dialog never writes the source value itself, so
 * the listener has to turn the index into a source. Showing and dismissing use transactions that
 * tolerate state loss.
 */
package leon.android;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.lang.reflect.Field;

import leon.android.dsp_610_am.R;

public class BootSoundSetDialogFragment extends DialogFragment
{
    public static final String ST_Data    = "Data";
    public static final String ST_DataOPT = "ST_DataOPT";

    private SetOnClickDialogListener mSetOnClickDialogListener;
    private Button    Exit;
    private TextView  Msg;
    private Button[]  B_Item = new Button[6];
    private int       data   = 0;
    private int       DataOPT = 1;

    /**
     * Set this before the user can click, because both the callback and the highlight change are
     * skipped while it is null.
     */
    public void OnSetOnClickDialogListener(final SetOnClickDialogListener l) {
        this.mSetOnClickDialogListener = l;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Transparent background and no title bar, both requested before the inflated view is
        // returned.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        final View root = inflater.inflate(R.layout.chs_dialog_music_set_booting_sound, container, false);
        initView(root);
        initData();
        initClick();
        return root;
    }

    public static final int    DataOPT_LP   = 1;
    public static final int    DataOPT_HP   = 0;


    private void initView(View root) {
        // Exit cancels the dialog without reporting anything to the listener.
        Exit = (Button) root.findViewById(R.id.id_chs_dialog_exit);
        Exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().cancel();
            }
        });

        Msg = (TextView) root.findViewById(R.id.id_text_msg);
        // Only four of the six array slots are filled; slots 4 and 5 stay null.
        B_Item[0] = (Button) root.findViewById(R.id.id_chs_dialog_btn0);
        B_Item[1] = (Button) root.findViewById(R.id.id_chs_dialog_btn1);

        B_Item[2] = (Button) root.findViewById(R.id.id_chs_dialog_btn2);
        B_Item[3] = (Button) root.findViewById(R.id.id_chs_dialog_btn3);

        Log.e("TAG", "devd90---"+ControlPCActivity.RcvDeviceData.Default_sound_source);
        // Source value to button mapping: 0 to button 0, 5 to button 1, 3 to button 2, 1 to button
        // 3; any other value leaves every button in its layout colour.
        if (ControlPCActivity.RcvDeviceData.Default_sound_source == 1) {
            B_Item[3].setTextColor(getResources().getColor(
                    R.color.color_dialogItemTextPress));
        }

        else if(ControlPCActivity.RcvDeviceData.Default_sound_source == 5)
        {
            B_Item[1].setTextColor(getResources().getColor(
                    R.color.color_dialogItemTextPress));
        }

        else if(ControlPCActivity.RcvDeviceData.Default_sound_source == 3)
        {
            B_Item[2].setTextColor(getResources().getColor(
                    R.color.color_dialogItemTextPress));
        }

        else if(ControlPCActivity.RcvDeviceData.Default_sound_source == 0)
        {
            B_Item[0].setTextColor(getResources().getColor(
                    R.color.color_dialogItemTextPress));
        }



        // B_Item.length - 2 is 4, so the loop covers exactly the filled slots 0..3 and never
        // touches the null ones.
        for (int i = 0; i < B_Item.length - 2; i++) {
            // The index is stored as the tag so the same listener code can tell which button was
            // pressed.
            B_Item[i].setTag(i);
            B_Item[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is the Integer set just above, so unboxing always gets a value for
                    // these four buttons.
                    int pos = (Integer) v.getTag();
                    if (null != mSetOnClickDialogListener) {
                        // The index goes out before the colours change, and it is the raw button
                        // position, not a source value.
                        mSetOnClickDialogListener.onClickDialogListener(pos, true);
                        Log.e("TAG", "dev106==="+pos);
                        // Highlight the chosen item, reset the others
                        switch (pos)
                        {
                            case 0:
                                B_Item[0].setTextColor(getResources().getColor(R.color.color_dialogItemTextPress));
                                B_Item[1].setTextColor(getResources().getColor(R.color.color_dialogItemTextNormal));
                                B_Item[2].setTextColor(getResources().getColor(R.color.color_dialogItemTextNormal));
                                B_Item[3].setTextColor(getResources().getColor(R.color.color_dialogItemTextNormal));
                                break;

                            case 1:
                                B_Item[1].setTextColor(getResources().getColor(R.color.color_dialogItemTextPress));
                                B_Item[0].setTextColor(getResources().getColor(R.color.color_dialogItemTextNormal));
                                B_Item[2].setTextColor(getResources().getColor(R.color.color_dialogItemTextNormal));
                                B_Item[3].setTextColor(getResources().getColor(R.color.color_dialogItemTextNormal));
                                break;

                            case 2:
                                B_Item[2].setTextColor(getResources().getColor(R.color.color_dialogItemTextPress));
                                B_Item[1].setTextColor(getResources().getColor(R.color.color_dialogItemTextNormal));
                                B_Item[0].setTextColor(getResources().getColor(R.color.color_dialogItemTextNormal));
                                B_Item[3].setTextColor(getResources().getColor(R.color.color_dialogItemTextNormal));
                                break;

                            case 3:
                                B_Item[3].setTextColor(getResources().getColor(R.color.color_dialogItemTextPress));
                                B_Item[0].setTextColor(getResources().getColor(R.color.color_dialogItemTextNormal));
                                B_Item[1].setTextColor(getResources().getColor(R.color.color_dialogItemTextNormal));
                                B_Item[2].setTextColor(getResources().getColor(R.color.color_dialogItemTextNormal));
                                break;

                            // Tags are only 0..3, so this branch does nothing in practice.
                            default:
                                break;
                        }
                    }
                }
            });
        }
    }

    private void initData() {

    }

    private void initClick() {

    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // Same reflective set-up as the bass phase dialog: any failure is printed and does not
            // stop the transaction below.
            Class<?> c = DialogFragment.class;
            Field dismissed = c.getDeclaredField("mDismissed");
            dismissed.setAccessible(true);
            dismissed.set(this, false);
            Field shown = c.getDeclaredField("mShownByMe");
            shown.setAccessible(true);
            shown.set(this, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        // Committing with state loss allowed keeps show from throwing after the host activity has
        // saved its state.
        ft.commitAllowingStateLoss();

    }

    @Override
    public void dismiss() {
        // Every dismiss skips the saved-state check.
        this.dismissAllowingStateLoss();
    }

    public interface SetOnClickDialogListener {
        /**
         * position is the button index 0..3; this dialog always passes true for type.
         */
        void onClickDialogListener(int position, boolean type);
    }

}
