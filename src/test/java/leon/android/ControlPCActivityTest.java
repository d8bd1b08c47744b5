/*
 * Robolectric tests that drive the main screen and the statement page, menu and dialogs it opens,
 * checking what they write into ControlPCActivity's static device record and shared preferences.
 * openMainScreen resets the static record and channel selection, then builds ControlPCActivity
 * through setup, so each test begins from a fresh, resumed main screen. The helpers open the menu
 * from the main screen's button, click a row, and then run the main looper, so that work the click
 * queues is done before the assertions. Dialogs are found by the same tags that ControlPCActivity
 * passes to show.
 */
package leon.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.nio.charset.Charset;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import leon.android.DataStruct.DeviceData;
import leon.android.DataStruct.EQBand;
import leon.android.dsp_610_am.R;
import leon.android.net.SEff_DownloadActivity;

@RunWith(RobolectricTestRunner.class)
public class ControlPCActivityTest {
    private ControlPCActivity main;

    @Before
    public void openMainScreen() {
        // Static fields outlive each test in the same process, so an earlier test's edits would
        // otherwise leak into this one.
        ControlPCActivity.RcvDeviceData = new DeviceData();
        ControlPCActivity.OutputChannelSel = 0;
        main = Robolectric.buildActivity(ControlPCActivity.class).setup().get();
    }

    /**
     * Runs the main-looper tasks that fall due within 100 ms, such as posted messages and pending
     * fragment transactions.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Opens the menu with the main screen's menu button. */
    private MenuActivity openMenu() {
        main.findViewById(R.id.id_btn_menu).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MenuActivity.class, intent).setup().get();
    }

    /** Opens the menu and clicks one of its rows. */
    private MenuActivity clickMenuRow(int rowId) {
        MenuActivity menu = openMenu();
        menu.findViewById(rowId).performClick();
        // The row click must finish the menu; idle then lets whatever the click queued reach the
        // main screen.
        assertTrue(menu.isFinishing());
        idle();
        return menu;
    }

    private View dialog(String tag) {
        // A tag that was never shown gives null here, and the next line fails with a
        // NullPointerException rather than an assertion message.
        DialogFragment fragment = (DialogFragment) main.getFragmentManager().findFragmentByTag(tag);
        assertTrue(fragment.getDialog().isShowing());
        return fragment.getView();
    }

    @Test
    public void statementShowsUntilItsToggleStoresNull() {
        // onCreate started the statement page because "Statement" had no stored value and its
        // default, "SHOW", is not "NULL".
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(StatementActivity.class.getName(), intent.getComponent().getClassName());
        StatementActivity statement = Robolectric.buildActivity(StatementActivity.class, intent).setup().get();
        View toggle = statement.findViewById(R.id.id_show);
        // Each toggle click flips the stored value between "NULL" and "SHOW"; after the third
        // click it is "NULL" again.
        toggle.performClick();
        assertEquals("NULL", prefs());
        toggle.performClick();
        assertEquals("SHOW", prefs());
        toggle.performClick();
        statement.findViewById(R.id.id_accapt).performClick();
        assertTrue(statement.isFinishing());
        assertFalse(main.isFinishing());

        // A second main screen reads "NULL" and so starts nothing, which the null on the next line
        // confirms.
        Activity again = Robolectric.buildActivity(ControlPCActivity.class).setup().get();
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    private static String prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("SP", Context.MODE_PRIVATE)
                .getString("Statement", null);
    }

    @Test
    public void backOnStatementClosesMainScreen() {
        Intent intent = shadowOf(main).getNextStartedActivity();
        StatementActivity statement = Robolectric.buildActivity(StatementActivity.class, intent).setup().get();
        // Back on the statement page must finish both the page and the main screen under it.
        statement.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertTrue(statement.isFinishing());
        assertTrue(main.isFinishing());
    }

    @Test
    public void menuExitRowClosesMainScreen() {
        clickMenuRow(R.id.id_menu_ly4);
        // In ControlPCActivity, the only call to finish is in its receiver's "BoardCast_EXIT"
        // branch, so this shows that the exit row's message reached it.
        assertTrue(main.isFinishing());
    }

    @Test
    public void menuDownloadRowOpensDownloadScreenAndTouchOutsideCloses() {
        MenuActivity menu = clickMenuRow(R.id.id_menu_ly2);
        assertEquals(SEff_DownloadActivity.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

        menu = openMenu();
        // A down touch at (1, 1) closes only the menu; the main screen stays open.
        menu.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(menu.isFinishing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void bootSoundDialogSetsSourceAsTheListenerMapsIt() {
        // Source 3 starts the dialog with button 2 highlighted, although it is button 3 whose
        // click stores 3 through the listener.
        ControlPCActivity.RcvDeviceData.Default_sound_source = 3;
        clickMenuRow(R.id.ly_item8);
        View root = dialog("bootSoundSetDialogFragment");
        TextView button2 = (TextView) root.findViewById(R.id.id_chs_dialog_btn2);
        int press = main.getResources().getColor(R.color.color_dialogItemTextPress);
        assertEquals(press, button2.getCurrentTextColor());

        root.findViewById(R.id.id_chs_dialog_btn1).performClick();
        assertEquals(1, ControlPCActivity.RcvDeviceData.Default_sound_source);
        assertEquals(press, ((TextView) root.findViewById(R.id.id_chs_dialog_btn1)).getCurrentTextColor());
        assertEquals(main.getResources().getColor(R.color.color_dialogItemTextNormal), button2.getCurrentTextColor());
        button2.performClick();
        assertEquals(0, ControlPCActivity.RcvDeviceData.Default_sound_source);
        // Position 0 is not mapped by the listener, so the value stays at 0.
        root.findViewById(R.id.id_chs_dialog_btn0).performClick();
        assertEquals(0, ControlPCActivity.RcvDeviceData.Default_sound_source);
        root.findViewById(R.id.id_chs_dialog_btn3).performClick();
        assertEquals(3, ControlPCActivity.RcvDeviceData.Default_sound_source);
    }

    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // The touch is placed at half the height and sent through dispatchTouchEvent, so it
        // reaches the slider's onTouchEvent as a real touch would.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, view.getHeight() / 2f, 0));
    }

    @Test
    public void bassPhaseSliderEditsBandOfSelectedChannel() {
        ControlPCActivity.OutputChannelSel = 2;
        EQBand band = ControlPCActivity.RcvDeviceData.OUT_CH[2].EQ[30];
        band.freq = 110;
        band.type = 1;
        main.findViewById(R.id.id_btn_bassphase).performClick();
        idle();
        View root = dialog("bassPhaseSetDialogFragment");
        assertEquals("180°", text(root, R.id.phase_fine));

        View slider = root.findViewById(R.id.id_know_output_delay_seekbar);
        assertTrue(slider.getWidth() > 0);
        // Each touch sets the slider's progress from its x position, and the dialog's listener
        // writes the band's freq and type and the label. The values expected at a quarter, the
        // full width and zero fix that mapping.
        touch(slider, MotionEvent.ACTION_DOWN, slider.getWidth() / 4f);
        assertEquals(65, band.freq);
        assertEquals(3, band.type);
        assertEquals("90°", text(root, R.id.phase_fine));
        touch(slider, MotionEvent.ACTION_MOVE, slider.getWidth());
        assertEquals(200, band.freq);
        assertEquals("360°", text(root, R.id.phase_fine));
        // ACTION_UP is handled like a move, so lifting at x 0 still sets the slider to its zero
        // position.
        touch(slider, MotionEvent.ACTION_UP, 0);
        assertEquals(20000, band.freq);
        assertEquals("0°", text(root, R.id.phase_fine));
        assertEquals(0, ControlPCActivity.RcvDeviceData.OUT_CH[0].EQ[30].freq);

        // Reopened, the dialog shows the zero position that was left.
        root.findViewById(R.id.id_chs_dialog_exit).performClick();
        idle();
        main.findViewById(R.id.id_btn_bassphase).performClick();
        idle();
        assertEquals("0°", text(dialog("bassPhaseSetDialogFragment"), R.id.phase_fine));
    }

    @Test
    public void soundEffectDialogAssignsGroupsAndTogglesLink() {
        ControlPCActivity.RcvDeviceData.High_MemID = 2;
        // GBK bytes are stored one per int; the entries after "Bass" stay zero.
        byte[] name = "Bass".getBytes(Charset.forName("GBK"));
        for (int i = 0; i < name.length; i++) {
            ControlPCActivity.RcvDeviceData.UserGroup[4][i] = name[i];
        }
        clickMenuRow(R.id.ly_item10);
        View root = dialog("soundeffectDialogFragment");
        // Group 2 has no stored name, so its button shows "Effect 2"; Aux_MemID is still 0 and
        // shows "None".
        assertEquals("Effect 2", text(root, R.id.btn_effect_1));
        assertEquals("None", text(root, R.id.btn_effect_2));

        root.findViewById(R.id.btn_effect_2).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("Bass", text(popup, R.id.tv4));
        // The popup shows group 4's stored name and falls back to "Effect 3" for the unnamed group
        // 3.
        assertEquals("Effect 3", text(popup, R.id.tv3));
        popup.findViewById(R.id.tv4).performClick();
        assertEquals(4, ControlPCActivity.RcvDeviceData.Aux_MemID);
        assertEquals("Bass", text(root, R.id.btn_effect_2));

        root.findViewById(R.id.btn_effect_1).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv0).performClick();
        // Choosing row tv0 stores 0 and sets the button's text back to "None".
        assertEquals(0, ControlPCActivity.RcvDeviceData.High_MemID);
        assertEquals("None", text(root, R.id.btn_effect_1));

        View link = root.findViewById(R.id.id_effect_turn);
        // Each click flips SRC_Link_Mem between 1 and 0.
        link.performClick();
        assertEquals(1, ControlPCActivity.RcvDeviceData.SRC_Link_Mem);
        link.performClick();
        assertEquals(0, ControlPCActivity.RcvDeviceData.SRC_Link_Mem);
    }
}
