/*
 * Loads the fleet's vehicle positions and device details through the user controller, joins them
 * by id into resuleDataList, and draws them on a Google map in four cluster managers split by
 * report age and motion. The load is a chain: the coordinate reply posts CoordinData, which asks
 * for device data; that reply posts fleetData, which starts the worker-thread merge in
 * clusterData, which posts runnable so handler can page and frame the result. The fleet and
 * near-me tabs and multi-result searches hand a list to pag, which sets static page bounds, and
 * then to getCenterPoint, whose getBuild puts that page's vehicles into the managers before the
 * camera moves. Tapping a vehicle pans to it and opens a popup whose address, engine hours, driver
 * and odometer arrive from separate controller replies.
 */
package com.ixlavik.geotab.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.ixlavik.geotab.R;
import com.ixlavik.geotab.adapter.VehicleSearchAdapter;
import com.ixlavik.geotab.base.BaseFragmentActivity;
import com.ixlavik.geotab.componet.GeoTabDialog;
import com.ixlavik.geotab.componet.GeoTabToast;
import com.ixlavik.geotab.constants.DataConsts;
import com.ixlavik.geotab.controller.user.UserController;
import com.ixlavik.geotab.controller.user.UserControllerInterface;
import com.ixlavik.geotab.manager.GeoTabLocationManager;
import com.ixlavik.geotab.model.DeviceData;
import com.ixlavik.geotab.model.DeviceResult;
import com.ixlavik.geotab.model.DriverName;
import com.ixlavik.geotab.model.DriverNameList;
import com.ixlavik.geotab.model.ResultData;
import com.ixlavik.geotab.model.VehicleInfo;
import com.ixlavik.geotab.model.VehicleItem;
import com.ixlavik.geotab.model.VehicleRenderer;
import com.ixlavik.geotab.util.Utils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MainActivity extends BaseFragmentActivity
        implements GoogleMap.OnMyLocationChangeListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener ,GoogleMap.OnMarkerClickListener{

    /**
     * Request code for the location prompt raised by searchNearbyVehicles;
     * onRequestPermissionsResult reruns the near-me search only for this code, so the prompt
     * raised from onMapReady with code 0 starts nothing when answered.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 1214;
    private ImageView iv_back;
    private RadioGroup rg_nav;
    private ImageView searchImageView;
    private Dialog loadingDialog;
    private GoogleMap mGoogleMap;
    private LinearLayout view;
    private AutoCompleteTextView et_keyword;
    private TextView mPageTextView;

    private MapFragment mapFragment;
    private LinearLayout mNextPageView;
    private LinearLayout mPreviousPageView;

    private PopupWindow pw_info;
    private TextView mRefreshTextView;
    private CheckBox cb_mapType;
    private RelativeLayout rl_searchLayout;
    private RelativeLayout mCircleRelativeLayout;
    private CheckBox mLegendImageButton;

    private UserControllerInterface uController;

    private VehicleSearchAdapter adapter;
    private DisplayMetrics dm;
    private TextView tv_fleetName;
    private VehicleInfo vehicleInfo;
    private DeviceData deviceData;
    /**
     * Index of the last chosen tab, one of the CLICKED_ values. The REFESH branch of handler uses
     * it both as the child index in rg_nav and to replay that tab, so the values must match the
     * order of the radio buttons.
     */
    private int clickedId = 0;
    /**
     * Database names from onListdatabase. Stays null until that callback, and the voice button
     * refuses to search while it is null.
     */
    private String[] databaseList;

    //标记点击哪个RadioButton:0（我的车队），1（附近的车），2（搜索）
    private static final int CLICKED_FLEET = 0;
    private static final int CLICKED_NEWARME = 1;
    private static final int CLICKED_SEARCH = 2;

    /**
     * One map per device with name, id, deviceType and serialNumber, built by fleetData.
     * clusterData copies each entry into the vehicle map in resuleDataList with the same id, which
     * is how vehicles get their names.
     */
    private List<Map<String, String>> deviceDataList = new ArrayList<Map<String, String>>();

    //所有地图上面的车辆数据
    private List<Map<String, String>> resuleDataList = new ArrayList<Map<String, String>>();
    //下面模块：每页有多少条数据展示
    private List<Map<String, String>> pageData = new ArrayList<>();
    //附近的车在resuleDataList中的下标
    private List<Integer> pointList = new ArrayList<>();

    /**
     * Type tags passed through getCenterPoint to getBuild. They choose how a drawn entry finds its
     * index in resuleDataList; a null tag means the list passed is resuleDataList itself.
     */
    private static String NEAR_ME = "nearMe";
    private static String SEARCH = "search";
    private static String AFTER = "after";
    private static String BEFOR = "befro";

    /**
     * Time of the last onPause. It starts at construction, so the first onResume after launch
     * never counts as a long absence.
     */
    private long pauseTime = System.currentTimeMillis();
    /**
     * One-based page number shown in mPageTextView. pag resets it to 1 and clickNext and
     * clickBefore move it; being static, it is shared by every instance of the activity.
     */
    private static int CURRENT_PAGE = 1;
    /**
     * Message code sent by runnable after a refresh, as opposed to DATA after the first load.
     */
    private static final int REFESH = 5;
    //每页最多三百条数据
    private static int CURRENT_END_SIZE = 300;
    /**
     * With CURRENT_END_SIZE above, the half-open range of the page last drawn, copied from
     * FIRST_SIZE and END_SIZE at the end of getBuild. clickNext and clickBefore step from these,
     * not from FIRST_SIZE and END_SIZE.
     */
    private static int CURRENT_FIRST_SIZE;
    /**
     * 86,400 seconds; getBuild and clickSearchItem compare a vehicle's differenceSeconds with one
     * and three times this value to pick its cluster manager.
     */
    private static int ONE_DAY_SECONDS = 24 * 3600;

    private PopupWindow help;
    private int popupWidth;
    private int popupHeight;
    /**
     * Position of the vehicle whose popup was last opened by showPopInfo; the direction link uses
     * it as the destination and shows a failure toast while it is null.
     */
    private LatLng finishLatLng;
    /**
     * Set by refreshData so that runnable sends REFESH instead of DATA; each tab branch of REFESH
     * clears it again.
     */
    private boolean isRefresh;
    private static final int RESULT_SPEECH = 1213;

    /**
     * Handler message codes. DATA and REFESH both come from runnable after clusterData, CLUSTER
     * from nearMeRunnable.
     */
    private static final int DATA = 1;
    private static final int CLUSTER = 4;
    /**
     * Four managers on the same map split vehicles into moving within three days, idle under one
     * day, idle one to three days, and three days or older. clearItems and cluster act on all
     * four.
     */
    private ClusterManager<VehicleItem> mOneDayClusterManager;
    private ClusterManager<VehicleItem> mMovingClusterManager;
    private ClusterManager<VehicleItem> mThreeDayClusterManager;
    private ClusterManager<VehicleItem> mTwoDayClusterManager;
    private GeoTabToast mTabToast;

    /**
     * Driver list from onGetDriverName, null until the first reply. CoordinData reads it to add
     * driverName, and showPopInfo uses it instead of a new request once it is set.
     */
    private DriverNameList mDriverNameList;

    private TextView mEngineTextView;

    private TextView mOdometerTextView;

    private SeekBar mSeekBar;
    private TextView mDriverTextView;
    /**
     * The single radius circle; creatCircle removes the previous one before adding a new one, and
     * the fleet and search tabs remove it.
     */
    private Circle circle;

    /**
     * Device location read through GeoTabLocationManager by the near-me search and by the
     * direction link; it is the circle centre and the origin for nearMeRunnable's distances.
     */
    private LatLng myPosition;
    private View infowindow;
    /**
     * Search radius in miles, read through getPosition. onProgressChanged sets it from the seek
     * bar, and the circle, zoom level, toast and nearMeRunnable all use it.
     */
    private int position = 5;
    private GeoTabDialog logoutDialog;

    /**
     * Search text saved by refreshData and written back by the REFESH branch when the search tab
     * was active.
     */
    private String searchKey;
    private GeoTabDialog netErroeDialog;
    private SharedPreferences sp_user;

    /**
     * With END_SIZE, the half-open range [FIRST_SIZE, END_SIZE) of the list that getBuild draws
     * next. pag, clickNext and clickBefore set it, and getBuild needs FIRST_SIZE < END_SIZE <=
     * list size.
     */
    private static int FIRST_SIZE;
    private static int END_SIZE = 300;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        dm = getResources().getDisplayMetrics();
        // dm and uController are set before initView, which sizes icons and popups from dm and
        // ends by asking the controller for the database list and the driver names.
        uController = new UserController(this);
        sp_user = getSharedPreferences(DataConsts.SP_USERINFO, Context.MODE_PRIVATE);
        initView();
    }

    private void initView() {
        // The help popup must exist and be measured before the legend listener below can place it.
        creatPop();
        // Inflated once and reused for every vehicle: showPopInfo and the controller callbacks
        // write into these same views, and initInfoWindow wraps it in pw_info, so it must come
        // first.
        infowindow = getLayoutInflater().inflate(
                R.layout.view_infowindow, null);

        TextView tv_direction = infowindow.findViewById(R.id.direction);
        mOdometerTextView = infowindow.findViewById(R.id.tv_odometer);
        mDriverTextView = infowindow.findViewById(R.id.tv_driver);
        mEngineTextView = infowindow.findViewById(R.id.tv_engine);
        tv_direction.setPaintFlags(tv_direction.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);//显示下划线
        tv_direction.setOnClickListener(this);

        initInfoWindow();
        initLoadingDialog();
        mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        // Loading starts only in onMapReady, which this call triggers once the map is available;
        // until then mGoogleMap and the cluster managers are null.
        mapFragment.getMapAsync(this);
        view =  this.findViewById(R.id.mapContainer);
        rl_searchLayout = this.findViewById(R.id.rl_searchLayout);

        iv_back = this.findViewById(R.id.iv_back);
        cb_mapType = this.findViewById(R.id.cb_mapType);
        tv_fleetName = this.findViewById(R.id.tv_fleetName);
        rg_nav = MainActivity.this.findViewById(R.id.rg_nav);

        mPageTextView = this.findViewById(R.id.groupPage);
        mNextPageView = this.findViewById(R.id.group);
        mPreviousPageView = this.findViewById(R.id.group1);
        mLegendImageButton = this.findViewById(R.id.legend);
        mRefreshTextView = this.findViewById(R.id.refresh);

        mLegendImageButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                if (isChecked) {

                    if (help != null&&!help.isShowing()) {
                        int[] location = new int[2];
                        mLegendImageButton.getLocationOnScreen(location);
                        // Centres the help popup above the button: x = button left + width/2 -
                        // popupWidth/2, y = button top - popupHeight. For a button at x 100 and 60
                        // px wide with a 200 px popup, x is 100 + 30 - 100 = 30.
                        help.showAtLocation(mLegendImageButton,Gravity.NO_GRAVITY,location[0]+mLegendImageButton.getWidth()/2-popupWidth/2,location[1]-popupHeight);
                    }
                } else {
                    help.dismiss();
                }
            }
        });
        mSeekBar = this.findViewById(R.id.bar);
        // With position = progress/4 + 5, the range 0..140 gives a radius of 5 to 40 miles; 140/4
        // + 5 = 40.
        mSeekBar.setMax(140);
        mSeekBar.setOnSeekBarChangeListener(this);

        mCircleRelativeLayout =this.findViewById(R.id.seekBar);
        // Radius controls stay hidden until the near-me tab is chosen.
        mCircleRelativeLayout.setVisibility(View.GONE);

        searchImageView = this.findViewById(R.id.btn_search);
        et_keyword = this.findViewById(R.id.et_keyword);
        et_keyword.setDropDownBackgroundResource(R.drawable.listbg);
        // Suggestions drop down after the first typed character.
        et_keyword.setThreshold(1);
        // A TextView keeps one editor action listener, so setListeners replaces this one when
        // onMapReady runs; this one handles the Done key only until then.
        et_keyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_DONE) {
                    clearItems();
                    String str = textView.getText().toString();
                    if (!TextUtils.isEmpty(str)) {
                        search();
                    }else {
                        new GeoTabToast(MainActivity.this,getString(R.string.not_input),Toast.LENGTH_SHORT).show();
                        clearItems();
                        cluster();
                    }
                }
                return false;
            }
        });
        // Each child of rg_nav is cast to RadioButton and must have a top compound drawable. Its
        // bounds become 33 scaled pixels square, rounded: at scaledDensity 2.0, 33 * 2 + 0.5 =
        // 66.5, cast to 66.
        for (int i = 0; i < rg_nav.getChildCount(); i++) {
            RadioButton button = (RadioButton) rg_nav.getChildAt(i);
            // 获取drawables
            Drawable[] drawables = button.getCompoundDrawables();
            // 设置top图标的大小
            final float scale = dm.scaledDensity;
            Drawable drawable = drawables[1];
            drawable.setBounds(0, 0,
                    (int) (scale * 33 + 0.5f),
                    (int) ( scale* 33 + 0.5f));
            // 重新设置drawables
            button.setCompoundDrawables(drawables[0], drawables[1], drawables[2],
                    drawables[3]);
        }

        searchImageView.setOnClickListener(this);


        mNextPageView.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        mPreviousPageView.setOnClickListener(this);
        // Clicks on the refresh view are registered later, by the DATA and REFESH branches of
        // handler, so refreshing cannot start before the first data arrive.
        view.setOnClickListener(this);
        //获取有多少数据库
        uController.listdatabase();
        //获取驾驶员名称
        uController.getDriverName(this,"");

    }

    /**
     * True when the database saved under "database" in the user preferences equals, ignoring case,
     * one of the names from onListdatabase; false while that list is null or empty.
     */
    private boolean isInDataList() {
        SharedPreferences sp_users = getSharedPreferences(DataConsts.SP_USERINFO, Context.MODE_PRIVATE);
        String database = sp_users.getString("database", "");
        if (databaseList != null && databaseList.length > 0) {
            for (String s : databaseList) {
                if (database.equalsIgnoreCase(s)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void initInfoWindow() {

        // 需要设置一下此参数，点击外边可消失
        // 设置背景透明
        final float scale = dm.scaledDensity;
        // 240 by 210 scaled pixels, rounded as for the tab icons. The transparent background
        // together with outside touch lets a tap outside close the popup.
        pw_info = new PopupWindow(infowindow, (int) (scale * 240 + 0.5f),
                (int) (scale * 210 + 0.5f));
        ColorDrawable dw = new ColorDrawable(0x00000000);
        pw_info.setBackgroundDrawable(dw);
        pw_info.setOutsideTouchable(true);

    }


    /**
     * 初始化正在加载的Dialog
     */
    private void initLoadingDialog() {
        // Neither back nor an outside tap closes it; only dismissLoadingDialog does, called from
        // handler's DATA and REFESH branches, httpFail and onDestroy.
        loadingDialog = new Dialog(this, R.style.TransparentWindowStyle);
        loadingDialog.setCancelable(false);
        loadingDialog.setContentView(R.layout.dialog_loading);
        loadingDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Both helpers check null and the showing state, so repeated calls change nothing, and calls
     * after onDestroy, which nulls the dialog, do nothing.
     */
    private void showLoadingDialog() {
        if(loadingDialog != null && !loadingDialog.isShowing())
            loadingDialog.show();
    }
    private void dismissLoadingDialog() {
        if(loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
    }
    /**
     * 获取系统参数和车辆的坐标数据
     */
    private void initData() {
        showLoadingDialog();
        // The settings reply only fills tv_fleetName.
        uController.getSystemSettings(this);
        // Starts the load chain: onGetMyFleetCoordinateData posts CoordinData, which asks for
        // device data; that reply posts fleetData, which starts clusterData, which posts runnable.
        uController.getMyFleetCoordinateData(this);
    }
    /**
     * Called at the end of onMapReady, so these listeners, which draw on the map, are only
     * attached once mGoogleMap and the cluster managers exist.
     */
    private void setListeners(){
        findViewById(R.id.btn_voice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_keyword.getText().clear();
                // Voice search needs the database list loaded and the saved database among its
                // names; otherwise a toast tells which condition failed.
                if (databaseList ==null) {
                    Toast.makeText(MainActivity.this,"The application can't get the customers list, please try again.", Toast.LENGTH_SHORT).show();
                }else if (!isInDataList()) {
                    Toast.makeText(MainActivity.this,"Voice Search is only available for Contoso Customers", Toast.LENGTH_SHORT).show();
                }else {
                    // The map is reset to the whole fleet's first page before the recogniser is
                    // launched.
                    pag(resuleDataList);
                    getCenterPoint((ArrayList<Map<String, String>>) resuleDataList);
                    startSpeechRec();
                }
            }
        });
        // Each tab's method redraws the map for that mode and records clickedId, which a later
        // refresh replays.
        rg_nav.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedID) {
                switch (checkedID) {
                    case R.id.rb_fleet:
                        clickFleet();
                        break;
                    case R.id.rb_nearMe:
                        clilkNearMe();
                        break;
                    case R.id.rb_search:
                        clickSearch();
                        break;
                }
            }
        });

        et_keyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView tView, int action, KeyEvent event) {
                // Only the search key acts here. A non-empty field runs search, which uses the
                // adapter's current filter; an empty one redraws the whole fleet.
                if (action == EditorInfo.IME_ACTION_SEARCH) {
                    if (!TextUtils.isEmpty(et_keyword.getText().toString())) {
                        search();
                    }else {
                        new GeoTabToast(MainActivity.this,getString(R.string.not_input),Toast.LENGTH_SHORT).show();
                        clearItems();
                        cluster();
                        pag(resuleDataList);
                        getCenterPoint((ArrayList<Map<String, String>>) resuleDataList);
                    }
                }
                return false;
            }
        });
        et_keyword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any change that leaves the field empty, such as clearing non-empty text in
                // setSearchLayoutVisibility or from the voice button, redraws the whole fleet from
                // its first page.
                if (charSequence.length() == 0) {
                    clearItems();
                    cluster();
                    pag(resuleDataList);
                    getCenterPoint((ArrayList<Map<String, String>>) resuleDataList);
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    //我的地图－－>附近的车
    private void searchNearbyVehicles() {
        // Either fine or coarse permission is enough. With neither, both are requested and the
        // method returns; onRequestPermissionsResult calls it again when the first permission is
        // granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION_PERMISSION);
            return;
        }



        GeoTabLocationManager geoTabLocationManager = new GeoTabLocationManager(this);
        // A fresh reading on every call. On null the lists and the circle stay as they were.
        myPosition = geoTabLocationManager.getLocation();
        if(myPosition == null){
            new GeoTabToast(this,"Location Failure", Toast.LENGTH_SHORT).show();
            return;
        }
        // Both lists are reset under nearMeRunnable's lock, so a search still running from an
        // earlier release of the seek bar finishes filling them first.
        synchronized (nearMeRunnable) {
            pageData = new ArrayList<>();
            pointList.clear();
        }
        // The search runs off the main thread and reports back through handler's CLUSTER branch;
        // the circle is drawn at once with the current radius.
        new Thread(nearMeRunnable).start();
        creatCircle(getPosition());
    }

    //创建圆
    private void creatCircle(double i) {
        // Does nothing until a location has been read. For a 10 mile radius the circle is 10 *
        // 1609.344 = 16,093.44 m. The camera then zooms to suit the radius.
        if(myPosition != null){
            CircleOptions circleOptions = new CircleOptions()
                    .center(myPosition)
                    .radius(i*1609.344)
                    //英里转换成米
                    .strokeWidth(3)
                    .strokeColor(Color.rgb(127, 195, 69))
                    .fillColor(Color.argb(150, 240, 228, 225));
            if(circle!=null){
                circle.remove();
            }
            // addCircle needs mGoogleMap, so this only works after onMapReady.
            circle = mGoogleMap.addCircle(circleOptions);
            zoom();
        }
    }

    //缩放的具体范围
    private void zoom() {
            // Chooses a zoom level from the integer radius, smaller radii zooming in further: 5
            // gives 11, 12 gives 10, 30 gives 8.7. The radius never exceeds 40, so the last branch
            // covers the top of the range.
            if(getPosition()<7){
                mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myPosition, 11));
            }else if(getPosition()<10){
                mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myPosition, 10.5f));
            }else if(getPosition()<15){
                mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myPosition, 10));
            }else if(getPosition()<20){
                mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myPosition, 9.5f));
            }else if (getPosition()<28){
                mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myPosition, 9));
            }else if(getPosition()<35){
                mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myPosition, 8.7f));
            }else if(getPosition()<=40){
                mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myPosition, 8.3f));
            }
    }

    private void setSearchLayoutVisibility(boolean visible){
        // Clearing non-empty text fires the TextWatcher in setListeners, which redraws the whole
        // fleet; tab switches therefore also reset a search.
        et_keyword.getText().clear();
        if(visible){
            rl_searchLayout.setVisibility(View.VISIBLE);
        }else{
            rl_searchLayout.setVisibility(View.GONE);
        }
    }
    /**
     * Creates the cluster managers and wires map and cluster events to this activity, then starts
     * loading and attaches the remaining listeners; everything that draws depends on this having
     * run.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        super.onMapReady(googleMap);
        mGoogleMap = googleMap;
        mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(41.508577,-100.019531)));

        // Only mOneDayClusterManager receives camera-idle events, and its renderer is also given
        // the other three managers.
        mOneDayClusterManager = new ClusterManager<VehicleItem>(this, mGoogleMap);
        mMovingClusterManager = new ClusterManager<>(this, mGoogleMap);
        mThreeDayClusterManager = new ClusterManager<VehicleItem>(this, mGoogleMap);
        mTwoDayClusterManager = new ClusterManager<VehicleItem>(this, mGoogleMap);

//        mOneDayClusterManager回掉处理
        mMovingClusterManager.setRenderer(new VehicleRenderer(getApplicationContext(), mGoogleMap, mMovingClusterManager));
        mTwoDayClusterManager.setRenderer(new VehicleRenderer(getApplicationContext(), mGoogleMap, mTwoDayClusterManager));
        mThreeDayClusterManager.setRenderer(new VehicleRenderer(getApplicationContext(), mGoogleMap, mThreeDayClusterManager));
        mOneDayClusterManager.setRenderer(new VehicleRenderer(getApplicationContext(), mGoogleMap, mOneDayClusterManager, mMovingClusterManager,mTwoDayClusterManager,mThreeDayClusterManager));

        mGoogleMap.setOnMyLocationChangeListener(this);
        mGoogleMap.setOnCameraIdleListener(mOneDayClusterManager);
        // Marker taps go to onMarkerClick, which finds the vehicle by marker title or zooms in on
        // untitled markers.
        mGoogleMap.setOnMarkerClickListener(this);

        mThreeDayClusterManager.setOnClusterClickListener(this);
        mTwoDayClusterManager.setOnClusterClickListener(this);
        mMovingClusterManager.setOnClusterClickListener(this);
        mOneDayClusterManager.setOnClusterClickListener(this);

        mOneDayClusterManager.setOnClusterInfoWindowClickListener(this);

        mOneDayClusterManager.setOnClusterItemClickListener(this);
        mOneDayClusterManager.setOnClusterItemInfoWindowClickListener(this);
        mThreeDayClusterManager.setOnClusterItemClickListener(this);
        mTwoDayClusterManager.setOnClusterItemClickListener(this);
        mMovingClusterManager.setOnClusterItemClickListener(this);

        //监听设置基本地图或者卫星地图
        cb_mapType.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
                if (isCheck) {
                    mGoogleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                }else {
                    mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                }
            }
        });
        // This request uses code 0, which onRequestPermissionsResult ignores; granting it here
        // starts nothing.
        if(ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED&&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
        }

        // initData runs before setListeners, so the loading dialog is up before any listener can
        // act.
        initData();
        setListeners();
    }

    /**
     * 获取车辆数据
     */
    @Override
    public void onGetMyFleetDataResult(DeviceData deviceData) {
        // A reply with no result is ignored. Otherwise it is kept in deviceData and fleetData runs
        // on the main thread through handler.
        if(deviceData == null || deviceData.getResult() == null)
            return;
        this.deviceData = deviceData;
        handler.post(fleetData);
    }

    /**
     *获取车辆当前位置，ID等信息
     */
    @SuppressLint("SimpleDateFormat")
    @Override
    public void onGetMyFleetCoordinateData(VehicleInfo vehicleInfo) {
        // As with the device reply: a missing result is ignored, otherwise the reply is kept and
        // CoordinData is posted to handler.
        if(vehicleInfo==null || vehicleInfo.getResult()==null)
            return;
        this.vehicleInfo = vehicleInfo;
        handler.post(CoordinData);
    }

    @Override
    public void onGetSystemSettings(Map<String, String> data) {
        if(data == null)
            return;
        String companyName = data.get("companyName");
        tv_fleetName.setText(companyName);
    }

    @Override
    public void onGetVehicleAddress(Map<String, String> address) {
        // A null address blanks the address line; a non-null one shows its "street" value.
        if(address == null)	{
            TextView tv_address = infowindow
                    .findViewById(R.id.tv_address);
            tv_address.setText("");
            return;
        }
        if(infowindow != null){
            TextView tv_address = infowindow
                    .findViewById(R.id.tv_address);
            tv_address.setText(address.get("street"));
        }
    }

    /**
     * 将车辆坐标数据转换为列表，然后获取车辆的设备信息
     */
    Runnable CoordinData = new Runnable() {
        // Runs on the main thread. It appends one map per reported position to resuleDataList
        // without clearing it first; refreshData clears the list before asking again.
        @SuppressLint("SimpleDateFormat") @Override
        public void run() {
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
            for(int i = 0; i < vehicleInfo.getResult().size(); i++){
                Map<String, String> coordinData = new HashMap<String, String>();
                ResultData oneResultData = vehicleInfo.getResult().get(i);
                coordinData.put("id", oneResultData.getDevice().getId());
                coordinData.put("latitude", oneResultData.getLatitude());
                coordinData.put("longitude", oneResultData.getLongitude());
                // The reported speed is scaled by 0.6214 and truncated, and the popup shows it
                // with " mph": "100.0" becomes 62.
                coordinData.put("speed", (int)(Double.parseDouble(oneResultData.getSpeed())*0.6214)+"");
                coordinData.put("isDriving", oneResultData.getIsDriving());
                // The driver's string form is read directly. "UnknownDriverId" means no driver;
                // otherwise the id is the text between the first '=' and the first ',', so
                // "{id=b12, x=y}" gives "b12".
                if(oneResultData.getDriver().toString().equalsIgnoreCase("UnknownDriverId")){
                    coordinData.put("driverID","");
                }else {
                    String driver = oneResultData.getDriver().toString();
                    String driverID = driver.substring(driver.indexOf("=")+1, driver.indexOf(","));
                    coordinData.put("driverID",driverID);
                    // driverName is added only when the driver list has already arrived; every id
                    // match, ignoring case, overwrites it, so the last match wins.
                    if (mDriverNameList != null) {
                        List<DriverName> list_dn = mDriverNameList.getResult();
                        if (list_dn != null && list_dn.size() > 0) {
                            for (DriverName dn : list_dn) {
                                if (dn.getId().equalsIgnoreCase(driverID)) {
                                    coordinData.put("driverName",dn.getFirstName()+" "+dn.getLastName());
                                }
                            }
                        }
                    }

                }
                // With an unparsable time, dateTime stays empty and d is null when
                // differenceSeconds is computed.
                Date d = Utils.getStringToCal(oneResultData.getDateTime());
                String dateTime = "";
                if (d !=null) {
                    dateTime = sdf.format(d);
                }
                // differenceSeconds is stored as text and parsed back with Integer.parseInt in
                // getBuild and clickSearchItem.
                coordinData.put("differenceSeconds",Utils.getDifferenceSeconds(d)+"");
                coordinData.put("dateTime", dateTime);
                // The raw time string is kept under "date" for the engine and odometer requests in
                // showPopInfo.
                coordinData.put("date", oneResultData.getDateTime());
                resuleDataList.add(coordinData);    //所有地图上面的车辆数据
            }
            // The reply is dropped once converted, then device data are requested; their reply
            // arrives in onGetMyFleetDataResult.
            vehicleInfo = null;
            uController.getMyFleetData(MainActivity.this);
        }
    };

    //点击单个车辆，显示该车辆的信息
    @Override
    public boolean onClusterItemClick(VehicleItem vehicleItem) {
        Log.d("test","resuleDataList.size  :  "+resuleDataList.size());

        // mIdx is the index into resuleDataList that getBuild or clickSearchItem stored in the
        // item.
        Map<String, String> data = resuleDataList.get(vehicleItem.mIdx);
        // The popup opens from Callback only when this 300 ms pan finishes; an interrupted pan
        // shows nothing.
        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLng(vehicleItem.getPosition()),300,new Callback(data));
        return true;
    }

//点击聚类区域，页面放大显示小的聚类区域
    @Override
    public boolean onClusterClick(Cluster<VehicleItem> cluster) {

        Log.d("test", "onClusterClick");
        LatLng latLng = cluster.getPosition();
        // Zooms one level closer on the cluster centre; returning true stops the default handling.
        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, mGoogleMap.getCameraPosition().zoom+1f));
        return true;
    }


    /**
     * 消除Dialog和handler
     */
    @Override
    protected void onDestroy() {
        // Pending posts of the three runnables are removed and open controller requests cancelled
        // before super.onDestroy.
        if(loadingDialog != null){
            dismissLoadingDialog();
            loadingDialog = null;
        }
        handler.removeCallbacks(runnable);
        handler.removeCallbacks(CoordinData);
        handler.removeCallbacks(fleetData);
        uController.cancleRequest();
        super.onDestroy();
    }

    /**
     * Camera callback that opens the vehicle popup with its map once the animation ends; onCancel
     * does nothing.
     */
    class Callback implements GoogleMap.CancelableCallback{
        Map<String, String> map;
        public Callback(Map<String, String> map) {
            this.map = map;
        }
        @Override
        public void onFinish() {
            showPopInfo(map);
        }

        @Override
        public void onCancel() {

        }

    }

    /**
     * 将设备数据转换为列表：名称，ID，设备类型，序列号
     */
    Runnable fleetData = new Runnable() {
        @Override
        public void run() {
            // Runs on the main thread; one map per device goes to deviceDataList, which
            // refreshData clears before a reload.
            for(int i = 0; i < deviceData.getResult().size(); i++){
                Map<String, String> dData = new HashMap<String, String>();
                DeviceResult oneDeviceResult = deviceData.getResult().get(i);
                dData.put("name", oneDeviceResult.getName());
                dData.put("id", oneDeviceResult.getId());
                dData.put("deviceType", oneDeviceResult.getDeviceType());
                dData.put("serialNumber", oneDeviceResult.getSerialNumber());
                deviceDataList.add(dData);
            }
            deviceData = null;
            // The merge runs next, on its own thread.
            clusterData();
        }
    };

    /**
     * 根据设备ID把设备信息合并到resuleDataList中，完成后通过handler显示到地图上
     */

    private void clusterData(){
        // Compares every vehicle with every device by id, so the work grows with their product:
        // 1,000 vehicles and 1,000 devices make a million comparisons. On a match every key of the
        // device map is copied into the vehicle map, which rewrites "id" with the same value and
        // adds name, deviceType and serialNumber.
        new Thread(new Runnable() {
            public void run() {
                for(int i = 0; i < resuleDataList.size(); i++){
                    for(int j = 0; j < deviceDataList.size(); j++){
                        // An entry without an id stops matching for that vehicle and prompts
                        // logout on the main thread. The outer loop still continues.
                        if(TextUtils.isEmpty(resuleDataList.get(i).get("id"))||deviceDataList==null
                                ||deviceDataList.get(j)==null||deviceDataList.get(j).get("id")==null){
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    logoutDialog();
                                }
                            });
                            break;
                        }
                        // If two devices share an id, the later one's values win.
                        if(resuleDataList.get(i).get("id").equals(deviceDataList.get(j).get("id"))){
                            Set<String> set = deviceDataList.get(j).keySet();
                            for(String key : set){
                                String value = deviceDataList.get(j).get(key);
                                resuleDataList.get(i).put(key, value);
                            }
                        }
                    }
                }
                // Posting runnable hands the finished list back to the main thread, where it sends
                // DATA or REFESH depending on isRefresh.
                handler.post(runnable);

            }
        }).start();
    }

    @Override
    public void httpFail() {
        // The loading dialog is closed and any error dialog already showing is replaced with a new
        // one.
        dismissLoadingDialog();
        if(netErroeDialog!=null&&netErroeDialog.isShowing()){
            netErroeDialog.dismiss();
        }
        netErrorDialog();

    }

    /**
     * Type null: entry indices equal list positions, so the list must be resuleDataList.
     */
    private LatLngBounds getBuild(List<Map<String, String>> list){
        return getBuild(list,null);
    }

    /**
     * @return LatLngBounds返回当前页车辆的经纬度范围
     * @param list
     * @param type
     */
    private LatLngBounds getBuild(List<Map<String, String>> list,String type){
        // Total page count, rounding up: 650 entries give 650/300 = 2, plus one for the remainder
        // of 50, so 3 pages.
        int all = list.size();
        int pagNum = all/300;
        if(list.size()%300>0){
            ++pagNum;
        }
        // Every manager is emptied first, so only this page's vehicles are on the map afterwards.
        clearItems();
        double latitudeMin = 0;
        double latitudeMax = 0;
        double longitudeMin = 0;
        double longitudeMax = 0;
        // Min and max start from the page's first entry, so the bounds always contain a real
        // point.
        Map<String, String> data0 = list.get(FIRST_SIZE);
        latitudeMin = latitudeMax = Double.parseDouble(data0.get("latitude"));
        longitudeMin = longitudeMax = Double.parseDouble(data0.get("longitude"));
        Log.d("refesh","end size: "+END_SIZE);
        Log.d("refesh", "pointList size  " + pointList.size());
        for(int i = FIRST_SIZE; i < END_SIZE; i++){
            Map<String, String> map = list.get(i);
            double latitude = Double.parseDouble(map.get("latitude"));
            double longitude = Double.parseDouble(map.get("longitude"));
            // Only the text "true", in any case, counts as moving; a missing value counts as not
            // moving.
            boolean running = Boolean.parseBoolean(map.get("isDriving"));
            int differenceSeconds = Integer.parseInt(map.get("differenceSeconds"));
            if(latitudeMin > latitude)
                latitudeMin = latitude;
            if(latitudeMax < latitude)
                latitudeMax = latitude;
            if(longitudeMin > longitude)
                longitudeMin = longitude;
            if(longitudeMax < longitude)
                longitudeMax = longitude;
            // j is the index into resuleDataList that the VehicleItem carries, because
            // onClusterItemClick reads resuleDataList.get(mIdx). For the full list j equals i. For
            // near-me it comes from pointList, which is filled in step with pageData. For search
            // (typed, picked or spoken), and for the next and previous pages of any list, it is
            // the entry's own index in resuleDataList.
            int j = i;
            if (SEARCH.equals(type) || AFTER.equals(type) || BEFOR.equals(type)) {
                j = resuleDataList.indexOf(map);
            }else if (NEAR_ME.equals(type)) {
                if(pointList==null){
                    j=i;
                }else {
                    j = pointList.get(i);
                }
            }
            //三天内聚类
            if ((differenceSeconds-3*ONE_DAY_SECONDS)<0) {
                // Within three days (259,200 s) a moving vehicle goes to the moving manager; idle
                // ones split at one day. Example: 100,000 s idle is under three days but over
                // 86,400, so two-day. Anything three days or older goes to the three-day manager,
                // moving or not.
                if (running) {
                    mMovingClusterManager.addItem(new VehicleItem(new LatLng(latitude,
                            longitude),resuleDataList.get(j).get("name"), R.drawable.icon_car,j, running, DataConsts.RUNNING));
                }else if ((differenceSeconds-ONE_DAY_SECONDS)<0) {
                    mOneDayClusterManager.addItem(new VehicleItem(new LatLng(latitude,
                            longitude),resuleDataList.get(j).get("name"), R.drawable.icon_vehicle_dots,j, running, DataConsts.ONE_DAY));
                }else {
                    mTwoDayClusterManager.addItem(new VehicleItem(new LatLng(latitude,
                            longitude),resuleDataList.get(j).get("name"), R.drawable.icon_vehicle_dots1,j,running,DataConsts.TWO_DAY));
                }
            }else {
                mThreeDayClusterManager.addItem(new VehicleItem(new LatLng(latitude,
                        longitude),resuleDataList.get(j).get("name"), R.drawable.icon_vehicle_dots2,j, running, DataConsts.THREE_DAY));
            }
        }
        // After drawing, the drawn range becomes the current page for clickNext and clickBefore,
        // and the label shows page/pages, such as "2/3".
        cluster();
        CURRENT_FIRST_SIZE = FIRST_SIZE;
        CURRENT_END_SIZE = END_SIZE;
        mPageTextView.setText(CURRENT_PAGE+"/"+pagNum);
        // South-west corner from the minima, north-east from the maxima.
        return new LatLngBounds(new LatLng(latitudeMin, longitudeMin), new LatLng(latitudeMax, longitudeMax));
    }

    /**
     * Shows one vehicle alone. Its index comes from resuleDataList.indexOf, which compares maps by
     * content and returns the first equal one.
     */
    private void clickSearchItem(Map<String, String> data){
        clearItems();
        double latitudeMin = Double.parseDouble(data.get("latitude"));
        double longitudeMin = Double.parseDouble(data.get("longitude"));
        boolean running = Boolean.parseBoolean(data.get("isDriving"));
        int differenceSeconds = Integer.parseInt(data.get("differenceSeconds"));
        if ((differenceSeconds-3*ONE_DAY_SECONDS)<0) {
            if (running) {
                mMovingClusterManager.addItem(new VehicleItem(new LatLng(latitudeMin,
                        longitudeMin), data.get("name"), R.drawable.icon_car, resuleDataList.indexOf(data), running, DataConsts.RUNNING));
            }else if ((differenceSeconds-ONE_DAY_SECONDS)<0) {
                mOneDayClusterManager.addItem(new VehicleItem(new LatLng(latitudeMin,
                        longitudeMin),data.get("name"), R.drawable.icon_vehicle_dots, resuleDataList.indexOf(data), running, DataConsts.ONE_DAY));
            }else {
                mTwoDayClusterManager.addItem(new VehicleItem(new LatLng(latitudeMin,
                        longitudeMin),data.get("name"), R.drawable.icon_vehicle_dots1,resuleDataList.indexOf(data),running,DataConsts.TWO_DAY));
            }
        }else {
            mThreeDayClusterManager.addItem(new VehicleItem(new LatLng(latitudeMin,
                    longitudeMin), data.get("name"), R.drawable.icon_vehicle_dots2, resuleDataList.indexOf(data), running, DataConsts.THREE_DAY));
        }
        cluster();
        // Zooms to level 11 on the vehicle, then opens its popup through Callback.
        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitudeMin,
                longitudeMin),11),new Callback(data));
        // The adapter's filtered list is replaced with just this vehicle, so a later search()
        // draws it alone.
        adapter.mFilteredList = new ArrayList<Map<String, String>>();
        adapter.mFilteredList.add(data);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Directions start from a fresh location reading and end at finishLatLng; either being
            // null shows a failure toast.
            case R.id.direction:
                GeoTabLocationManager geoTabLocationManager = new GeoTabLocationManager(this);
                myPosition = geoTabLocationManager.getLocation();
                if(myPosition == null){
                    new GeoTabToast(this,"Location Failure", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (finishLatLng == null) {
                    new GeoTabToast(this,"Location Failure", Toast.LENGTH_SHORT).show();
                    return;
                }
                // A start latitude of exactly 0 opens nothing.
                if(myPosition.latitude!=0){
                    float startLongitude = (float) myPosition.longitude;
                    float startLatitude = (float) myPosition.latitude;
                    float finishLongitude = (float) finishLatLng.longitude;
                    float finishLatitude = (float) finishLatLng.latitude;
                    // Coordinates are cast to float before going into the query, and the intent
                    // names the Maps activity by its class.
                    Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("http://ditu.google.cn/maps?f=d&source=s_d&saddr="
                            +startLatitude+","+startLongitude+
                            "&daddr="+finishLatitude+","+finishLongitude));
                    intent.addFlags(0);
                    intent.setClassName("com.google.android.apps.maps","com.google.android.maps.MapsActivity");
                    startActivity(intent);
                }
                break;
            case R.id.btn_search:
                if (!TextUtils.isEmpty(et_keyword.getText().toString())) {
                    search();
                }else {
                    new GeoTabToast(this,getString(R.string.not_input),Toast.LENGTH_SHORT).show();
                    clearItems();
                    cluster();
                }
                break;
            // clickNext first moves the range, then getCenterPoint with AFTER redraws it, finding
            // each entry's resuleDataList index by content.
            case R.id.group:
                clickNext(pageData);
                getCenterPoint(pageData,AFTER);
                break;
            // As for next, one page back, with BEFOR.
            case R.id.group1:
                clickBefore(pageData);
                getCenterPoint(pageData,BEFOR);
                break;
            // Leaving goes through the logout confirmation, as with the back key.
            case R.id.iv_back:
                logoutDialog();
                break;
            case R.id.refresh:
                Log.d("refresh","--------------refresh-------------");
                // The icon spins once while the reload runs.
                mRefreshTextView.startAnimation(RotateAnimation());
                refreshData();
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the logout confirmation and is consumed, so the activity never closes on back
        // alone.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            logoutDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void creatPop(){
        View view = LayoutInflater.from(this).inflate(R.layout.help,null);
        // A focusable popup sized to its content; setFocusable(false) below then turns focus off.
        help = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        help.setBackgroundDrawable(new BitmapDrawable());
        help.setOutsideTouchable(true);
        help.setFocusable(false);
        // Measuring with 0, 0 (unspecified) gives the content size before the popup is shown,
        // which the legend listener uses to centre it above the button.
        view.measure(0, 0);
        popupWidth = view.getMeasuredWidth();
        popupHeight =view.getMeasuredHeight();
    }
    private void showPopInfo(Map<String, String> data) {
        // Every field shows "..." until its own reply arrives: address, engine hours and odometer
        // come back asynchronously through their callbacks.
        mOdometerTextView.setText("...");
        mDriverTextView.setText("...");
        mEngineTextView.setText("...");
        TextView tv_address = infowindow.findViewById(R.id.tv_address);
        tv_address.setText("...");
        uController.getVehicleAddress(this,data.get("latitude"), data.get("longitude"),data.get("id"));
        uController.getEngine(this,data.get("id"), data.get("date"));
        String driveID = data.get("driverID");
        // Without a driver id the driver line is blank; with one, the cached driver list is used,
        // or a request is made when none has arrived.
        if (!TextUtils.isEmpty(driveID)) {
            if (mDriverNameList == null) {
                uController.getDriverName(this,driveID);
            }else {
                showDrivername(mDriverNameList,driveID);
            }
        }else {
            mDriverTextView.setText("");
        }
        uController.getOdometer(this,data.get("id"), data.get("date"));
        // Kept for the direction link.
        finishLatLng = new LatLng(Double.parseDouble(data.get("latitude")), Double.parseDouble(data.get("longitude")));

        TextView tv_name = infowindow.findViewById(R.id.tv_name);
        TextView tv_vin = infowindow.findViewById(R.id.tv_vin);
        TextView tv_gps = infowindow.findViewById(R.id.tv_gps);
        TextView tv_speed = infowindow.findViewById(R.id.tv_speed);
        tv_name.setText(data.get("name"));
        tv_vin.setText(data.get("serialNumber"));
        tv_gps.setText(data.get("dateTime"));
        tv_speed.setText(data.get("speed")+" mph");
        // 设置好参数之后再show
        pw_info.showAtLocation((View) findViewById(R.id.mapContainer), Gravity.CENTER, pw_info.getWidth()/4, -pw_info.getHeight()*11/17);

    }
    /**
     *对外界传来的对象数据进行分页显示，每页只显示300行数据
     */
    private void pag(List<Map<String, String>> list){
        // pageData becomes the very list passed in, not a copy, so later changes through pageData,
        // such as refreshData's clear, act on that list; with resuleDataList that is the whole
        // fleet.
        pageData = list;
        // Paging controls appear only from 300 entries up, so exactly 300 shows them with a single
        // page "1/1".
        if(list == null || list.size() == 0 || list.size()<300){
            mNextPageView.setVisibility(View.GONE);
            mPreviousPageView.setVisibility(View.GONE);
            mPageTextView.setVisibility(View.GONE);
            CURRENT_END_SIZE = 300;
            CURRENT_FIRST_SIZE = 0;
        }else{
            mNextPageView.setVisibility(View.VISIBLE);
            mPreviousPageView.setVisibility(View.VISIBLE);
            mPageTextView.setVisibility(View.VISIBLE);
        }
        CURRENT_PAGE = 1;
        Log.d("refesh","pag list size: "+list.size());
        FIRST_SIZE = 0;
        // The first page is [0, min(size, 300)): 120 entries give [0, 120), 650 give [0, 300).
        END_SIZE = list.size()<300?list.size():300;

        CURRENT_END_SIZE = END_SIZE;
        CURRENT_FIRST_SIZE = FIRST_SIZE;

    }

    /**
     * 点击下一页
     * @param list
     */
    private void clickNext(List<Map<String, String>> list){
        // An empty list only resets the current page bounds.
        if(list == null || list.size() == 0){
            CURRENT_END_SIZE = 300;
            CURRENT_FIRST_SIZE = 0;
            return;
        }
        int pageNum = list.size()/300;

        if (list.size()%300>0) {
            ++pageNum;
        }
        // On the last page the range is left as it is, so the caller redraws the same page. With
        // 650 entries: [0,300), then [300,600) as page 2, then [600,650) as page 3, then
        // unchanged.
        if (CURRENT_END_SIZE==list.size()) {
            CURRENT_PAGE = pageNum;
            return;
        }
        FIRST_SIZE = CURRENT_END_SIZE;
        ++CURRENT_PAGE;
        // The end is capped at the list size.
        END_SIZE = (CURRENT_END_SIZE+300)>list.size()?list.size():CURRENT_END_SIZE+300;

    }

    private void clickBefore(List<Map<String, String>> list){
        if(list == null || list.size() == 0){
            CURRENT_END_SIZE = 300;
            CURRENT_FIRST_SIZE = 0;
            return;
        }

        // On the first page nothing moves and the caller redraws it.
        if (CURRENT_FIRST_SIZE ==0) {
            CURRENT_PAGE = 1;
            return;
        }
        END_SIZE = CURRENT_FIRST_SIZE;
        --CURRENT_PAGE;
        // From [600,650) this gives [300,600) and page 2; the start never drops below 0.
        FIRST_SIZE = (CURRENT_FIRST_SIZE-300)>=0?CURRENT_FIRST_SIZE-300:0;

    }

    private void netErrorDialog(){
        // Shown only while the activity is not finishing. Confirming clears the remember-me flag,
        // opens the login screen and closes this activity; the dialog has no cancel action.
        if(!isFinishing()){
            netErroeDialog = new GeoTabDialog(this, "Get fleet information error, please re-login again", getString(R.string.ok));
            netErroeDialog.setCanceledOnTouchOutside (false);
            netErroeDialog.show();
            netErroeDialog.setClicklistener(new GeoTabDialog.ClickListenerInterface() {

                @Override
                public void doConfirm() {
                    netErroeDialog.dismiss();
                    updateRemeberMe();
                    startActivity(new Intent(MainActivity.this, LoginActivity.class));
                    finish();
                }

                @Override
                public void doCancel() {

                }
            });
        }
    }
    private void logoutDialog(){
        // One dialog at a time, however many entries lack an id.
        if(!isFinishing() && (logoutDialog == null || !logoutDialog.isShowing())){
            // Yes goes to the login screen as the network error dialog does; no only closes the
            // dialog.
            logoutDialog = new GeoTabDialog(this, getString(R.string.home_back_msg), getString(R.string.yes), getString(R.string.no));
            logoutDialog.setCanceledOnTouchOutside (false);
            logoutDialog.show();
            logoutDialog.setClicklistener(new GeoTabDialog.ClickListenerInterface() {

                @Override
                public void doConfirm() {
                    logoutDialog.dismiss();
                    updateRemeberMe();
                    startActivity(new Intent(MainActivity.this, LoginActivity.class));
                    finish();
                }

                @Override
                public void doCancel() {
                    logoutDialog.dismiss();
                }
            });
        }
    }
    private void updateRemeberMe() {
        SharedPreferences.Editor editor = sp_user.edit();
        editor.putBoolean("isRemeber", false);
        // commit writes at once, before the login screen starts.
        editor.commit();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // More than an hour away, 60 * 60 * 1000 = 3,600,000 ms since onPause, triggers a full
        // reload.
        if (System.currentTimeMillis() - pauseTime > (60*60*1000)) {
            new GeoTabToast(this,"Refreshing the latest data for you", Toast.LENGTH_SHORT).show();
            refreshData();
        }
        Log.d("refesh", "------------resume---------------");
    }

    private void refreshData() {
        System.gc();
        // Pending posts from an earlier load are dropped before the lists are cleared.
        handler.removeCallbacks(runnable);
        handler.removeCallbacks(CoordinData);
        handler.removeCallbacks(fleetData);
        if(pw_info != null && pw_info.isShowing()){
            pw_info.dismiss();
        }
        // The current text is saved for the REFESH branch, and isRefresh makes runnable send
        // REFESH at the end of the new chain.
        searchKey =  et_keyword.getText().toString();
        isRefresh = true;
        // Refresh stays disabled until DATA or REFESH enables it.
        mRefreshTextView.setEnabled(false);
        mNextPageView.setVisibility(View.GONE);
        mPreviousPageView.setVisibility(View.GONE);
        mPageTextView.setVisibility(View.GONE);
        showLoadingDialog();
        deviceDataList.clear();
        clearItems();
        cluster();
        resuleDataList.clear();
        deviceDataList.clear();
        pageData.clear();
        // Only coordinates are requested; system settings are not fetched again, and device data
        // follow from CoordinData.
        uController.getMyFleetCoordinateData(this);
    }
    @Override
    protected void onPause() {
        System.gc();
        // Read by onResume to decide on a reload.
        pauseTime = System.currentTimeMillis();
        Log.d("test","------------onpause---------------");
        super.onPause();
    }

    /**
     * 获取并显示里程数
     */
    @Override
    public void onGetOdometer(double data) {
        super.onGetOdometer(data);
        // BigDecimal rounds half up to one decimal: 1234.56 becomes 1234.6 and the view shows
        // "1234.6 mile".
        BigDecimal b = new BigDecimal(data);
		/*
		 * 四舍五入保留1位小数
		 */
        double d = b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
        mOdometerTextView.setText(d+" mile");
    }

    /**
     * 获取驾驶员名称并显示出来
     * @param driverNameList
     * @param driverId
     */
    @Override
    public void onGetDriverName(DriverNameList driverNameList, String driverId) {
        // The list replaces the cache used by CoordinData and showPopInfo, then the requested
        // driver is shown if the id is non-empty.
        super.onGetDriverName(driverNameList,driverId);
        mDriverNameList = driverNameList;
        showDrivername(driverNameList, driverId);
    }

    private void showDrivername(DriverNameList driverNameList,String driverId) {
        // An empty id leaves the driver line as it is, which is the case for the early request
        // from initView.
        if (TextUtils.isEmpty(driverId)) {
            return;
        }
        if (driverNameList != null) {
            if (driverNameList.getResult() !=null && driverNameList.getResult().size()>0) {
                List<DriverName> l = driverNameList.getResult();
                for (DriverName driverName : l) {
                    // A driver matches when its id ends with driverId; the first such driver is
                    // shown as "First Last (id)". With no match the line keeps its previous text.
                    if (driverName.getId().endsWith(driverId)) {
                        Log.d("driver","firstname: "+ driverName.getFirstName()+"  lastname: "+driverName.getLastName()+"  id: "+driverName.getId());
                        mDriverTextView.setText(driverName.getFirstName()+" "+driverName.getLastName()+" ("+driverId+")");
                        break;
                    }
                }
            }
        }
    }

    private AnimationSet RotateAnimation() {
        AnimationSet set = new AnimationSet(true);
        // One turn from 360 to 0 degrees about the view's centre over 1000 ms.
        RotateAnimation mRota = new RotateAnimation(360, 0f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
//        设置属性
        mRota.setDuration(1000);
        set.addAnimation(mRota);
        return set;
    }

    /**
     * Fleet tab: hides the radius controls and circle, closes the search field, and shows the
     * whole fleet from page one.
     */
    private void clickFleet() {
        mCircleRelativeLayout.setVisibility(View.GONE);
        clickedId = CLICKED_FLEET;
        clearItems();
        cluster();
        setSearchLayoutVisibility(false);
        Log.d("refesh", " from  clickFleet() in pag() ");
        pag(resuleDataList);
        getCenterPoint((ArrayList<Map<String, String>>) resuleDataList);
        //        点击我的车队去掉圆圈
        if (circle !=null) {
            circle.remove();
        }
    }

    /**
     * Near-me tab: shows the radius controls, hides paging, empties the map and starts a radius
     * search; the map stays empty while the location is unavailable or permission is pending.
     */
    private void clilkNearMe() {
        mCircleRelativeLayout.setVisibility(View.VISIBLE);
        clickedId = CLICKED_NEWARME;
        mNextPageView.setVisibility(View.GONE);
        mPreviousPageView.setVisibility(View.GONE);
        mPageTextView.setVisibility(View.GONE);
        clearItems();
        cluster();
        setSearchLayoutVisibility(false);

        searchNearbyVehicles();
    }

    /**
     * Search tab: shows the search field and removes the circle; the map changes only through the
     * text watcher or a later search.
     */
    private void clickSearch(){
        mCircleRelativeLayout.setVisibility(View.GONE);
        clickedId = CLICKED_SEARCH;
        mNextPageView.setVisibility(View.GONE);
        mPreviousPageView.setVisibility(View.GONE);
        mPageTextView.setVisibility(View.GONE);
        setSearchLayoutVisibility(true);
        if (circle !=null) {
            circle.remove();
        }
    }

    /**
     * Hides the keyboard and draws adapter.mFilteredList, the adapter's last filter result or the
     * single entry set by clickSearchItem. With no adapter, as before DATA first runs, the map is
     * just emptied; with an empty result the whole fleet comes back with a toast.
     */
    private void search(){
        ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(et_keyword.getWindowToken(), 0);
        clearItems();
        cluster();
        if(adapter != null){
            List<Map<String, String>> filteredList = adapter.mFilteredList;
            if(filteredList != null && filteredList.size() != 0){
                Log.d("refesh", " from  serch() in pag() ");
                pag(filteredList);
                getCenterPoint(filteredList,SEARCH);
            }else{
                new GeoTabToast(this,getString(R.string.no_vehicle), Toast.LENGTH_SHORT).show();
                clearItems();
                cluster();
                pag(resuleDataList);
                getCenterPoint((ArrayList<Map<String, String>>) resuleDataList);
            }
        }else{
            new GeoTabToast(this,getString(R.string.no_vehicle), Toast.LENGTH_SHORT).show();
            clearItems();
            cluster();
        }
    }

    /**
     * 获取车辆的引擎时间并显示出来
     */
    @Override
    public void onGetEngine(int data) {
        // Engine hours, shown with " h".
        mEngineTextView.setText(data+" h");
        super.onGetEngine(data);
    }

    @Override
    public void onListdatabase(String[] data) {
        // Stored for the voice button; isInDataList compares against it.
        this.databaseList = data;
    }

    /**
     * A new toast each time, so it shows the radius at release.
     */
    private void creatToast(){
        mTabToast = new GeoTabToast(this, "Selected radius is " + getPosition() + " miles", Toast.LENGTH_SHORT);
    }


    @Override
    public void onMyLocationChange(Location location) {

    }


    /**
     * Handler
     * 标志定义：
     * 1：DATA 首次加载数据后显示所有车辆
     * 4：CLUSTER 显示附近的车辆
     * 5：REFESH 刷新数据后恢复之前选中的功能
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(){
        // The handler is created with the activity on the main thread, so every branch runs there
        // and may touch views. DATA handles the first load: it builds the search adapter and fits
        // the camera to page one.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DATA:
                    dismissLoadingDialog();
                    // With no vehicles the dialog is closed, but refresh gets no click listener
                    // and nothing is drawn.
                    if (resuleDataList == null || resuleDataList.size() == 0) {
                        return;
                    }
                    mRefreshTextView.setEnabled(true);
                    mRefreshTextView.setOnClickListener(MainActivity.this);
                    adapter = new VehicleSearchAdapter(resuleDataList, MainActivity.this,handler);
                    et_keyword.setAdapter(adapter);
                    et_keyword.setOnItemClickListener(onItemClickListener);
                    Log.d("test", "resuleDataList size: "+resuleDataList.size());
                    Log.d("refesh", " from  case CLICKED_SEARCH: in pag() ");
                    pag(resuleDataList);
                    // getBuild draws page one and returns its bounds; the camera fits them with 60
                    // px padding inside a box 200 and 800 px smaller than the two values from
                    // Utils.windowManager.
                    mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(getBuild(resuleDataList), Utils.windowManager(MainActivity.this)[0]-200, Utils.windowManager(MainActivity.this)[1]-800, 60));
                    cluster();
                    break;
                case CLUSTER:
                    // Drawn under nearMeRunnable's lock, so a later search cannot fill the lists
                    // meanwhile.
                    synchronized (nearMeRunnable) {
                        Log.d("refesh", " from  nearMeRunnable in pag() ");
                        pag(pageData);
                        getCenterPoint(pageData, NEAR_ME);
                    }
                    cluster();
                    break;
                case REFESH:
                    dismissLoadingDialog();
                    if (resuleDataList == null || resuleDataList.size() == 0) {
                        return;
                    }
                    mRefreshTextView.setEnabled(true);
                    mRefreshTextView.setOnClickListener(MainActivity.this);
                    adapter = new VehicleSearchAdapter(resuleDataList, MainActivity.this,handler);
                    et_keyword.setAdapter(adapter);
                    et_keyword.setOnItemClickListener(onItemClickListener);
                    Log.d("test", "resuleDataList size: "+resuleDataList.size());
                    // check fires the tab listener only when the selection changes, so the switch
                    // below reruns the tab's action itself to redraw the fresh data.
                    RadioButton button = (RadioButton) rg_nav.getChildAt(clickedId);
                    rg_nav.check(button.getId());
                    switch (clickedId) {
                        case CLICKED_FLEET:
                            Log.d("refesh", "---------------CLICKED_FLEET---------------");

                            clickFleet();
                            isRefresh = false;
                            break;
                        case CLICKED_NEWARME:
                            Log.d("refesh", "---------------CLICKED_NEWARME---------------");

                            clilkNearMe();
                            isRefresh = false;
                            break;
                        case CLICKED_SEARCH:
                            Log.d("refesh", "---------------CLICKED_SEARCH---------------");
                            //                            更新搜索结果
                            et_keyword.setText(searchKey);
                            // search() reads the adapter's filtered list, so it runs 100 ms after
                            // the saved text is restored rather than at once.
                            et_keyword.dismissDropDown();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!TextUtils.isEmpty(et_keyword.getText().toString())) {
                                        search();
                                    }else {
                                        new GeoTabToast(MainActivity.this,getString(R.string.not_input),Toast.LENGTH_SHORT).show();
                                        clearItems();
                                        cluster();
                                    }
                                    isRefresh = false;
                                }
                            },100);
                            break;

                        default:
                            break;
                    }

                    break;
            }
        }
    };
    Runnable nearMeRunnable = new Runnable() {
        // Created once with the runnable and used only for getDistance.
        GeoTabLocationManager geoTabLocationManager = new GeoTabLocationManager(MainActivity.this);
        @Override
        public synchronized void run() {
            // This runs on a worker thread, holding this runnable's lock, so that one search at a
            // time fills the lists. The result of getDistance is compared directly with
            // the radius in miles from getPosition. Each hit adds the vehicle to pageData and its
            // resuleDataList index to pointList at the same position.
            for (int i = 0; i <resuleDataList.size(); i++) {
                double lat = Double.parseDouble(resuleDataList.get(i).get("latitude"));
                double lon = Double.parseDouble(resuleDataList.get(i).get("longitude"));
                double distance = geoTabLocationManager.getDistance(myPosition.latitude, myPosition.longitude, lat, lon);
                if(distance < getPosition()){
                    pageData.add(resuleDataList.get(i));
                    pointList.add(Integer.valueOf(i));
                }
            }
            Log.d("refesh", "pointList size:  "+pointList.size()+"   pageData :"+pageData.size());
            // Paging and drawing touch views, so they are handed back to the main thread through
            // handler, whose CLUSTER branch calls pag and then getCenterPoint with NEAR_ME.
            handler.sendEmptyMessage(CLUSTER);
        }
    };


    Runnable runnable;
    {
        // Built in an instance initializer; which message it sends depends on isRefresh at the
        // moment it runs, not when it was posted.
        runnable =new Runnable() {
            @Override
            public void run() {
                Log.d("refesh","---------------runnable----------------");
                if(isRefresh == false){
                    handler.sendEmptyMessage(DATA);
                }else {
                    handler.sendEmptyMessage(REFESH);
                }
            }
        };
    }
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
            ((InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
            // The picked vehicle is shown alone and becomes the adapter's only filtered entry.
            clickSearchItem(adapter.getItem(pos));
        }
    };

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        Log.d("seekbar", "onProgressChanged");
        // Integer division: progress 0 to 3 gives 5 miles, 4 gives 6, 140 gives 40. The circle
        // follows while dragging; vehicles are searched again only on release.
        position = i/4+5;
        creatCircle(getPosition());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        Log.d("seekbar", "onStartTrackingTouch");
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        Log.d("seekbar", "onStopTrackingTouch");
        // Releasing empties the map, reruns the near-me search and replaces any radius toast still
        // showing with one for the new radius.
        clearItems();
        cluster();
        searchNearbyVehicles();
        if(mTabToast != null){
            mTabToast.cancel();
        }
        creatToast();
        mTabToast.show();
    }

    /**
     * The radius in miles, not a list position.
     */
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        Log.d("test","onMarkerClick  "+ marker.getPosition().toString());
        // Titled markers are matched against resuleDataList by name, the first equal name winning;
        // when none matches the method returns false and the map's default handling applies.
        // Untitled markers zoom in one level.
        String markerTitle = marker.getTitle();
        if (!TextUtils.isEmpty(markerTitle)) {
            Map<String,String> data = null;
            for (Map<String, String> map : resuleDataList) {
                if (map.get("name").equals(markerTitle)) {
                    data = map;
                    break;
                }
            }
            if (data!=null) {
                mGoogleMap.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()),300,new Callback(data));
                return true;
            }
            return false;
        }else {
            mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), mGoogleMap.getCameraPosition().zoom + 1f));
            return true;
        }
    }
    private void cluster(){
        // Each manager is checked for null because these helpers can run before onMapReady creates
        // them, for instance from the search field's listener set in initView.
        if(mOneDayClusterManager != null)
            mOneDayClusterManager.cluster();
        if(mMovingClusterManager != null)
            mMovingClusterManager.cluster();
        if(mThreeDayClusterManager != null)
            mThreeDayClusterManager.cluster();
        if(mTwoDayClusterManager != null)
            mTwoDayClusterManager.cluster();
    }
    /**
     * Removes every vehicle from all four managers; callers follow it with cluster() to redraw.
     */
    private void clearItems(){
        if(mOneDayClusterManager != null)
            mOneDayClusterManager.clearItems();
        if(mMovingClusterManager != null)
            mMovingClusterManager.clearItems();
        if(mThreeDayClusterManager != null)
            mThreeDayClusterManager.clearItems();
        if(mTwoDayClusterManager != null)
            mTwoDayClusterManager.clearItems();
    }

    private void startSpeechRec() {
        Intent intSpeechRec = new Intent(
                RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

        // Free-form US English recognition; if launching throws, the method falls back to an
        // ACTION_VIEW web page.
        intSpeechRec.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        //指定语音识别的语言
        intSpeechRec.putExtra(RecognizerIntent.EXTRA_LANGUAGE,
                "en-US");
        try {
            startActivityForResult(intSpeechRec, RESULT_SPEECH);
        } catch (Exception e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://market.android.com/details?id=com.google.android.googlequicksearchbox")));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful reply to RESULT_SPEECH with data is handled, and only the first match
        // in the result list is used.
        if (requestCode == RESULT_SPEECH && resultCode ==  RESULT_OK && data != null) {
            //取得语音的字符
            ArrayList< String > textMatchList = data
                    .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

            if (textMatchList !=null && textMatchList.size()>0) {

                //按语音识别出的词查找车辆名称、驾驶员ID和驾驶员名称
                String searchWrd = textMatchList.get(0);
                if (!TextUtils.isEmpty(searchWrd)) {
                    et_keyword.setText(searchWrd);
                    ArrayList< Map<String, String>> filteredList = new ArrayList<Map<String, String>>();

                    for (Map<String, String> map : resuleDataList) {
                        final String name = map.get("name");
                        final String driver = map.get("driverID");
                        String driverName = map.get("driverName");
                        final String text = searchWrd.toLowerCase();
                        // The lowercased phrase is tried through Utils.match against the driver
                        // id, the vehicle name, the driver name, and the forms "Name (id)" and
                        // "Name(id)".
                        if (Utils.match(driver,text)||Utils.match(name,text)||Utils.match(driverName,text)
                                ||Utils.match(driverName+" ("+driver+")",text)||Utils.match(driverName+"("+driver+")",text)) {
                            filteredList.add(map);
                        }
                    }
                    // No match restores the whole fleet; one match is shown alone with its popup;
                    // several are paged and fitted like a typed search.
                    if (filteredList.size() == 0) {
                        new GeoTabToast(this,getString(R.string.no_vehicle), Toast.LENGTH_SHORT).show();
                        clearItems();
                        cluster();
                        pag(resuleDataList);
                        getCenterPoint(resuleDataList, SEARCH);
                    }else if (filteredList.size()<2) {
                        clickSearchItem(filteredList.get(0));
                    }else {
                        pag(filteredList);
                        getCenterPoint(filteredList,SEARCH);
                    }
                    et_keyword.dismissDropDown();
                }
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked; granting it reruns the near-me search on an
        // emptied map.
        if (requestCode == REQUEST_LOCATION_PERMISSION && permissions.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            clearItems();
            cluster();
            searchNearbyVehicles();
        }
    }
    /**
     * Null type: indices equal list positions, so the list must be resuleDataList.
     */
    private void getCenterPoint(ArrayList<Map<String,String>> list) {
        getCenterPoint(list,null);
    }

    /**
     * Draws the current page of list through getBuild, then moves the camera; a null or empty list
     * changes nothing. Near-me leaves the camera to zoom() around the circle; a list of exactly
     * one entry zooms to it at level 11 and opens its popup; otherwise the camera fits the page's
     * bounds.
     */
    private void getCenterPoint(List<Map<String,String>> list,String mapType) {
        if (list ==null || list.size()<=0) {
            return;
        }
        int allSize = list.size();
        Log.d("refesh", "all data size: "+allSize);
        Map<String,String> map = list.get(0);
        double startLat = Double.parseDouble(map.get("latitude"));
        double startLon = Double.parseDouble(map.get("longitude"));
        LatLngBounds build = getBuild(list,mapType);
        cluster();
        if (!NEAR_ME.equals(mapType)) {
        // allSize counts the whole list, not the page.
        if (allSize == 1) {
            mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(startLat,startLon), 11),new Callback(map));
            et_keyword.dismissDropDown();
        }else if (build!=null) {
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(build, Utils.windowManager(this)[0]-200, Utils.windowManager(this)[1]-800, 60));

        }
             et_keyword.dismissDropDown();
        cluster();
        }
    }
}
