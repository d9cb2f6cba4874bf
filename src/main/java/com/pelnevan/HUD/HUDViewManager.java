/*
 * Builds and drives a floating heads-up overlay window through EasyFloat, showing the next turn
 * arrow, road name and distance, the current speed, a drawn speed-limit sign and speed-camera
 * details. The constructor reads the display size, inflates one of three layouts chosen by the
 * size number stored in HUDsize.txt, caches its views, wires the listeners, and then restores the
 * saved background alpha and the size radio selection. Callers show or dismiss the window and call
 * updateView repeatedly. Each refresh reads values from HUDData.instance() and redraws only while
 * isForeground is false and hidden mode is off. Alpha is saved to SharedPreferences, while a size
 * change is written to the size file and followed by a restart broadcast.
 */
package com.pelnevan.HUD;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lzf.easyfloat.EasyFloat;
import com.lzf.easyfloat.enums.ShowPattern;
import com.lzf.easyfloat.enums.SidePattern;
import com.pelnevan.util.BitmapUtils;
import com.ixretix.S1.Papago;
import com.ixretix.s1OBU.R;
import com.ixretix.stt2navi.FileUtil;

import java.io.File;

public class HUDViewManager {

    final String TAG = "HUDViewManager";
    final String EasyFloatTAG = "HUDView";
    Context _context;
    /**
     * Static, so every instance shares one value. updateView does nothing at all while this is
     * true.
     */
    public static boolean isForeground = true;
    RelativeLayout hudView;
    LinearLayout llRoadInfo, llSpeedInfo, llSpeedCameraInfo, llSCSpeedCameraInfo, llMainInfo;
    TextView tvSpeedHour, tvSpeedHourUnit, tvNextAddress, tvNextDistance, tvNextDistanceUnit, tvSpeedCameraDistance, tvSpeedCameraUnit,tvSCSpeedCameraDistance,tvSCSpeedCameraTime,tvSCSpeedCameraUnit;
    ImageView ivSpeedLimit, ivNextDirection, ivSpeedCamera,ivSCSpeedCamera;
    /**
     * Bound to the looper of the thread that constructs the manager. It is used only to delay
     * saving the alpha setting.
     */
    Handler mHandler = new Handler();
    SeekBar sbAlphaSet;
    ToggleButton tbOpenSetting;
    ImageButton btCloseSetting;
    ImageButton btHideMode;
    RelativeLayout rlAllInfo, rlSetting;
    Button btExitHideMode;
    RadioGroup rghudsize;
    RadioButton rbhudsmall,rbhudmediunm,rbhudlarge;

    int displayWidth = 0;
    int displayHeight = 0;
    /**
     * Set by the hide and exit-hide buttons and cleared by showHUDView. While true, updateView
     * skips every data refresh.
     */
    boolean isHideMode = false;

    public HUDViewManager(Context context){
        _context = context;
        // Order matters here: findViewsId must run before loadViewConfig, which touches rlAllInfo,
        // sbAlphaSet and the radio buttons cached there.
        initDisplaySize();
        findViewsId();
        loadViewConfig();
    }

    public void showHUDView(){
        // The check is done without a tag, so a second call while any EasyFloat window is up
        // creates no duplicate and leaves the panel state untouched.
        if (!EasyFloat.isShow()){
            // The window stays up in every app state and snaps to a screen side after dragging.
            // The status-bar height is used as the top border and start offset so the window
            // starts below the bar. The tag lets dismiss, hide and show find this window later.
            EasyFloat.with(_context)
                    .setShowPattern(ShowPattern.ALL_TIME)
                    .setSidePattern(SidePattern.RESULT_SIDE)
                    .setLayout(hudView)
                    .setBorder(0, getStatusBarHeight())//给边界一些偏移距离
                    .setLocation(0, getStatusBarHeight())
                    .setTag(EasyFloatTAG)
                    .show();
            // Each fresh show resets the panel: settings closed, information visible, hidden mode
            // off.
            closeSettingView();
            rlAllInfo.setVisibility(View.VISIBLE);
            isHideMode = false;
            exitHiddenMode();
            Log.i(TAG, "showHUDView: ");
        }
    }

    public void dismissHUDView(){
        EasyFloat.dismiss(EasyFloatTAG);
        Log.i(TAG, "dismissHUDView: ");
    }

    public void updateView(){
        // Worked cases: isForeground false with hidden mode off runs all six updates. isForeground
        // false with hidden mode on only reveals the exit button. isForeground true does nothing.
        if (!isForeground && !isHideMode){
            updateNextDirection();
            updateNextAddress();
            updateNextDistance();
            updateSpeedHour();
            updateSpeedLimit();
            updateSpeedCameraInfo();
        }else if (!isForeground){
            btExitHideMode.setVisibility(View.VISIBLE);
        }
    }

    public boolean isShow(){
        return EasyFloat.isShow(EasyFloatTAG);
    }

    /**
     * getIdentifier returns 0 when the system dimension is missing, so that case and a null
     * context both yield 0.
     */
    public int getStatusBarHeight() {
        if (_context != null) {
            int resourceId = _context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                return _context.getApplicationContext().getResources().getDimensionPixelSize(resourceId);
            }
        }
        return 0;
    }

    private void setBackGroundAlpha(int alpha){
        // Values outside 0–255, the Drawable alpha range, are ignored. The alpha applies to the
        // background of rlAllInfo only, not to its text.
        if (hudView != null && alpha >= 0 && alpha <= 255){
            rlAllInfo.getBackground().setAlpha(alpha);
        }
    }

    private void findViewsId(){
        // The layout must be inflated first because every lookup below searches inside it.
        hudView = selectResolutionHUDLayout();
        llRoadInfo = hudView.findViewById(R.id.ll_road_info);
        llSpeedInfo = hudView.findViewById(R.id.ll_speed_info);
        tvSpeedHour = hudView.findViewById(R.id.tv_speedHour);
        tvSpeedHourUnit = hudView.findViewById(R.id.tv_speedHour_unit);
        ivSpeedLimit = hudView.findViewById(R.id.iv_speedLimit);
        tvNextAddress = hudView.findViewById(R.id.tv_nextAddress);
        ivNextDirection = hudView.findViewById(R.id.tv_nextDirection);
        tvNextDistance = hudView.findViewById(R.id.tv_nextDistance);
        tvNextDistanceUnit = hudView.findViewById(R.id.tv_nextDistance_unit);
        llSpeedCameraInfo = hudView.findViewById(R.id.ll_speed_camera_info);
        llSCSpeedCameraInfo = hudView.findViewById(R.id.ll_sc_speed_camera_info);
        tvSpeedCameraDistance = hudView.findViewById(R.id.tv_speed_camera_distance);
        tvSpeedCameraUnit = hudView.findViewById(R.id.tv_speed_camera_unit);
        ivSpeedCamera = hudView.findViewById(R.id.iv_speed_camera);
        sbAlphaSet = hudView.findViewById(R.id.sb_alpha_set);
        sbAlphaSet.setOnSeekBarChangeListener(seekBarChangeListener);
        tbOpenSetting = hudView.findViewById(R.id.tb_open_setting);
        tbOpenSetting.setOnClickListener(viewOnClickListener);
        rlSetting = hudView.findViewById(R.id.rl_setting);
        btCloseSetting = hudView.findViewById(R.id.bt_close_setting);
        btCloseSetting.setOnClickListener(viewOnClickListener);
        rlAllInfo = hudView.findViewById(R.id.rl_all_info);
        btHideMode = hudView.findViewById(R.id.bt_hide_mode);
        btHideMode.setOnClickListener(viewOnClickListener);
        btExitHideMode = hudView.findViewById(R.id.bt_exit_hide_mode);
        btExitHideMode.setOnClickListener(viewOnClickListener);
        llMainInfo = hudView.findViewById(R.id.ll_main_info);
        // These four information views have no dedicated case in onClick, so tapping them falls to
        // its default branch and launches the navigation app.
        ivNextDirection.setOnClickListener(viewOnClickListener);
        llRoadInfo.setOnClickListener(viewOnClickListener);
        llMainInfo.setOnClickListener(viewOnClickListener);
        llSpeedCameraInfo.setOnClickListener(viewOnClickListener);
        rghudsize = hudView.findViewById(R.id.rg_hud_size);
        rbhudsmall = hudView.findViewById(R.id.rb_hud_small);
        rbhudmediunm = hudView.findViewById(R.id.rb_hud_medium);
        rbhudlarge = hudView.findViewById(R.id.rb_hud_large);
        tvSCSpeedCameraDistance = hudView.findViewById(R.id.tv_sc_speed_camera_distance);
        tvSCSpeedCameraTime = hudView.findViewById(R.id.tv_sc_speed_camera_time);
        tvSCSpeedCameraUnit = hudView.findViewById(R.id.tv_sc_speed_camera_unit);
        ivSCSpeedCamera = hudView.findViewById(R.id.iv_sc_speed_camera);
    }

    private RelativeLayout selectResolutionHUDLayout(){
        RelativeLayout hudView;
        LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int hudsize = getHUDsize();
        // Worked mapping: size 0 gives the small layout and 1 the medium one. Any other value,
        // such as 2 or 7, gives the large layout.
        if (hudsize == 0) hudView = (RelativeLayout) inflater.inflate(R.layout.hud_view,null);
        else if (hudsize == 1) hudView = (RelativeLayout) inflater.inflate(R.layout.hud_view_medium,null);
        else hudView = (RelativeLayout) inflater.inflate(R.layout.hud_view_large,null);
        return hudView;
    }

    @SuppressLint("SetTextI18n")
    private void updateNextDirection(){
        if (ivNextDirection != null){
            // Only codes 0–65 have an arrow image. For example, code 12 loads the asset
            // HUDDirection/ID_IMG_UI_NTIL12_00.png, while -1 or 66 hides the road row.
            if (HUDData.instance().nextDirection < 0 || HUDData.instance().nextDirection >= 66){
                llRoadInfo.setVisibility(View.GONE);
            }else {
                ivNextDirection.setImageBitmap(BitmapUtils.getBitmapFromAsset(_context,"HUDDirection/ID_IMG_UI_NTIL" + HUDData.instance().nextDirection + "_00.png"));
                llRoadInfo.setVisibility(View.VISIBLE);
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private void updateNextAddress(){
        if (tvNextAddress != null){
            String nextRoadName = HUDData.instance().getNextRoadName();
            // updateView calls this after updateNextDirection, so the visibility set here for the
            // shared road row is the one that stays. An empty name hides the row even when an
            // arrow was loaded.
            if (!nextRoadName.equals("")){
                llRoadInfo.setVisibility(View.VISIBLE);
                // contentEquals compares against the CharSequence already shown, so setText runs
                // only when the name changes.
                if (!nextRoadName.contentEquals(tvNextAddress.getText())){
                    tvNextAddress.setText(nextRoadName);
                }
            }else {
                llRoadInfo.setVisibility(View.GONE);
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private void updateNextDistance(){
        if (tvNextDistance != null && tvNextDistanceUnit != null){
            Double l = HUDData.instance().getNextDistance();
            // Negative distances are clamped to 0 before the unit is chosen.
            if (l<0) l = 0.0;
            // Worked values: 1530.0 shows "1.53" with unit km, formatted in the default locale.
            // 850.0 shows "850.0" with unit m, because String.valueOf keeps the decimal.
            boolean isKilometre = l>=1000;
            if (isKilometre) tvNextDistance.setText(String.format("%.2f",(l / 1000)));
            else tvNextDistance.setText(String.valueOf(l));
            if(isKilometre) tvNextDistanceUnit.setText("km");
            else tvNextDistanceUnit.setText("m");
        }
    }

    @SuppressLint("SetTextI18n")
    private void updateSpeedHour(){
        if (tvSpeedHour != null){
            int speedHour = HUDData.instance().speedHour;
            int speedLimit = HUDData.instance().speedLimit;
            // A negative speed leaves the previous text and colour unchanged. A speed equal to the
            // limit stays white, while 61 against a limit of 60 turns red.
            if (speedHour >= 0){
                if (speedHour <= speedLimit){
                    tvSpeedHour.setTextColor(Color.WHITE);
                    tvSpeedHourUnit.setTextColor(Color.WHITE);
                }else{
                    tvSpeedHour.setTextColor(Color.RED);
                    tvSpeedHourUnit.setTextColor(Color.RED);
                }
                tvSpeedHour.setText(String.valueOf(HUDData.instance().speedHour));
            }
        }
    }

    private void updateSpeedLimit(){
        if (ivSpeedLimit != null){
            int speed = HUDData.instance().getSpeedLimit();
            // A negative limit hides the whole information area. Any other value shows it,
            // including 0.
            if (speed >= 0) rlAllInfo.setVisibility(View.VISIBLE);
            else rlAllInfo.setVisibility(View.GONE);
            // The sign is redrawn into a new 500×500 bitmap on every call. The centre is 250, so
            // the red ring has radius 220 and stroke 60, covering radii 190–250. The white disc
            // has radius 190 and fills exactly up to the ring's inner edge.
            Bitmap bitmap = Bitmap.createBitmap(500, 500,
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.FILL);
            // Three-digit limits use a 200 px font instead of 300 px so the digits fit inside the
            // 380 px white disc.
            if (speed >= 100){
                paint.setTextSize(200f);
                paint.setStrokeWidth(5f);
            }else {
                paint.setTextSize(300f);
                paint.setStrokeWidth(3f);
            }

            paint.setTextAlign(Align.CENTER);
            Paint circlePaint = new Paint();
            circlePaint.setAntiAlias(false);
            circlePaint.setColor(Color.RED);
            circlePaint.setStrokeWidth(60);
            circlePaint.setStyle(Paint.Style.STROKE);

            Paint bgPaint = new Paint();
            bgPaint.setAntiAlias(false);
            bgPaint.setColor(Color.WHITE);
            bgPaint.setStrokeWidth(50);
            float fontTotalHeight = paint.descent() - paint.ascent();
            // Half the font height minus the descent is the shift from the vertical centre to the
            // baseline. With it, centred text sits midway instead of above the centre.
            float offY = fontTotalHeight / 2 - paint.descent();

            RectF rect = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
            canvas.drawCircle(rect.centerX(), rect.centerY(), rect.centerX()-30, circlePaint);
            canvas.drawCircle(rect.centerX(), rect.centerY(), rect.centerX()-60, bgPaint);
            canvas.drawText(String.valueOf(speed), rect.centerX(), rect.centerY() + offY, paint);
            ivSpeedLimit.setImageBitmap(bitmap);
        }
    }

    @SuppressLint("SetTextI18n")
    private void updateSpeedCameraInfo(){
        if (HUDData.instance().hasSpeedCamera){
            Log.i("aaaaaa", "status: " + HUDData.instance().getStatus());
            Bitmap baseBitmap = BitmapFactory.decodeResource(_context.getResources(), R.drawable.hud_speed_camera);
            // decodeResource returns an immutable bitmap, and Canvas can only draw on a mutable
            // one, so a mutable ARGB_8888 copy is drawn on instead.
            Bitmap bitmap = baseBitmap.copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas = new Canvas(bitmap);
            int speed = HUDData.instance().getSpeedCameraLimit();
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.FILL);
            if (speed >= 100){
                paint.setTextSize(40f);
                paint.setStrokeWidth(10f);
            }else {
                paint.setTextSize(50f);
                paint.setStrokeWidth(15f);
            }
            paint.setTextAlign(Align.CENTER);
            float fontTotalHeight = paint.descent() - paint.ascent();
            float offY = fontTotalHeight / 2 - paint.descent();
            RectF rect = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
            // The limit number is drawn 20 px below the icon's vertical centre.
            canvas.drawText(String.valueOf(speed), rect.centerX(), rect.centerY() + offY + 20f, paint);
            // Status 3 selects the ll_sc panel, which shows the pass distance and the remaining
            // time. Any other status selects the regular camera panel with the plain distance.
            if (tvSCSpeedCameraDistance != null && tvSCSpeedCameraTime != null && HUDData.instance().getStatus() == 3){
                double dis = HUDData.instance().getCameraPassDist();
                int time = HUDData.instance().getCameraNeedTime();
                boolean isKilometre = dis>=1000;
                Log.i("bbbbb", "距離: " + dis + "       時間: " + time);
                tvSCSpeedCameraDistance.setText(String.valueOf(isKilometre?(String.format("%.2f",(dis / 1000))):dis));
                tvSCSpeedCameraUnit.setText(isKilometre?"km":"m");
                // The time is treated as seconds. For example, 125 becomes "02:05".
                tvSCSpeedCameraTime.setText(String.format("%02d:%02d", time / 60, time % 60));
                // The corner label is added only to the icon used in the ll_sc panel.
                paintCanvasText(canvas);
                ivSCSpeedCamera.setImageBitmap(bitmap);
                llSpeedCameraInfo.setVisibility(View.GONE);
                llSCSpeedCameraInfo.setVisibility(View.VISIBLE);
            }else if (tvSpeedCameraDistance != null && tvSpeedCameraUnit != null && HUDData.instance().getStatus() != 3){
                llSCSpeedCameraInfo.setVisibility(View.GONE);
                double d = HUDData.instance().getSpeedCameraDistance();
                boolean isKilometre = d>=1000;
                // isKilometre is computed before the clamp, and a negative distance then shows as
                // 0 m.
                if (d < 0) d = 0;
                tvSpeedCameraDistance.setText(String.valueOf(isKilometre?(String.format("%.2f",(d / 1000))):d));
                tvSpeedCameraUnit.setText(isKilometre?"km":"m");
                ivSpeedCamera.setImageBitmap(bitmap);
                // When d is 0, visibility is left as it was, so a panel that was already shown
                // stays visible and a hidden one stays hidden.
                if (d != 0 && tvSpeedCameraDistance != null){
                    llSpeedCameraInfo.setVisibility(View.VISIBLE);
                }
            }
        }else{
            llSpeedCameraInfo.setVisibility(View.GONE);
            llSCSpeedCameraInfo.setVisibility(View.GONE);
        }
    }

    private void showSettingView(){
        // The toggle's checked state, which the click has already flipped, decides whether the
        // settings panel opens or closes.
        if (tbOpenSetting.isChecked()){
            rlSetting.setVisibility(View.VISIBLE);
        }else {
            closeSettingView();
        }
    }

    private void closeSettingView(){
        rlSetting.setVisibility(View.GONE);
        // Unchecking keeps the toggle in step when the panel is closed from the close button or
        // from showHUDView.
        tbOpenSetting.setChecked(false);
    }

    private void saveSettingConfig(){
        // Mode 0 is Context.MODE_PRIVATE. Only the "alpha" key is stored in this file.
        SharedPreferences hudSetting = _context.getSharedPreferences("HUDSetting", 0);
        hudSetting.edit().putInt("alpha", rlAllInfo.getBackground().getAlpha()).apply();
    }

    private void loadViewConfig(){
        SharedPreferences hudSetting = _context.getSharedPreferences("HUDSetting", 0);
        // On first run the default 0 makes the background fully transparent. setProgress keeps the
        // slider in step, and when the value changes it also fires seekBarChangeListener, which is
        // registered earlier, with fromUser false.
        rlAllInfo.getBackground().setAlpha(hudSetting.getInt("alpha", 0));
        sbAlphaSet.setProgress(hudSetting.getInt("alpha", 0));
        llSpeedCameraInfo.setVisibility(View.GONE);
        llSCSpeedCameraInfo.setVisibility(View.GONE);
        int hudSize = getHUDsize();
        // Size values outside 0–2 leave no radio button checked, even though the large layout is
        // then inflated.
        switch (hudSize) {
            case 0:
                rghudsize.check(rbhudsmall.getId());
                break;
            case 1:
                rghudsize.check(rbhudmediunm.getId());
                break;
            case 2:
                rghudsize.check(rbhudlarge.getId());
                break;
        }
    }

    // hidden mode
    public void goHiddenMode(boolean isShowExitView){
        // Unlike hideMode, this keeps the floating window in place and only hides its content. The
        // exit button is shown only when the caller asks for it.
        rlAllInfo.setVisibility(View.GONE);
        closeSettingView();
        btExitHideMode.setVisibility(isShowExitView?View.VISIBLE:View.GONE);
    }

    public void exitHiddenMode(){
        btExitHideMode.setVisibility(View.GONE);
        rlAllInfo.setVisibility(View.VISIBLE);
    }

    public void hideMode(){
        // Hides or shows the whole floating window by its tag, without touching isHideMode or the
        // panel's visibility state.
        EasyFloat.hide(EasyFloatTAG);
    }

    public void showMode(){
        EasyFloat.show(EasyFloatTAG);
    }

    private void initDisplaySize(){
        WindowManager wm = (WindowManager) _context.getSystemService(Context.WINDOW_SERVICE);
        // Pixel size of the default display, read once at construction.
        displayWidth = wm.getDefaultDisplay().getWidth();
        displayHeight = wm.getDefaultDisplay().getHeight();
    }

    private void startNavi(){
        Intent intent = _context.getPackageManager().getLaunchIntentForPackage("com.ixretix.s1OBU");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // FLAG_ACTIVITY_NEW_TASK is needed because startActivity may be called from a non-Activity
        // context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        _context.startActivity(intent);
    }

    private void updateHUDlayout(int hudsize){
        LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Uses the same size-to-layout mapping as selectResolutionHUDLayout.
        if (hudsize == 0) inflater.inflate(R.layout.hud_view, null);
        else if (hudsize == 1) inflater.inflate(R.layout.hud_view_medium, null);
        else inflater.inflate(R.layout.hud_view_large, null);
    }


    private int getHUDsize(){
        int size;
        String dirPath = Papago.NaviFolderName;
        // A missing folder or an empty file gives size 0. File text that is not an integer makes
        // Integer.parseInt throw NumberFormatException.
        if (new File(dirPath).exists() && !FileUtil.readFileAsString(dirPath,"HUDsize.txt").equals("")) size = Integer.parseInt(FileUtil.readFileAsString(dirPath,"HUDsize.txt"));
        else size = 0;
        return size;
    }

    private void paintCanvasText(Canvas canvas){
        Paint paint = new Paint();
        Typeface font = Typeface.DEFAULT_BOLD;
        String text = "區";
        paint.setTextSize(35);
        paint.setColor(Color.WHITE);
        paint.setTypeface(font);
        float length = paint.measureText(text);
        // The label's right edge touches the bitmap's right edge, because x equals the width minus
        // the measured text width.
        float x = (float)canvas.getWidth()-length;
        // The baseline is raised by the descent so the lowest part of the glyph stays inside the
        // bitmap.
        float y = (float)canvas.getHeight()-paint.descent();
        canvas.drawText(text, x, y, paint);
    }

    SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            Log.i(TAG, "onProgressChanged: " + progress);
            // Alpha is applied live while dragging, but it is saved only when the drag ends.
            setBackGroundAlpha(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            Log.i(TAG, "onStartTrackingTouch: ");
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            Log.i(TAG, "onStopTrackingTouch: ");
            // The save runs 1 s after each release. Every release posts its own save, and each
            // save writes the alpha current at that moment.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    saveSettingConfig();
                }
            },1000);
        }
    };

    View.OnClickListener viewOnClickListener = new View.OnClickListener(){

        @Override
        public void onClick(View view) {
            Log.i(TAG, "onClick: ");
            // Four ids have their own case. Every other registered view, namely the arrow, road
            // info, main info and camera panel, launches the navigation app.
            switch (view.getId()){
                case R.id.tb_open_setting:
                    showSettingView();
                    break;
                case R.id.bt_close_setting:
                    closeSettingView();
                    break;
                case R.id.bt_hide_mode:
                    isHideMode = true;
                    goHiddenMode(true);
                    break;
                case R.id.bt_exit_hide_mode:
                    isHideMode = false;
                    exitHiddenMode();
                    break;
                default:
                    startNavi();
                    break;
            }
            // A new radio listener is created on each click and replaces the previous one. On
            // selection it writes the size number, for example "1" for medium, to HUDsize.txt. An
            // unknown id writes 0. getHUDsize reads this file when a manager is constructed.
            RadioGroup.OnCheckedChangeListener listener = new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    int s = 0;

                    switch (i){
                        case R.id.rb_hud_small:
                        {
                            Log.i(TAG, "rb_hud_small: ");
                            s = 0;
                            updateHUDlayout(s);
                            break;
                        }
                        case R.id.rb_hud_medium:
                        {
                            Log.i(TAG, "rb_hud_medium: ");
                            s = 1;
                            updateHUDlayout(s);
                            break;
                        }
                        case R.id.rb_hud_large:
                        {
                            Log.i(TAG, "rb_hud_large: ");
                            s = 2;
                            updateHUDlayout(s);
                            break;
                        }
                    }
                    String dirPath = Papago.NaviFolderName;
                    // The file is written before the broadcast is sent, so the new size is already
                    // stored when any receiver acts on it.
                    FileUtil.writeStringAsFile(String.valueOf(s),dirPath,"HUDsize.txt");
                    Intent intent = new Intent("com.ixretix.restarthud");
                    _context.sendBroadcast(intent);
                    Log.i(TAG, "RestartSize: " + s);
                }
            };
            rghudsize.setOnCheckedChangeListener(listener);
        }
    };
}
