/*
 * Fetches a device's zones over a socket and shows them as safety areas or electronic fences,
 * either as a pull-to-refresh list per tab or on an AMap view with a pager of zone cards.
 * requestFencing runs on a worker thread and reports through mHandler, which sorts the result on
 * the main thread into mSafety and mFencing. Those are the same list instances the two list
 * adapters render. The checked radio button decides which of the two lists the list, pager,
 * drawing, edit and delete actions use. Drawing parses each zone's fencingdesc string into scaled
 * coordinates and adds a circle or polygon to aMap; deletes use the same length-prefixed JSON
 * socket exchange and trigger a refetch when they succeed.
 */
package com.gardenor.ptacjyp.module.map.safety;

import jk.im.util.CommonUtils;
import com.gardenor.ptacjyp.config.HttpConfig;
import android.app.ActionBar;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.Projection;
import com.amap.api.maps2d.model.CircleOptions;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.PolygonOptions;
import com.gardenor.ptacjyp.MyApplication;
import com.gardenor.ptacjyp.R;
import com.gardenor.ptacjyp.common.util.EaDateUtil;
import com.gardenor.ptacjyp.common.util.EaLogUtil;
import com.gardenor.ptacjyp.common.util.MapUtil;
import com.gardenor.ptacjyp.common.view.dropdown.DropdownListView;
import com.gardenor.ptacjyp.entity.fencing.FencingEntity;
import com.gardenor.ptacjyp.entity.fencing.FencingResultEntity;
import com.gardenor.ptacjyp.module.map.fence.AddFenceActivity;
import com.gardenor.ptacjyp.perference.AccountPerference;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.util.NetworkUtils;

/**
 * 电子围栏和安全区域
 *
 */

public class SafetyAndPenActivity extends BaseActivity implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, DropdownListView.OnRefreshListenerHeader, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    /**
     * Switches to map mode. showListModel makes it visible and showMapModel hides it, so it only
     * appears in list mode.
     */
    @InjectView(id = R.id.iv_safety_pen_show_map)
    private ImageView mShowMap;

    /**
     * Switches back to list mode. Its visibility is always the opposite of mShowMap.
     */
    @InjectView(id = R.id.iv_safety_pen_show_list)
    private ImageView mShowList;

    /**
     * Receives the activity's onCreate, onResume, onPause, onSaveInstanceState and onDestroy
     * calls, and is visible only in map mode.
     */
    @InjectView(id = R.id.safety_pen_pager)
    private MapView mapView;

    /**
     * Pull-to-refresh list backed by mFencing. It is shown when rb_galvanizedwire is checked and
     * the screen is in list mode.
     */
    @InjectView(id = R.id.safety_pen_pager_lv)
    private DropdownListView mDropListView;

    /**
     * Pull-to-refresh list backed by mSafety. It is shown when rb_safety is checked and the screen
     * is in list mode.
     */
    @InjectView(id = R.id.safety_pager_lv)
    private DropdownListView mSafetyListView;

    /**
     * Opens AddFenceActivity, tagged with the kind of zone that matches the checked tab.
     */
    @InjectView(id = R.id.safety_pen_pager_add_btn)
    private ImageButton mAddSafetyOrPenBtn;

    /**
     * Its checked id is read by nearly every method here to choose between the safety data
     * (rb_safety) and the fence data (rb_galvanizedwire).
     */
    @InjectView(id = R.id.rg_safety__pen_select)
    private RadioGroup mRadioGroup;

    @InjectView(id = R.id.rb_safety)
    private RadioButton mSafetyBtn;

    @InjectView(id = R.id.rb_galvanizedwire)
    private RadioButton mPenBtn;

    /**
     * Title shown in place of the radio group while the map shows safety areas.
     */
    @InjectView(id = R.id.safety_pen_pager_safety_tv)
    private TextView mTitleSafety;

    /**
     * Title shown in place of the radio group while the map shows fences.
     */
    @InjectView(id = R.id.safety_pen_pager_pen_tv)
    private TextView mTitlePen;

    /**
     * Header bar. showMapModel sets it to 0.9 alpha so the map shows through, and showListModel
     * restores full opacity.
     */
    @InjectView(id = R.id.layout_safety_pen_title)
    private RelativeLayout mLayoutTab;

    /**
     * In list mode it finishes the activity; in map mode it returns to list mode.
     */
    @InjectView(id = R.id.safety_pen_pager_back)
    private ImageView mIvBack;

    /**
     * Steps the pager forward, stopping at the last page.
     */
    @InjectView(id = R.id.viewpager_right)
    private ImageButton mViewRight;

    /**
     * Steps the pager back, stopping at page 0.
     */
    @InjectView(id = R.id.viewpager_left)
    private ImageButton mViewLeft;


    /**
     * Pages through the zones of the current tab, one card per zone, and redraws that zone on the
     * map when a page is selected.
     */
    @InjectView(id = R.id.safety_pen_pager_viewpager)
    private ViewPager mViewPager;

    /**
     * Container for the pager and its arrows. It is visible only in map mode.
     */
    @InjectView(id = R.id.safety_fencing_viewpager_layout)
    private RelativeLayout mViewpagerLayout;

    /**
     * Bundle key under which updateFencing passes the zone to edit to AddFenceActivity.
     */
    public static final String PAR_KEY = "FENCING_KEY";

    /**
     * Every zone from the last successful fetch, kept in server order before it is split into
     * mSafety and mFencing.
     */
    private List<FencingResultEntity> mFencingResultEntities = new ArrayList<FencingResultEntity>();

    /**
     * Card views for the safety pager. initViewPagerItem rebuilds them, and the safety adapter
     * reads this list live for its page count and pages.
     */
    private List<View> mSafetyPagerViewList = new ArrayList<>();

    /**
     * Card views for the fence pager, built and read the same way as mSafetyPagerViewList.
     */
    private List<View> mFencingPagerViewList = new ArrayList<>();

    /**
     * Adapter for mDropListView, created in initListData over mFencing.
     */
    private SafetyAndPenListViewAdapter penListViewAdapter;

    /**
     * Adapter for mSafetyListView, created in initListData over mSafety.
     */
    private SafetyListViewAdapter mSafetyListViewAdapter;

    /**
     * Map handle taken once from mapView in initViewMap. All drawing and camera moves go through
     * it.
     */
    private AMap aMap;

    /**
     * Replaced by a new adapter on every initPagerAdapter call, and null until the first one.
     */
    private PagerAdapter pagerAdapter;

    /**
     * Zones whose name does not end in "s". The adapter holds this exact instance, so it is only
     * cleared and refilled in place; assigning a new list would leave the adapter showing the old
     * one.
     */
    private List<FencingResultEntity> mFencing = new ArrayList<FencingResultEntity>();

    /**
     * Zones whose name ends in "s". It is shared with mSafetyListViewAdapter and updated in place
     * for the same reason as mFencing.
     */
    private List<FencingResultEntity> mSafety = new ArrayList<FencingResultEntity>();

    /**
     * Connectivity flag. onCreate and onRefresh refresh it, and failures set it to false.
     */
    private boolean isNetWork;

    /**
     * The list whose pull-to-refresh is waiting for a fetch result. It stays null for fetches
     * started from onResume or after a delete, so completeRefresh ignores those.
     */
    private DropdownListView mRefreshingList;

    /**
     * Index of the pager page on screen. onPageSelected updates it, initPagerAdapter resets it,
     * and the arrows read it to keep their steps in range.
     */
    private int mCurrentViewID = 0;

    /**
     * Injected account data that supplies userkey, terminalid and userid to every socket request.
     */
    @Inject
    private AccountPerference mAccountPerference;

    private MyApplication mApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires the window feature to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_safety_pen_pager);
        mApplication = MyApplication.getInstance();
        // MapView must receive onCreate with the saved state before initViewMap asks it for the
        // map.
        mapView.onCreate(savedInstanceState);
        // The account is assigned first so the load that follows works on the current user.
        mAccountPerference.account = mApplication.mAccount;
        mAccountPerference.load();
        //网络判断
        mAccountPerference.load();
        // Snapshot of connectivity at start. onRefresh checks again before each pull-to-refresh.
        isNetWork = NetworkUtils.isNetworkAvailable();
        initViewMap();
        // This runs before onLinstenerView registers the RadioGroup listener, so the check() calls
        // inside it do not reach onCheckedChanged. That is why getIntentValue calls selectSafety
        // and selectFencing itself.
        getIntentValue();
        onLinstenerView();
        // The adapters are attached here, but the first fetch only starts in onResume.
        initListData();

    }

    /**
     * Each adapter wraps a partition list by reference, so later changes to the list show up after
     * notifyDataSetChanged.
     */
    private void initListData() {
        penListViewAdapter = new SafetyAndPenListViewAdapter(this, mFencing);
        mDropListView.setAdapter(penListViewAdapter);
        mSafetyListViewAdapter = new SafetyListViewAdapter(this, mSafety);
        mSafetyListView.setAdapter(mSafetyListViewAdapter);
    }

    /**
     * Requests the zone list on a new thread and never touches views directly. Every outcome is
     * sent to mHandler: 0 with the list, 5 for an empty list, 4 for a connection failure or code
     * 498, and 6 for any other code.
     */
    private void requestFencing() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Socket socket = null;
                try {
                    byte[] testb = new byte[4];
                    testb[3] = (byte) (222);
                    int i = testb[3] & 0xff;

                    // 发送的map
                    Map<String, Object> map = new HashMap<String, Object>();
                    // The request holds three fields: the command name plus the account's userkey
                    // and terminalid.
                    map.put("cmd", "getfencinglist");
                    map.put("userkey", mAccountPerference.userkey);
                    map.put("terminalid", mAccountPerference.terminalid);
                    String json = MapUtil.map2Json(map);
                    // Each request opens its own connection, which the finally block closes.
                    socket = new Socket(HttpConfig.HOST, HttpConfig.LOCATION_PORT);
                    // 获取socket的输出流，用来向外放数据
                    DataOutputStream dao = new DataOutputStream(socket.getOutputStream());
                    // The length prefix counts encoded bytes, not characters. For example, a
                    // two-character Chinese name adds 6 bytes in UTF-8, not 2.
                    byte[] bjson = json.getBytes("utf8");
                    int len = bjson.length;

                    byte[] blen = new byte[4];

                    byte[] sbuf = new byte[len + 4];
                    // Writes len as 4 big-endian bytes; i1 = 3 fills blen[0] with the highest
                    // byte. For len = 300 (0x12C) this gives 00 00 01 2C.
                    for (int i1 = 3; i1 >= 0; i1--) {
                        byte b = (byte) (len >> (8 * i1));
                        blen[Math.abs(i1 - 3)] = b;
                    }
                    // The frame is the 4-byte length followed by the JSON body, and it is sent in
                    // a single write.
                    System.arraycopy(blen, 0, sbuf, 0, 4);
                    System.arraycopy(bjson, 0, sbuf, 4, len);
                    // 发送数据
                    dao.write(sbuf);
                    DataInputStream dis = new DataInputStream(socket.getInputStream());
                    // 100 KiB is only the size of each read. The loop below adds chunks together,
                    // so longer responses are still collected.
                    byte[] b2 = new byte[102400];
                    byte[] belngth = new byte[4];
                    StringBuffer sb = new StringBuffer();
                    dis.read(belngth);
                    // Decodes the reply's 4-byte big-endian length prefix. The bytes 00 00 01 2C
                    // give 300. Each byte is masked with 0xff so it is not sign-extended.
                    int totlelen = (((belngth[0] & 0xff) << 24) | (((belngth[1]) & 0xff) << 16) | ((belngth[2] & 0xff) << 8) | (belngth[3] & 0xff));

                    int lens;
                    int acttotlelen = 0;
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    // Reads until the byte count equals the announced length or the stream ends.
                    do {
                        if ((lens = dis.read(b2)) == -1) {
                            break;
                        }
                        acttotlelen = acttotlelen + lens;
                        bos.write(b2, 0, lens);
                    } while (acttotlelen != totlelen);
                    // Decodes the whole body as UTF-8 only after every chunk is in, so a
                    // multi-byte character split across two reads is put back together.
                    sb.append(new String(bos.toByteArray(), "utf8"));
                    System.out.println("获取电子围栏>>>>>>" + sb.toString());

                    Gson mGson = new Gson();
                    // An empty body makes Gson return null, and the exception on the next line
                    // goes to the catch block, which reports message 4.
                    FencingEntity mFencingEntity = mGson.fromJson(sb.toString(), FencingEntity.class);
                    int code = mFencingEntity.getCode();
                    // Code 0 with a non-empty result sends the list as msg.obj. Code 0 with no
                    // result sends 5 so both lists are cleared.
                    if (code == 0) {
                        if (mFencingEntity.getResult() != null && mFencingEntity.getResult().size() != 0) {
                            mHandler.obtainMessage(0, mFencingEntity.getResult()).sendToTarget();
                        } else {
                            mHandler.sendEmptyMessage(5);
                        }
                    } else if (code == 498) {
                        // Code 498 marks the network as unavailable and is reported like a
                        // connection failure.
                        isNetWork = false;
                        mHandler.sendEmptyMessage(4);
                    } else {
                        mHandler.sendEmptyMessage(6);
                    }
                    // The finally block still runs after this return and closes the socket.
                    return;
                } catch (Exception e) {
                    // Any I/O, parse or null failure in the try block ends up here as message 4.
                    mHandler.sendEmptyMessage(4);
                    EaLogUtil.e(getApplicationContext(), e.getMessage());
                } finally {
                    CommonUtils.close(socket);
                }
            }
        }).start();
    }

    /**
     * Created as a field while the activity is built on the main thread, so handleMessage runs
     * there. Worker threads therefore only post messages, and every list and view change happens
     * here.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Keeps the full result before splitting it, so later draws and pagers use the
                    // latest fetch.
                    mFencingResultEntities.clear();
                    mFencingResultEntities.addAll((List<FencingResultEntity>) msg.obj);
                    mSafety.clear();
                    mFencing.clear();
                    for (int i = 0; i < mFencingResultEntities.size(); i++) {
                        FencingResultEntity mFencingResultEntity = mFencingResultEntities.get(i);
                        String name = mFencingResultEntity.getFencingname();
                        // Sorts by the last character of the name. For example, "Schools" goes to
                        // mSafety and "Park" goes to mFencing. Every name needs at least one
                        // character for substring to work.
                        if (name.substring(name.length() - 1).equals("s")) {
                            mSafety.add(mFencingResultEntity);
                        } else {
                            mFencing.add(mFencingResultEntity);
                        }
                    }
                    // Both adapters are notified because a fetch can change both partitions at
                    // once.
                    penListViewAdapter.notifyDataSetChanged();
                    mSafetyListViewAdapter.notifyDataSetChanged();
                    // Passing true makes completeRefresh show a toast, but only when this fetch
                    // came from a pull-to-refresh.
                    completeRefresh(true);
                    break;
                case 1:
                    // Cards must be built before the adapter so its page count reads the filled
                    // list.
                    initViewPagerItem();
                    initPagerAdapter();
                    break;
                case 2:
                    // Cases 2 and 3 follow RequestDelete, which is only reached from the dialog
                    // that selectDialog stores in the dialog field.
                    Toast.makeText(getApplicationContext(), "删除成功", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                    break;
                case 3:
                    Toast.makeText(getApplicationContext(), "删除失败", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                    break;
                case 4:
                    Toast.makeText(SafetyAndPenActivity.this, "连接异常，请检查网络", Toast.LENGTH_SHORT).show();
                    // Marks the network as down and stops any pull-to-refresh spinner without the
                    // "updated" toast.
                    isNetWork = false;
                    Toast.makeText(SafetyAndPenActivity.this, "连接异常，请检查网络", Toast.LENGTH_SHORT).show();
                    completeRefresh(false);
                    break;
                case 5:
                    Toast.makeText(SafetyAndPenActivity.this, "没有数据", Toast.LENGTH_SHORT).show();
                    // Both partitions are cleared so a zone deleted as the last one disappears
                    // from both lists.
                    mSafety.clear();
                    mFencing.clear();
                    penListViewAdapter.notifyDataSetChanged();
                    mSafetyListViewAdapter.notifyDataSetChanged();
                    Toast.makeText(SafetyAndPenActivity.this, "没有数据", Toast.LENGTH_SHORT).show();
                    completeRefresh(false);
                    break;
                case 6:
                    // An error code from the server only stops the spinner; no toast is shown.
                    completeRefresh(false);
                    break;
            }

        }
    };

    /*
    * 获取上个页面传来的值
    * 挑去当前为安全区域还是电子围栏
    * */
    private void getIntentValue() {
        // "Flag" 0 opens the safety tab and 1 opens the fence tab. Any other value leaves the
        // radio group and list visibility as the layout set them.
        int mValue = getIntent().getIntExtra("Flag", 0);

        switch (mValue) {
            case 0:
                mRadioGroup.check(R.id.rb_safety);
                selectSafety();
                break;
            case 1:
                mRadioGroup.check(R.id.rb_galvanizedwire);
                selectFencing();
                break;
        }
    }

    private void selectSafety() {
        // Only swaps which list is visible. It does not change list or map mode.
        mDropListView.setVisibility(View.GONE);
        mSafetyListView.setVisibility(View.VISIBLE);
    }

    private void selectFencing() {
        mDropListView.setVisibility(View.VISIBLE);
        mSafetyListView.setVisibility(View.GONE);
    }

    /**
     * Both lists share the same refresh, click and long-click handlers, and each handler branches
     * on the checked radio button.
     */
    private void onLinstenerView() {
        mIvBack.setOnClickListener(this);
        mShowMap.setOnClickListener(this);
        mShowList.setOnClickListener(this);
        mAddSafetyOrPenBtn.setOnClickListener(this);
        mRadioGroup.setOnCheckedChangeListener(this);
        mDropListView.setOnRefreshListenerHead(this);
        mDropListView.setOnItemClickListener(this);
        mDropListView.setOnItemLongClickListener(this);
        mSafetyListView.setOnRefreshListenerHead(this);
        mSafetyListView.setOnItemClickListener(this);
        mSafetyListView.setOnItemLongClickListener(this);
        mViewLeft.setOnClickListener(this);
        mViewRight.setOnClickListener(this);
        mLayoutTab.setOnClickListener(this);
    }

    private void initViewMap() {
        // The null check makes repeated calls reuse the map instead of fetching and configuring it
        // again.
        if (aMap == null) {
            aMap = mapView.getMap();
            aMap.getUiSettings().setZoomControlsEnabled(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Forwarded after the activity's own teardown so the map releases its resources.
        mapView.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        // A refetch on every resume means zones added or edited in AddFenceActivity show up on
        // return.
        requestFencing();
        // Reports the page to Umeng analytics. onPause ends it with the same page name.
        MobclickAgent.onPageStart("SplashScreen");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the map together with the activity, and ends the analytics page opened in
        // onResume.
        mapView.onPause();
        MobclickAgent.onPageEnd("SplashScreen");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the map keep its state across recreation; onCreate passes it back to
        // mapView.onCreate.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View view) {
        Intent mIntent;
        switch (view.getId()) {
            case R.id.safety_pen_pager_back:
                // A visible list means list mode, so back leaves the screen. Otherwise the map is
                // showing and back only returns to list mode.
                if(mSafetyListView.getVisibility() == View.VISIBLE || mDropListView.getVisibility() == View.VISIBLE){
                    finish();
                }else{
                    showListModel();
                }
                break;
            case R.id.iv_safety_pen_show_map:
                if (mFencingResultEntities != null) {
                    // Switches layout first, then draws every zone of the current tab and builds
                    // its cards, and only then wraps those cards in a new adapter.
                    showMapModel();
                    showAllFencing();
                    initPagerAdapter();
                } else {
                    Toast.makeText(getApplicationContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
                    mViewpagerLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.iv_safety_pen_show_list:
                showListModel();
                break;
            case R.id.safety_pen_pager_add_btn:
                mIntent = new Intent(getApplicationContext(), AddFenceActivity.class);
                // Sends "SAFETY" or "FENCING" under "ADD" depending on the checked tab. With no
                // tab checked the intent carries no extra.
                if (R.id.rb_safety == mRadioGroup.getCheckedRadioButtonId()) {
                    mIntent.putExtra("ADD", "SAFETY");
                } else if (R.id.rb_galvanizedwire == mRadioGroup.getCheckedRadioButtonId()) {
                    mIntent.putExtra("ADD", "FENCING");
                }
                startActivity(mIntent);
                break;
            case R.id.viewpager_left:
                // setCurrentItem fires onPageSelected, which redraws the newly selected zone.
                if (mCurrentViewID != 0) {
                    mCurrentViewID--;
                    mViewPager.setCurrentItem(mCurrentViewID);
                }
                break;
            case R.id.viewpager_right:
                // The upper bound is the current adapter's page count minus one, so the index
                // never passes the last card.
                if (mCurrentViewID != pagerAdapter.getCount() - 1) {
                    mCurrentViewID++;
                    mViewPager.setCurrentItem(mCurrentViewID);
                }
                break;

        }
    }

    /*
    * 生成对应的安全区域或者电子围栏ViewPager
    * */
    private void initPagerAdapter() {
        // Builds a new adapter over the pager view list of the checked tab. Both variants work the
        // same way and differ only in which list they read.
        if (R.id.rb_safety == mRadioGroup.getCheckedRadioButtonId()) {
            pagerAdapter = new PagerAdapter() {
                @Override
                public boolean isViewFromObject(View view, Object object) {
                    // instantiateItem returns the page View itself, so identity is the right test.
                    return view == object;
                }

                @Override
                public int getCount() {
                    return mSafetyPagerViewList.size();
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    // Detaches the page; the view stays in the list so it can be added again
                    // later.
                    container.removeView(mSafetyPagerViewList.get(position));
                }

                @Override
                public int getItemPosition(Object object) {
                    // The default keeps existing pages after notifyDataSetChanged, so this code
                    // changes the page set by creating a new adapter instead.
                    return super.getItemPosition(object);
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    // A View can only have one parent, which is why destroyItem removes it before
                    // it can be added again.
                    container.addView(mSafetyPagerViewList.get(position));
                    return mSafetyPagerViewList.get(position);
                }
            };
        } else if (R.id.rb_galvanizedwire == mRadioGroup.getCheckedRadioButtonId()) {
            pagerAdapter = new PagerAdapter() {
                @Override
                public boolean isViewFromObject(View view, Object object) {
                    return view == object;
                }

                @Override
                public int getCount() {
                    return mFencingPagerViewList.size();
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    container.removeView(mFencingPagerViewList.get(position));
                }

                @Override
                public int getItemPosition(Object object) {

                    return super.getItemPosition(object);
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    container.addView(mFencingPagerViewList.get(position));
                    return mFencingPagerViewList.get(position);
                }
            };
        }
        mViewPager.setAdapter(pagerAdapter);
        // Setting a new adapter puts the pager back on page 0, so the arrow index is reset to
        // match.
        mCurrentViewID = 0;
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the arrow index in line with swipes as well as arrow clicks, then draws
                // only the selected zone.
                mCurrentViewID = position;
                changeState(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Redraws the map with only the zone at the pager position from the checked tab. An empty list
     * draws nothing.
     */
    public void changeState(int position) {
        if (R.id.rb_safety == mRadioGroup.getCheckedRadioButtonId()) {
            for (int i = 0; i < mSafety.size(); i++) {
                FencingResultEntity mFencingResultEntity = mSafety.get(position);
                int type = mFencingResultEntity.getFencingtype();
                // Clearing before each draw means only one zone is ever left on the map.
                aMap.clear();
                selectAllFencingType(mFencingResultEntity, type);
            }
        } else if (R.id.rb_galvanizedwire == mRadioGroup.getCheckedRadioButtonId()) {
            for (int i = 0; i < mFencing.size(); i++) {
                FencingResultEntity mFencingResultEntity = mFencing.get(position);
                int type = mFencingResultEntity.getFencingtype();
                aMap.clear();
                selectAllFencingType(mFencingResultEntity, type);
            }
        }

    }

    /*
    * 生成围栏领域的滑动视图
    * */
    private void initViewPagerItem() {
        // Inflates one card per zone of the checked tab. The list is cleared first so repeated
        // calls do not add duplicate cards.
        if (R.id.rb_galvanizedwire == mRadioGroup.getCheckedRadioButtonId()) {
            mFencingPagerViewList.clear();
            for (int i = 0; i < mFencing.size(); i++) {
                View mViewItem = getLayoutInflater().inflate(R.layout.history_position_viewpager_itemview, null);
                TextView mPositionName = (TextView) mViewItem.findViewById(R.id.histroy_position_viewpager_name);
                TextView mPositionDate = (TextView) mViewItem.findViewById(R.id.histroy_position_viewpager_date);
                FencingResultEntity mFencingResultEntity = mFencing.get(i);
                String fencingName = mFencingResultEntity.getFencingname();
                // Drops the last character of the name, which is the one mHandler sorts by.
                // "Schools" is shown as "School".
                mPositionName.setText(fencingName.substring(0, fencingName.length() - 1));
                // The date line shows the current time passed through EaDateUtil.convertToTime,
                // not a value from the zone.
                mPositionDate.setText(EaDateUtil.convertToTime(System.currentTimeMillis()));
                mFencingPagerViewList.add(mViewItem);
            }
        } else if (R.id.rb_safety == mRadioGroup.getCheckedRadioButtonId()) {
            mSafetyPagerViewList.clear();
            for (int i = 0; i < mSafety.size(); i++) {
                View mViewItem = getLayoutInflater().inflate(R.layout.history_position_viewpager_itemview, null);
                TextView mPositionName = (TextView) mViewItem.findViewById(R.id.histroy_position_viewpager_name);
                TextView mPositionDate = (TextView) mViewItem.findViewById(R.id.histroy_position_viewpager_date);
                FencingResultEntity mFencingResultEntity = mSafety.get(i);
                String fencingName = mFencingResultEntity.getFencingname();
                mPositionName.setText(fencingName.substring(0, fencingName.length() - 1));
                mPositionDate.setText(EaDateUtil.convertToTime(System.currentTimeMillis()));
                mSafetyPagerViewList.add(mViewItem);
            }
        }
    }

    /**
     * Shared vertex list that is reused by each rectangle and polygon parse. Cases 2 and 3 clear
     * it before filling it.
     */
    private List<LatLng> mLatLngs = new ArrayList<LatLng>();

    /**
     * dlat, dlng and drange hold the latest parsed values. Because they are fields, a coordinate
     * whose length matches no branch keeps the value from an earlier parse.
     */
    private double dlat;

    private double dlng;

    private double drange;

    /*
    * 显示所有得围栏
    * */
    private void showAllFencing() {
        // The map is cleared once and then every zone is added. Each draw moves the camera, so the
        // view ends on the last zone in the list.
        aMap.clear();
        if (R.id.rb_safety == mRadioGroup.getCheckedRadioButtonId()) {
            // With no zones the map stays empty and the card list is not rebuilt.
            if(mSafety!=null&&mSafety.size()!=0){
                for (int i = 0; i < mSafety.size(); i++) {
                    FencingResultEntity mFencingResultEntity = mSafety.get(i);
                    int type = mFencingResultEntity.getFencingtype();
                    selectAllFencingType(mFencingResultEntity, type);
                    initViewPagerItem();
                }
            }
        } else if (R.id.rb_galvanizedwire == mRadioGroup.getCheckedRadioButtonId()) {
            if(mFencing!=null&&mFencing.size()!=0){
                for (int i = 0; i < mFencing.size(); i++) {
                    FencingResultEntity mFencingResultEntity = mFencing.get(i);
                    int type = mFencingResultEntity.getFencingtype();
                    selectAllFencingType(mFencingResultEntity, type);
                    initViewPagerItem();
                }
            }
        }

    }

    /*
    * 点击时显示列表模式
    * */
    private void showListModel() {
        // Restores the list layout for the checked tab and hides the map, the pager and the
        // map-mode titles.
        mRadioGroup.setVisibility(View.VISIBLE);
        mTitleSafety.setVisibility(View.GONE);
        mTitlePen.setVisibility(View.GONE);
        mShowMap.setVisibility(View.VISIBLE);
        mShowList.setVisibility(View.GONE);
        if (R.id.rb_safety == mRadioGroup.getCheckedRadioButtonId()) {
            mSafetyListView.setVisibility(View.VISIBLE);
            mDropListView.setVisibility(View.GONE);
        } else if (R.id.rb_galvanizedwire == mRadioGroup.getCheckedRadioButtonId()) {
            mDropListView.setVisibility(View.VISIBLE);
            mSafetyListView.setVisibility(View.GONE);
        }
        mapView.setVisibility(View.GONE);
        mViewpagerLayout.setVisibility(View.GONE);
        mLayoutTab.setAlpha(1f);
    }

    /*
    * 点击时显示地图模式
    * */
    private void showMapModel() {
        // Hides the tab switcher and both lists, and shows the map, the pager and the title for
        // the checked tab. The else branch also covers the case where no tab is checked.
        mRadioGroup.setVisibility(View.GONE);
        if (mRadioGroup.getCheckedRadioButtonId() == R.id.rb_safety) {
            mTitleSafety.setVisibility(View.VISIBLE);
        } else {
            mTitlePen.setVisibility(View.VISIBLE);
        }
        mShowMap.setVisibility(View.GONE);
        mShowList.setVisibility(View.VISIBLE);
        mDropListView.setVisibility(View.GONE);
        mSafetyListView.setVisibility(View.GONE);
        mapView.setVisibility(View.VISIBLE);
        mViewpagerLayout.setVisibility(View.VISIBLE);
        mLayoutTab.setAlpha(0.9f);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Only changes which list is visible. In map mode the radio group is hidden, so this is
        // reached from list mode.
        if (checkedId == R.id.rb_safety) {
            selectSafety();
        }
        if (checkedId == R.id.rb_galvanizedwire) {
            selectFencing();
        }
    }

    /**
     * Finishes a pull-to-refresh started by onRefresh. For fetches started elsewhere it returns at
     * once, because mRefreshingList is null.
     */
    private void completeRefresh(boolean showTip) {
        if (mRefreshingList == null) {
            return;
        }
        // Chooses the data list that matches the list being refreshed, so the toast describes that
        // tab.
        List<FencingResultEntity> data = mRefreshingList == mSafetyListView ? mSafety : mFencing;
        mRefreshingList.onRefreshCompleteHeader();
        // Cleared so a later fetch from onResume or a delete does not stop the header again or
        // show a toast.
        mRefreshingList = null;
        if (showTip) {
            // For example, a refresh on the safety tab whose fetch returned only fences shows
            // "没有数据".
            Toast.makeText(getApplicationContext(), data.size() == 0 ? "没有数据" : "数据已更新", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRefresh() {
        // Connectivity is checked again on each pull so a network that came back is picked up.
        isNetWork = NetworkUtils.isNetworkAvailable();
        if (R.id.rb_safety == mRadioGroup.getCheckedRadioButtonId()) {
            if (isNetWork) {
                // Set before the fetch starts, so mHandler can later stop this list's header.
                mRefreshingList = mSafetyListView;
                requestFencing();
            } else {
                // Without a network the header is stopped at once and no request is made.
                mSafetyListView.onRefreshCompleteHeader();
                Toast.makeText(getApplicationContext(), "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        } else if (R.id.rb_galvanizedwire == mRadioGroup.getCheckedRadioButtonId()) {
            if (isNetWork) {
                mRefreshingList = mDropListView;
                requestFencing();
            } else {
                mDropListView.onRefreshCompleteHeader();
                Toast.makeText(getApplicationContext(), "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
            }

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (R.id.rb_safety == mRadioGroup.getCheckedRadioButtonId()) {
            FencingResultEntity mResultEntity = mSafety.get(position - 1);
            int FencingType = mResultEntity.getFencingtype();
            // Draws only the tapped zone; selectSingerFencingType clears the map first.
            selectSingerFencingType(mResultEntity, FencingType);
            showMapModel();
            initViewPagerItem();
            // A new adapter resets the pager to page 0, so the jump to the tapped zone has to come
            // after it.
            initPagerAdapter();
            // For any index other than 0 this fires onPageSelected, which syncs mCurrentViewID and
            // redraws the same zone.
            mViewPager.setCurrentItem(position - 1);
        } else if (R.id.rb_galvanizedwire == mRadioGroup.getCheckedRadioButtonId()) {
            FencingResultEntity mResultEntity = mFencing.get(position - 1);
            int FencingType = mResultEntity.getFencingtype();
            selectSingerFencingType(mResultEntity, FencingType);
            showMapModel();
            initViewPagerItem();
            initPagerAdapter();
            mViewPager.setCurrentItem(position - 1);
        }
    }

    /*
   * 判断当前选中得围栏类型
   * 矩形，圆形，多边形
   * */
    public void selectSingerFencingType(FencingResultEntity mResultEntity, int FencingType) {
        // Draws one zone after clearing the map. Type 1 is a circle, 2 a rectangle and 3 a
        // polygon; other types draw nothing and leave the map as it was.
        switch (FencingType) {
            case 1:
                // Circle format is "lat,lng,range", and all three fields must be present.
                String[] strArray = mResultEntity.getFencingdesc().split(",");
                for (int i = 0; i < strArray.length; i++) {
                    String lat = strArray[0];
                    String lng = strArray[1];
                    String range = strArray[2];
                    // Coordinates are integers scaled by their digit count. The latitude
                    // "22543210" has 8 digits and becomes 22.54321, and the longitude "113934567"
                    // has 9 digits and becomes 113.934567.
                    if (lat.length() == 8) {
                        dlat = Double.parseDouble(lat) / 1000000;
                    } else if (lat.length() == 7) {
                        dlat = Double.parseDouble(lat) / 100000;
                    } else if (lat.length() == 6) {
                        dlat = Double.parseDouble(lat) / 10000;
                    }
                    if (lng.length() == 9) {
                        dlng = Double.parseDouble(lng) / 1000000;
                    } else if (lng.length() == 8) {
                        dlng = Double.parseDouble(lng) / 100000;
                    } else if (lng.length() == 7) {
                        dlng = Double.parseDouble(lng) / 10000;
                    }
                    // The range is parsed as it stands and passed unchanged to MapUtil.addCiecle.
                    drange = Double.parseDouble(range);
                }
                aMap.clear();
                showCircleMarkerMap(dlat, dlng, drange);
                break;
            case 2:
                mLatLngs.clear();
                // Rectangle format is "lat,lng;lat,lng;...". Each segment needs at least two comma
                // fields and uses the same digit-count scaling as the circle.
                String[] RectangelArray = mResultEntity.getFencingdesc().split(";");
                for (int i = 0; i < RectangelArray.length; i++) {
                    String RectangelPoint = RectangelArray[i];
                    String[] LngLat = RectangelPoint.split(",");
                    for (int j = 0; j < LngLat.length; j++) {
                        String lat = LngLat[0];
                        String lng = LngLat[1];
                        if (lat.length() == 8) {
                            dlat = Double.parseDouble(lat) / 1000000;
                        } else if (lat.length() == 7) {
                            dlat = Double.parseDouble(lat) / 100000;
                        } else if (lat.length() == 6) {
                            dlat = Double.parseDouble(lat) / 10000;
                        }
                        if (lng.length() == 9) {
                            dlng = Double.parseDouble(lng) / 1000000;
                        } else if (lng.length() == 8) {
                            dlng = Double.parseDouble(lng) / 100000;
                        } else if (lng.length() == 7) {
                            dlng = Double.parseDouble(lng) / 10000;
                        }
                        mLatLngs.add(new LatLng(dlat, dlng));
                    }
                    // The map is cleared and the shape redrawn after each point is added, so the
                    // final drawing contains every parsed point.
                    aMap.clear();
                    showRectangelMap(mLatLngs);
                }
                break;
            case 3:
                mLatLngs.clear();
                // Polygon format is the same as the rectangle's: ";" between vertices and
                // "lat,lng" inside each vertex.
                String[] PolygonArray = mResultEntity.getFencingdesc().split(";");
                for (int i = 0; i < PolygonArray.length; i++) {
                    String[] LngLat = PolygonArray[i].split(",");
                    for (int j = 0; j < LngLat.length; j++) {
                        String lat = LngLat[0];
                        String lng = LngLat[1];
                        if (lat.length() == 8) {
                            dlat = Double.parseDouble(lat) / 1000000;
                        } else if (lat.length() == 7) {
                            dlat = Double.parseDouble(lat) / 100000;
                        } else if (lat.length() == 6) {
                            dlat = Double.parseDouble(lat) / 10000;
                        }
                        if (lng.length() == 9) {
                            dlng = Double.parseDouble(lng) / 1000000;
                        } else if (lng.length() == 8) {
                            dlng = Double.parseDouble(lng) / 100000;
                        } else if (lng.length() == 7) {
                            dlng = Double.parseDouble(lng) / 10000;
                        }
                    }
                    // Adds one vertex per segment. For example,
                    // "22543210,113934567;22544000,113935000" gives two LatLngs.
                    mLatLngs.add(new LatLng(dlat, dlng));
                }
                aMap.clear();
                showPolygonMap(mLatLngs);
                break;
        }
    }

    /*
    * 判断显示所有的围栏类型
    * */
    public void selectAllFencingType(FencingResultEntity mResultEntity, int FencingType) {
        // Parses fencingdesc the same way as selectSingerFencingType but never clears the map, so
        // calls made in a loop add up on one map.
        switch (FencingType) {
            case 1:
                String[] strArray = mResultEntity.getFencingdesc().split(",");
                for (int i = 0; i < strArray.length; i++) {
                    String lat = strArray[0];
                    String lng = strArray[1];
                    String range = strArray[2];
                    if (lat.length() == 8) {
                        dlat = Double.parseDouble(lat) / 1000000;
                    } else if (lat.length() == 7) {
                        dlat = Double.parseDouble(lat) / 100000;
                    } else if (lat.length() == 6) {
                        dlat = Double.parseDouble(lat) / 10000;
                    }
                    if (lng.length() == 9) {
                        dlng = Double.parseDouble(lng) / 1000000;
                    } else if (lng.length() == 8) {
                        dlng = Double.parseDouble(lng) / 100000;
                    } else if (lng.length() == 7) {
                        dlng = Double.parseDouble(lng) / 10000;
                    }
                    drange = Double.parseDouble(range);
                }
                // Adds the circle on top of whatever is already drawn.
                showCircleMarkerMap(dlat, dlng, drange);
                break;
            case 2:
                mLatLngs.clear();
                String[] RectangelArray = mResultEntity.getFencingdesc().split(";");
                for (int i = 0; i < RectangelArray.length; i++) {
                    String RectangelPoint = RectangelArray[i];
                    String[] LngLat = RectangelPoint.split(",");
                    for (int j = 0; j < LngLat.length; j++) {
                        String lat = LngLat[0];
                        String lng = LngLat[1];
                        if (lat.length() == 8) {
                            dlat = Double.parseDouble(lat) / 1000000;
                        } else if (lat.length() == 7) {
                            dlat = Double.parseDouble(lat) / 100000;
                        } else if (lat.length() == 6) {
                            dlat = Double.parseDouble(lat) / 10000;
                        }
                        if (lng.length() == 9) {
                            dlng = Double.parseDouble(lng) / 1000000;
                        } else if (lng.length() == 8) {
                            dlng = Double.parseDouble(lng) / 100000;
                        } else if (lng.length() == 7) {
                            dlng = Double.parseDouble(lng) / 10000;
                        }
                    }
                    mLatLngs.add(new LatLng(dlat, dlng));
                }
                // One vertex is added per segment, after the inner loop.
                showRectangelMap(mLatLngs);
                break;
            case 3:
                mLatLngs.clear();
                String[] PolygonArray = mResultEntity.getFencingdesc().split(";");
                for (int i = 0; i < PolygonArray.length; i++) {
                    String[] LngLat = PolygonArray[i].split(",");
                    for (int j = 0; j < LngLat.length; j++) {
                        String lat = LngLat[0];
                        String lng = LngLat[1];
                        if (lat.length() == 8) {
                            dlat = Double.parseDouble(lat) / 1000000;
                        } else if (lat.length() == 7) {
                            dlat = Double.parseDouble(lat) / 100000;
                        } else if (lat.length() == 6) {
                            dlat = Double.parseDouble(lat) / 10000;
                        }
                        if (lng.length() == 9) {
                            dlng = Double.parseDouble(lng) / 1000000;
                        } else if (lng.length() == 8) {
                            dlng = Double.parseDouble(lng) / 100000;
                        } else if (lng.length() == 7) {
                            dlng = Double.parseDouble(lng) / 10000;
                        }
                    }
                    mLatLngs.add(new LatLng(dlat, dlng));
                }
                showPolygonMap(mLatLngs);
                break;
        }
    }


    /**
     * 设置多边形的属性信息
     */
    private void showPolygonMap(List<LatLng> latLngs) {
        // Builds polygon options from the vertices with MapUtil.addRentengel, adds them to the map
        // and centres the camera on the first vertex at zoom 16. The vertex list must not be
        // empty.
        PolygonOptions polygonOptions;
        polygonOptions = MapUtil.addRentengel(latLngs);
        aMap.addPolygon(polygonOptions);
        if (MyApplication.getInstance().getResultEntity() != null) {
            MyApplication.getInstance().getResultEntity();
        }
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latLngs.get(0).latitude, latLngs.get(0).longitude), 16));
    }

    /**
     * 设置矩形的属性信息
     */
    private void showRectangelMap(List<LatLng> latLngs) {
        // Rectangles are drawn with the same polygon builder as polygons, from whatever vertices
        // were parsed.
        PolygonOptions polygonOptions;
        polygonOptions = MapUtil.addRentengel(latLngs);
        aMap.addPolygon(polygonOptions);
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latLngs.get(0).latitude, latLngs.get(0).longitude), 16));
    }

    /**
     * Adds a circle of the given range around the centre and moves the camera to that centre at
     * zoom 16.
     */
    private void showCircleMarkerMap(double lat, double lng, double range) {
        CircleOptions circleOptions;
        circleOptions = MapUtil.addCiecle(new LatLng(lat, lng), range);
        aMap.addCircle(circleOptions);
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 16));
    }

    /**
     * Animates a marker so it drops onto latLng with a bounce. It must be called on a thread with
     * a Looper, because its Handler is bound to that thread.
     */
    public void jumpPoint(final Marker marker, final LatLng latLng) {
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        Projection proj = aMap.getProjection();
        Point startPoint = proj.toScreenLocation(latLng);
        // The start point is 100 screen pixels above the target, converted back to map coordinates
        // through the current projection.
        startPoint.offset(0, -100);
        final LatLng startLatLng = proj.fromScreenLocation(startPoint);
        final long duration = 1500;

        final Interpolator interpolator = new BounceInterpolator();
        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                // The elapsed fraction of 1500 ms is passed through BounceInterpolator; at 750 ms
                // the input is 0.5.
                float t = interpolator.getInterpolation((float) elapsed / duration);
                // Linear blend: at t = 0 the marker sits at the raised start point and at t = 1 it
                // sits on latLng.
                double lng = t * latLng.longitude + (1 - t) * startLatLng.longitude;
                double lat = t * latLng.latitude + (1 - t) * startLatLng.latitude;
                marker.setPosition(new LatLng(lat, lng));
                aMap.invalidate();
                // Reposts about every 16 ms until the interpolated value reaches 1.
                if (t < 1.0) {
                    handler.postDelayed(this, 16);
                }
            }
        });
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Passes the raw list position, which is one higher than the data index; the dialog
        // actions subtract the 1.
        selectDialog(position);
        return false;
    }

    private Dialog dialog;

    /**
     * Shows a delete/edit/cancel dialog for one zone. It is stored in the dialog field so mHandler
     * can dismiss it when the delete result arrives.
     */
    private void selectDialog(final int position) {
        dialog = new Dialog(this, R.style.dialogWindowStyle);
        View DialogView = LayoutInflater.from(this).inflate(R.layout.dialog_delete_update, null);
        dialog.setContentView(DialogView, new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.mystyle);
        android.view.WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        // A y offset equal to the display height, with full width and wrapped height, places the
        // dialog along the bottom of the screen.
        wl.y = getWindowManager().getDefaultDisplay().getHeight();
        wl.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
        // The changed attributes only take effect once they are passed back to the dialog.
        dialog.onWindowAttributesChanged(wl);
        dialog.setCanceledOnTouchOutside(true);
        Button deleteView = (Button) DialogView.findViewById(R.id.dialog_delete_tv);
        Button updateView = (Button) DialogView.findViewById(R.id.dialog_update_tv);
        Button resetView = (Button) DialogView.findViewById(R.id.dialog_reset_tv);
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog stays open until mHandler gets the delete result as message 2 or 3
                // and dismisses it.
                deleteFencing(position);
            }
        });
        updateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands the same raw position to updateFencing, which turns it into a data index.
                updateFencing(position);
            }
        });
        resetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel only closes the dialog.
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * Opens AddFenceActivity in edit mode with the chosen zone as a Parcelable under PAR_KEY, then
     * closes the dialog.
     */
    protected void updateFencing(int position) {
        if (R.id.rb_galvanizedwire == mRadioGroup.getCheckedRadioButtonId()) {
            FencingResultEntity mResultEntity = mFencing.get(position - 1);
            Intent mIntent = new Intent(this, AddFenceActivity.class);
            Bundle mBundle = new Bundle();
            mBundle.putParcelable(PAR_KEY, mResultEntity);
            // "f" marks the zone to edit as a fence; the safety branch sends "s".
            mBundle.putString("update", "f");
            mIntent.putExtras(mBundle);
            startActivity(mIntent);
            dialog.dismiss();
        } else if (R.id.rb_safety == mRadioGroup.getCheckedRadioButtonId()) {
            FencingResultEntity mResultEntity = mSafety.get(position - 1);
            Intent mIntent = new Intent(this, AddFenceActivity.class);
            Bundle mBundle = new Bundle();
            mBundle.putParcelable(PAR_KEY, mResultEntity);
            mBundle.putString("update", "s");
            mIntent.putExtras(mBundle);
            startActivity(mIntent);
            dialog.dismiss();
        }
    }

    /**
     * Looks up the zone's id in the checked tab's list, subtracting 1 from the raw position, and
     * starts the delete request.
     */
    protected void deleteFencing(int position) {
        if (R.id.rb_safety == mRadioGroup.getCheckedRadioButtonId()) {
            String fengcingId = mSafety.get(position - 1).getFencingid();
            RequestDelete(fengcingId);
        } else if (R.id.rb_galvanizedwire == mRadioGroup.getCheckedRadioButtonId()) {
            String fengcingId = mFencing.get(position - 1).getFencingid();
            RequestDelete(fengcingId);
        }
    }

    /**
     * Deletes one zone on a new thread using the same 4-byte big-endian length plus JSON framing
     * as requestFencing. On code 0 it starts a refetch and sends 2; in every other case it sends
     * 3.
     */
    private void RequestDelete(final String fengcingId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Socket socket = null;
                try {
                    byte[] testb = new byte[4];
                    testb[3] = (byte) (222);
                    int i = testb[3] & 0xff;

                    // 发送的map
                    Map<String, Object> map = new HashMap<String, Object>();
                    // Besides the fields sent by requestFencing, a delete also sends the zone id
                    // and the user id.
                    map.put("cmd", "deletefencing");
                    map.put("userkey", mAccountPerference.userkey);
                    map.put("terminalid", mAccountPerference.terminalid);
                    map.put("fencingid", fengcingId);
                    map.put("userid", mAccountPerference.userid);
                    String json = MapUtil.map2Json(map);
                    socket = new Socket(HttpConfig.HOST, HttpConfig.LOCATION_PORT);
                    // 获取socket的输出流，用来向外放数据
                    DataOutputStream dao = new DataOutputStream(socket.getOutputStream());
                    byte[] bjson = json.getBytes("utf8");
                    int len = bjson.length;

                    byte[] blen = new byte[4];

                    byte[] sbuf = new byte[len + 4];
                    for (int i1 = 3; i1 >= 0; i1--) {
                        byte b = (byte) (len >> (8 * i1));
                        blen[Math.abs(i1 - 3)] = b;
                    }
                    System.arraycopy(blen, 0, sbuf, 0, 4);
                    System.arraycopy(bjson, 0, sbuf, 4, len);
                    // 发送数据
                    dao.write(sbuf);
                    DataInputStream dis = new DataInputStream(socket.getInputStream());
                    byte[] b2 = new byte[102400];
                    byte[] belngth = new byte[4];
                    StringBuffer sb = new StringBuffer();
                    dis.read(belngth);
                    // Decoded the same way as in requestFencing: 00 00 00 1A means a 26-byte
                    // reply.
                    int totlelen = (((belngth[0] & 0xff) << 24) | (((belngth[1]) & 0xff) << 16) | ((belngth[2] & 0xff) << 8) | (belngth[3] & 0xff));

                    int lens;
                    int acttotlelen = 0;
                    // Reads until the byte count equals the announced length or the stream ends;
                    // each chunk is turned into a String as soon as it is read.
                    do {
                        if ((lens = dis.read(b2)) == -1) {
                            break;
                        }
                        acttotlelen = acttotlelen + lens;
                        sb.append(new String(b2, 0, lens));
                    } while (acttotlelen != totlelen);
                    Gson mGson = new Gson();
                    FencingEntity mFencingEntity = mGson.fromJson(sb.toString(), FencingEntity.class);
                    // A null parse result is treated as code -1 and reported as a failed delete.
                    int code = mFencingEntity != null ? mFencingEntity.getCode() : -1;
                    if (code == 0) {
                        // The refetch runs on its own thread. Its result later refills both lists
                        // through message 0 or 5.
                        requestFencing();
                        mHandler.sendEmptyMessage(2);
                    } else {
                        mHandler.sendEmptyMessage(3);
                    }
                } catch (Exception e) {
                    // Any exception reports a failed delete and is logged through EaLogUtil.
                    mHandler.sendEmptyMessage(3);
                    EaLogUtil.i(getApplicationContext(), e.getMessage());
                } finally {
                    CommonUtils.close(socket);
                }
            }
        }).start();


    }
}
