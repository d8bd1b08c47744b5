/*
 * Presents a dialog for assigning one of seven sound-effect groups (indices 0 to 6) to each of
 * five inputs, reading and writing the shared fields of ControlPCActivity.RcvDeviceData directly.
 * onCreateView runs initView, then initData, then initClick, and that order is required because
 * the later two use the widgets initView looks up. Each input button opens a drop-down popup whose
 * seven rows are labeled with user group names decoded from GBK bytes, or with string resources
 * when no name is stored. Choosing a row writes its index into the matching *_MemID field,
 * repaints the buttons through initData and closes the popup. show and dismiss both allow state
 * loss.
 */
package leon.android;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;

import leon.android.dsp_610_am.R;
import leon.android.util.ScreenUtils;

public class SoundeffectDialogFragment extends DialogFragment{
    private SetOnClickDialogListener mSetOnClickDialogListener;
    public static final String ST_Data = "Data";
    private Button Exit;
    private View layoutLeft;
    private PopupWindow popLeft;
    private TextView Msg;
    private ImageView image_turn;
    /**
     * Slot i in img_effect and btn_effect stands for the same input. 0 is High, 1 Aux, 2 Blue, 3
     * Opt and 4 Player, which is the order initData and the selection switch use.
     */
    private ImageView img_effect[] = new ImageView[5];
    private Button btn_effect[] = new Button[5];
    /**
     * Stays empty until a popup is inflated. setGroupName dereferences these entries, so it may
     * only run after a popup's rows have been bound.
     */
    private TextView textViews[] = new TextView[7];
    public interface SetOnClickDialogListener {
        public void onClickDialogListener(int position, boolean isChecked);
    }

    public void OnSetOnClickDialogListener(SetOnClickDialogListener listener) {
        this.mSetOnClickDialogListener = listener;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // A ColorDrawable of 0 is fully transparent, so only the inflated layout's own background
        // shows around the dialog.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);  //无标题
        View view = inflater.inflate(R.layout.chs_dialog_sound_effect, container, false);
        initView(view);
        initData();
        initClick();
        return view;
    }
    /*初始化控件*/
    private void initView(View view) {
         Exit = (Button) view.findViewById(R.id.id_chs_dialog_exit);
         Exit.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 // cancel() takes the dialog's cancel path, which also dismisses it, so the Exit
                 // button needs no further handling.
                 SoundeffectDialogFragment.this.getDialog().cancel();
             }
         });
    
         Msg = (TextView) view.findViewById(R.id.id_text_msg);
    
         // The image IDs follow the same High, Aux, Bluetooth, Optical, Player order as the
         // buttons below and the *_MemID fields.
         img_effect[0] = (ImageView) view.findViewById(R.id.img_hilevel);
         img_effect[1] = (ImageView) view.findViewById(R.id.img_aux);
         img_effect[2] = (ImageView) view.findViewById(R.id.img_bluetooth);
         img_effect[3] = (ImageView) view.findViewById(R.id.img_optical);
         img_effect[4] = (ImageView) view.findViewById(R.id.img_player);
    
         btn_effect[0] = (Button) view.findViewById(R.id.btn_effect_1);
         btn_effect[1] = (Button) view.findViewById(R.id.btn_effect_2);
         btn_effect[2] = (Button) view.findViewById(R.id.btn_effect_3);
         btn_effect[3] = (Button) view.findViewById(R.id.btn_effect_4);
         btn_effect[4] = (Button) view.findViewById(R.id.btn_effect_5);
    
         image_turn = (ImageView) view.findViewById(R.id.id_effect_turn);
    }
    /**
     * Returns true as soon as any of the first 15 entries is nonzero, and false only when all 15
     * are zero. For example, {0, 0, 0x41, ...} returns true at i = 2. The array must hold at least
     * 15 entries, or the loop throws ArrayIndexOutOfBoundsException.
     */
    private boolean checkUserGroupByteNull(int checkNull[]) {
        for (int i = 0; i < 15; i++) {
            if (checkNull[i] != 0x00) {
                return true;
            }
        }
        return false;
    }
    /*转换为字符*/
    private String getGBKString(int nameToString[]) {
        // Each of the first 13 entries is truncated to a byte, and the nonzero ones are counted.
        // The first count bytes of the 16-byte buffer are then decoded as GBK. For example, {0x41,
        // 0x42, 0, ...} gives count 2 and the string "AB". If the GBK charset were unsupported,
        // the exception is only printed and null is returned.
        String str = null;
        int count = 0;
        byte[] bt = new byte[16];
        for (int i = 0; i < bt.length; i++) {
            bt[i] = 0;
        }
        // Only 13 entries are read, even though the buffer holds 16 and checkUserGroupByteNull
        // scans 15. The input must have at least 13 entries.
        for (int i = 0; i < 13; i++) {
            if (nameToString[i] != 0x00) {
                bt[i] = (byte) nameToString[i];
                count++; // 计算不为空白的
            }
        }
        try {
            byte[] name = new byte[count];
            for (int i = 0; i < count; i++) {
                name[i] = bt[i];
            }
            str = new String(name, "GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        System.out.println("BUG 输入的文字：" + str);
        return str;
    }
    /*设置自定义名字，没有自定义则使用默认名字*/
    private void setGroupName() {
        // Starts at 1, so textViews[0] keeps the text from the pop_menu layout. Rows 1 to 6 get
        // either the stored group name or the fixed Sound_EFF1 to Sound_EFF6 strings.
        for (int i = 1; i < 7; i++) {
            // A custom name is used only when some byte is nonzero and the decoded text is not
            // empty. Otherwise the switch supplies the resource string for that row.
            if (checkUserGroupByteNull(ControlPCActivity.RcvDeviceData.UserGroup[i])
                    && (!getGBKString(ControlPCActivity.RcvDeviceData.UserGroup[i]).equals(""))) {
                textViews[i].setText(getGBKString(ControlPCActivity.RcvDeviceData.UserGroup[i]));
            } else {
                switch (i) {
                case 1:
                    textViews[i]
                            .setText(getResources().getString(R.string.Sound_EFF1));
                    break;
                case 2:
                    textViews[i]
                            .setText(getResources().getString(R.string.Sound_EFF2));
                    break;
                case 3:
                    textViews[i]
                            .setText(getResources().getString(R.string.Sound_EFF3));
                    break;
                case 4:
                    textViews[i]
                            .setText(getResources().getString(R.string.Sound_EFF4));
                    break;
                case 5:
                    textViews[i]
                            .setText(getResources().getString(R.string.Sound_EFF5));
                    break;
                case 6:
                    textViews[i]
                            .setText(getResources().getString(R.string.Sound_EFF6));
                    break;
                }
            }
        }
    }
    /**
     * Applies the same custom-name test as setGroupName, but for a single group index. The
     * fallback is the Sound_EFF string with the number appended, so i = 3 yields that text
     * followed by "3". i must be a valid index into UserGroup.
     */
    private String getGroupName(int i) {
        String str;
        if (checkUserGroupByteNull(ControlPCActivity.RcvDeviceData.UserGroup[i])
                && (!getGBKString(ControlPCActivity.RcvDeviceData.UserGroup[i]).equals(""))) {
            str = getGBKString(ControlPCActivity.RcvDeviceData.UserGroup[i]);
        } else {
            str = getResources().getString(R.string.Sound_EFF) + i;
        }
        return str;
    }
    /**
     * Repaints every control from RcvDeviceData. SRC_Link_Mem 0 shows the normal switch image and
     * any other value shows the pressed one. Each input whose ID is 0 shows the "none" string, and
     * any other ID shows that group's name. Picking row 0 in a popup therefore makes the button
     * read "none".
     */
    private void initData() {
        if (ControlPCActivity.RcvDeviceData.SRC_Link_Mem == 0) {
            image_turn.setImageResource(R.drawable.effectswit_normal);
        } else {
            image_turn.setImageResource(R.drawable.effectswit_press);
        }
        if (ControlPCActivity.RcvDeviceData.High_MemID != 0) {
            btn_effect[0].setText(getGroupName(ControlPCActivity.RcvDeviceData.High_MemID));
        } else {
            btn_effect[0].setText(getResources().getString(R.string.none));
        }
    
        if (ControlPCActivity.RcvDeviceData.Aux_MemID != 0) {
            btn_effect[1].setText(getGroupName(ControlPCActivity.RcvDeviceData.Aux_MemID));
        } else {
            btn_effect[1].setText(getResources().getString(R.string.none));
        }
    
        if (ControlPCActivity.RcvDeviceData.Blue_MemID != 0) {
            btn_effect[2].setText(getGroupName(ControlPCActivity.RcvDeviceData.Blue_MemID));
        } else {
            btn_effect[2].setText(getResources().getString(R.string.none));
        }
        if (ControlPCActivity.RcvDeviceData.Opt_MemID != 0) {
            btn_effect[3].setText(getGroupName(ControlPCActivity.RcvDeviceData.Opt_MemID));
        } else {
            btn_effect[3].setText(getResources().getString(R.string.none));
        }
        if (ControlPCActivity.RcvDeviceData.Player_MemID != 0) {
            btn_effect[4].setText(getGroupName(ControlPCActivity.RcvDeviceData.Player_MemID));
        } else {
            btn_effect[4].setText(getResources().getString(R.string.none));
        }
    }
    /*初始化点击事件*/
    private void initClick() {
        // Toggles between exactly 0 and 1. Any nonzero stored value becomes 0 on the next tap, and
        // the image changes with it.
        image_turn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ControlPCActivity.RcvDeviceData.SRC_Link_Mem == 0) {
                    ControlPCActivity.RcvDeviceData.SRC_Link_Mem = 1;
                    image_turn.setImageResource(R.drawable.effectswit_press);
                } else {
                    ControlPCActivity.RcvDeviceData.SRC_Link_Mem = 0;
                    image_turn.setImageResource(R.drawable.effectswit_normal);
                }
                System.out.println("BUG 进来了咯" + ControlPCActivity.RcvDeviceData.SRC_Link_Mem);
            }
        });
    
        // The loop variable i is not effectively final, so each listener cannot capture it.
        // Storing it as the view's tag lets the listener recover the button index.
        for (int i = 0; i < btn_effect.length; i++) {
            btn_effect[i].setTag(i);
            btn_effect[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View clickView) {
                    final int index = (Integer) clickView.getTag();
                    // Tapping a button while its popup is open only closes that popup. It does not
                    // open a second one.
                    if (popLeft != null && popLeft.isShowing()) {
                        popLeft.dismiss();
                    } else {
                        // The menu is inflated again every time a popup opens. textViews is
                        // rebound to the new rows, and labels and listeners are set on them
                        // afresh.
                        layoutLeft = LayoutInflater.from(getActivity()).inflate(R.layout.pop_menu, null);

                        textViews[0] = (TextView) layoutLeft.findViewById(R.id.tv0);
                        textViews[1] = (TextView) layoutLeft.findViewById(R.id.tv1);
                        textViews[2] = (TextView) layoutLeft.findViewById(R.id.tv2);
                        textViews[3] = (TextView) layoutLeft.findViewById(R.id.tv3);
                        textViews[4] = (TextView) layoutLeft.findViewById(R.id.tv4);
                        textViews[5] = (TextView) layoutLeft.findViewById(R.id.tv5);
                        textViews[6] = (TextView) layoutLeft.findViewById(R.id.tv6);
    
                        setGroupName();
                        // Tags 0 to 6 are the group indices that a row click writes into the
                        // chosen input's *_MemID field.
                        for (int t = 0; t < textViews.length; t++) {
                            textViews[t].setTag(t);
                        }
                        for (int t = 0; t < textViews.length; t++) {
                            textViews[t].setVisibility(View.VISIBLE);
                        }

                        // The popup is as wide as the clicked button and 500 pixels tall. The last
                        // argument makes it focusable, and it opens below the anchor through
                        // showAsDropDown.
                        popLeft = new PopupWindow(layoutLeft, btn_effect[index].getWidth(), 500, true); // 创建一个布局，，设置宽和高
                        popLeft.setClippingEnabled(false);
                        ColorDrawable cd = new ColorDrawable(getResources().getColor(R.color.white));
                        popLeft.setBackgroundDrawable(cd);
                        popLeft.update();
                        popLeft.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
                        popLeft.setTouchable(true);
                        popLeft.setOutsideTouchable(true); // 设置之外的弹出打开触摸事件
                        popLeft.setFocusable(true);
    
                        popLeft.showAsDropDown(btn_effect[index]);  //显示在btn下方
                        popLeft.setTouchInterceptor(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                // A touch outside the popup closes it and is consumed. All other
                                // events return false, so they still reach the popup's rows.
                                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                                    popLeft.dismiss();
                                    return true;
                                }
                                return false;
                            }
                        });
    
                        for (int y = 0; y < textViews.length; y++) {
                            // index is captured from the enclosing click, so every row in this
                            // popup writes to the same input. The row's tag supplies the value to
                            // store.
                            textViews[y].setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    int groupIndex = (Integer) arg0.getTag();
                                    switch (index) {
                                    case 0:
                                        ControlPCActivity.RcvDeviceData.High_MemID = groupIndex;
                                        break;
                                    case 1:
                                        ControlPCActivity.RcvDeviceData.Aux_MemID = groupIndex;
                                        break;
                                    case 2:
                                        ControlPCActivity.RcvDeviceData.Blue_MemID = groupIndex;
                                        break;
                                    case 3:
                                        ControlPCActivity.RcvDeviceData.Opt_MemID = groupIndex;
                                        break;
                                    case 4:
                                        ControlPCActivity.RcvDeviceData.Player_MemID = groupIndex;
                                        break;
                                    }
                                    // initData runs before dismiss so that the button text shows
                                    // the new assignment as soon as the popup closes.
                                    initData();
                                    popLeft.dismiss();
                                }
                            });
                        }
    
                    }
                }
            });
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Any exception thrown in this reflective block is only printed, so the transaction below
        // always runs.
        try {
            Class cls=DialogFragment.class;  

            Field dismissed=cls.getDeclaredField("mDismissed");  
            dismissed.setAccessible(true);  
            dismissed.set(this, false);   
            Field shownByMe=cls.getDeclaredField("mShownByMe");  
            shownByMe.setAccessible(true);  
            shownByMe.set(this, false);  
            } catch (Exception e) {  
            e.printStackTrace();  
        }  
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        // commitAllowingStateLoss lets show be called after the host's state has been saved
        // without throwing IllegalStateException, though the add is then not kept in saved state.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void dismiss() {
        // Every dismiss goes through dismissAllowingStateLoss, so closing the dialog late in the
        // host's lifecycle does not throw.
        dismissAllowingStateLoss();
    }
    
    /**
     * 计算左侧菜单弹出框的位置
     */
    private int[] calculatePopWindowPos(View anchorView, View contentView) {
        final int windowPos[] = new int[2];
        final int anchorLoc[] = new int[2];
        // 获取锚点View在屏幕上的左上角坐标位置
        anchorView.getLocationOnScreen(anchorLoc);
        final int anchorHeight = anchorView.getHeight();
        // 获取屏幕的高宽
        final int screenHeight = ScreenUtils.getScreenHeight(anchorView.getContext());
        int screenWidth = ScreenUtils.getScreenWidth(anchorView.getContext());
        // 计算contentView的高宽
        contentView.measure(0, 0);
        int popHeight = contentView.getMeasuredHeight();
        int popWidth = contentView.getMeasuredWidth();
        // 判断需要向上弹出还是向下弹出显示
        final boolean isNeedShowUp = (screenHeight - anchorLoc[1] - anchorHeight < popHeight);
        System.out.println("BUG 得到的值为" + screenWidth + "=-=-=-=-=" + popWidth);
        if (isNeedShowUp) {
            windowPos[0] = screenWidth - popWidth;
            windowPos[1] = anchorLoc[1] - popHeight
                    + (int) getResources().getDimension(R.dimen.space_30);
        } else {
            windowPos[0] = screenWidth - popWidth;
            windowPos[1] = anchorLoc[1] + anchorHeight
                    - (int) getResources().getDimension(R.dimen.space_30);
        }
        return windowPos;
    }
}
