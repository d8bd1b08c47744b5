/*
 * Presents a borderless dialog with a slider that edits the EQ[30] band of the selected output
 * channel, held in the shared ControlPCActivity.RcvDeviceData. onCreateView looks up the slider
 * and exit button, loads the current band into the slider, and only then attaches the change
 * listener. Each slider move writes freq and type straight into that shared record and notifies
 * the registered listener with (0, false). Showing and dismissing both use transactions that
 * tolerate state loss.
 */
package leon.android;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.lang.reflect.Field;

import leon.android.dsp_610_am.R;
import leon.tools.MHS_SeekBar;

public class BassPhaseSetDialogFragment extends DialogFragment
{
    public static final String ST_Data    = "Data";
    public static final String ST_DataOPT = "ST_DataOPT";

    private SetOnClickDialogListener mSetOnClickDialogListener;
    private Button    Exit;
    private TextView  Msg;
    private Button[]  B_Item = new Button[6];
    private int       data   = 0;
    private int       DataOPT = 1;
    private TextView  txt_output_msg;
    private TextView  txt_phase;
    private TextView  txt_sub_poplar;
    private MHS_SeekBar seek_bar;

    /**
     * Must be set for the host to hear about slider moves; while it is unset, moves still change
     * the shared EQ record but no one is notified.
     */
    public void OnSetOnClickDialogListener(final SetOnClickDialogListener l) {
        this.mSetOnClickDialogListener = l;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // A fully transparent background lets the layout draw its own frame, and the title feature
        // is requested before the view is returned, so no title bar appears.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        final View root = inflater.inflate(R.layout.chs_dialog_bassphase, container, false);
        // initView has to run first because initData and initClick both use seek_bar, which is
        // only looked up there.
        initView(root);
        initData();
        initClick();
        return root;
    }

    private void initView(View root) {
        seek_bar = (MHS_SeekBar)root.findViewById(R.id.id_know_output_delay_seekbar);


        // Range 0..180 in steps worth 2° each, so the full sweep covers 0..360° and lines up with
        // freq 20..200.
        seek_bar.setProgressMax(180);
        txt_phase = (TextView) root.findViewById(R.id.phase_fine);


        Exit = (Button) root.findViewById(R.id.id_chs_dialog_exit);
        Exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes without writing anything; changes the slider already made stay in
                // the shared record.
                getDialog().cancel();
            }
        });


    }

    // Maps the EQ[30] filter frequency (20..200) to the slider and a 0..360° phase text
    private void initData() {

        // A band of type 0 shows as 0° whatever frequency is stored in it.
        if (ControlPCActivity.RcvDeviceData.OUT_CH[ControlPCActivity.OutputChannelSel].EQ[30].type == 0)
        {
            seek_bar.setProgress(0);
            txt_phase.setText("0°");
        }else if (ControlPCActivity.RcvDeviceData.OUT_CH[ControlPCActivity.OutputChannelSel].EQ[30].freq < 20)
        {
            seek_bar.setProgress(0);
            txt_phase.setText("0°");
        }else if (ControlPCActivity.RcvDeviceData.OUT_CH[ControlPCActivity.OutputChannelSel].EQ[30].freq > 200)
        {
            // Above the window, such as the 20000 that the slider's zero position stores, is 0°.
            seek_bar.setProgress(0);
            txt_phase.setText("0°");
        }else
        {
            // Example: freq 110 gives progress 90 and text (110-20)*2 = 180°.
            seek_bar.setProgress(ControlPCActivity.RcvDeviceData.OUT_CH[ControlPCActivity.OutputChannelSel].EQ[30].freq - 20);
            txt_phase.setText(String.valueOf((ControlPCActivity.RcvDeviceData.OUT_CH[ControlPCActivity.OutputChannelSel].EQ[30].freq - 20)*2) + "°");
        }

    }

    private void initClick() {
        seek_bar.setOnSeekBarChangeListener (new MHS_SeekBar.OnMSBSeekBarChangeListener() {

            @Override
            public void onProgressChanged(MHS_SeekBar seekBar,int progress, boolean fromUser) {

                // Any nonzero position forces the band type to 3; moving back to 0 leaves the type
                // as it was.
                if (progress != 0)
                {
                    ControlPCActivity.RcvDeviceData.OUT_CH[ControlPCActivity.OutputChannelSel].EQ[30].type = 3;
                }
                if (progress >= 180)
                {
                    ControlPCActivity.RcvDeviceData.OUT_CH[ControlPCActivity.OutputChannelSel].EQ[30].freq = 200;  // 360°
                    txt_phase.setText("360°");
                }
                else if (progress <=0)
                {
                    // At 0 the frequency is set to 20000, outside the 20..200 window that the
                    // phase mapping uses.
                    ControlPCActivity.RcvDeviceData.OUT_CH[ControlPCActivity.OutputChannelSel].EQ[30].freq = 20000;
                    txt_phase.setText("0°");
                }
                else
                {
                    // Example: progress 45 stores freq 65 and shows 90°.
                    ControlPCActivity.RcvDeviceData.OUT_CH[ControlPCActivity.OutputChannelSel].EQ[30].freq = progress + 20;
                    txt_phase.setText(String.valueOf(progress*2) + "°");
                }

                if (null != mSetOnClickDialogListener) {
                    // Position and flag are always the same here, so the receiver has to read the
                    // new value from the shared EQ record.
                    mSetOnClickDialogListener.onClickDialogListener(0, false);
                }

            }
        });


    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // Clears this dialog's dismissed and shown flags by reflection; any failure, such as
            // the fields being hidden, is printed and the show still goes ahead.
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
        // Adds this fragment and commits allowing state loss, so showing after the host has saved
        // its state does not throw, though the add may be lost on restore.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();

    }

    @Override
    public void dismiss() {
        // Every dismiss goes through the state-loss-tolerant variant, for the same reason as show.
        this.dismissAllowingStateLoss();
    }

    public interface SetOnClickDialogListener {
        void onClickDialogListener(int position, boolean type);
    }

}
