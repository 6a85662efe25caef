/*
 * Home screen fragment that shows live weather, the next two schedule entries and a set of tiles
 * that open feature screens. onCreateView inflates the layout and opens the "weather_info"
 * preferences. onActivityCreated then injects views and click handlers, registers for AMap weather
 * results and, when a student id is known, requests the schedule. Weather results arrive in
 * onWeatherLiveSearched, which writes the views and caches the values, or shows the cached values
 * on failure. The schedule reply is parsed with Gson inside a NetTask callback that fills two
 * fixed rows.
 */
package com.gardenor.ptacjyp.module.home.old;

import com.gardenor.ptacjyp.config.HttpConfig;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocalWeatherForecast;
import com.amap.api.location.AMapLocalWeatherListener;
import com.amap.api.location.AMapLocalWeatherLive;
import com.amap.api.location.LocationManagerProxy;
import com.gardenor.ptacjyp.MainActivity;
import com.gardenor.ptacjyp.MyApplication;
import com.gardenor.ptacjyp.R;
import com.gardenor.ptacjyp.common.util.WeatherUtil;
import com.gardenor.ptacjyp.entity.schedule.ClassInfoEntity;
import com.gardenor.ptacjyp.entity.schedule.JSClassInfoEntity;
import com.gardenor.ptacjyp.module.attendance.AttendanceActivity;
import com.gardenor.ptacjyp.module.info.InfoNewActivity;
import com.gardenor.ptacjyp.module.map.location.PositionActivity;
import com.gardenor.ptacjyp.module.map.safety.SafetyAndPenActivity;
import com.gardenor.ptacjyp.module.notice.NoticeListActivity;
import com.gardenor.ptacjyp.module.schedule.ScheduleActivityNew;
import com.gardenor.ptacjyp.module.work.WorkListActivity;
import com.gardenor.ptacjyp.perference.AccountPerference;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;

import net.duohuo.dhroid.Const;
import net.duohuo.dhroid.dialog.IDialog;
import net.duohuo.dhroid.ioc.InjectUtil;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;
import net.duohuo.dhroid.net.cache.CachePolicy;

public class HomeFragmentTemp extends Fragment implements AMapLocalWeatherListener {

    /**
     * Cast from getActivity() in onCreateView, so the host must be a MainActivity; its isLogin
     * flag gates every tile in toEntrance.
     */
    private MainActivity mActivity;
    private Context mContext;
    private MyApplication mApplication;
    private View parentView;
    @Inject
    IDialog mDialoger;
    @InjectView(id = R.id.iv_WeatherIcon)
    private ImageView mWeatherIcon;
    @InjectView(id = R.id.tv_Temperature)
    private TextView mWeatherTemperatureTextView;
    @InjectView(id = R.id.tv_Weather)
    private TextView mWeatherTextView;
    /**
     * The click attribute names toEntrance as the handler for each tile. The injector finds it by
     * name, so renaming that method or changing its single View parameter stops the tiles from
     * responding.
     */
    @InjectView(click = "toEntrance", id = R.id.ll_attendance)
    private LinearLayout mLlAttendance;
    @InjectView(click = "toEntrance", id = R.id.ll_location)
    private LinearLayout mLlLocation;
    @InjectView(click = "toEntrance", id = R.id.ll_message)
    private LinearLayout mLlMessage;
    @InjectView(click = "toEntrance", id = R.id.ll_info)
    private LinearLayout mLlInfo;
    @InjectView(click = "toEntrance", id = R.id.ll_safety_island)
    private LinearLayout mLlSafetyIsland;
    @InjectView(click = "toEntrance", id = R.id.ll_electronic_fence)
    private LinearLayout mLlElectronicFence;
    // 课程表
    @InjectView(click = "toEntrance", id = R.id.ll_week_label)
    private LinearLayout mLlWeekLabel;
    @InjectView(click = "toEntrance", id = R.id.ll_homework)
    private LinearLayout mLlHomework;
    private LocationManagerProxy mLocationManagerProxy;
    private AccountPerference mAccountPerference;
    private SharedPreferences.Editor editor;
    /**
     * Holds the "weather_info" file. Successful weather results write to it, and failed ones read
     * from it, so both branches of onWeatherLiveSearched depend on the same two keys.
     */
    private SharedPreferences preferences;

    // 课程表
    @InjectView(id = R.id.tv_week_label_1)
    private TextView tv_week_label_1;
    @InjectView(id = R.id.tv_week_course_1)
    private TextView tv_week_course_1;
    @InjectView(id = R.id.tv_week_time_1)
    private TextView tv_week_time_1;

    @InjectView(id = R.id.tv_week_label_2)
    private TextView tv_week_label_2;
    @InjectView(id = R.id.tv_week_course_2)
    private TextView tv_week_course_2;
    @InjectView(id = R.id.tv_week_time_2)
    private TextView tv_week_time_2;
    /**
     * Shown in place of mLlWeekLabel when there is no usable account; initSchedule switches
     * between the two.
     */
    @InjectView(id = R.id.tv_schedule_error)
    private TextView tv_schedule_error;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mActivity = (MainActivity) getActivity();
        mContext = mActivity;
        mApplication = MyApplication.getInstance();
        mAccountPerference = mActivity.getAccountPerference();
        parentView = inflater.inflate(R.layout.fragment_home_temp, container, false);

        // Mode 0 is Context.MODE_PRIVATE.
        preferences = mActivity.getSharedPreferences("weather_info", 0);

        return parentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views and click handlers are bound only here, after onCreateView has returned the view.
        // Every @InjectView field is null before this point, so initSchedule and the weather
        // callback must not run earlier.
        if (Const.auto_inject) {
            InjectUtil.inject(this);
        }
        mLocationManagerProxy = LocationManagerProxy.getInstance(mActivity);
        // Results arrive in onWeatherLiveSearched and onWeatherForecaseSearched on this fragment.
        mLocationManagerProxy.requestWeatherUpdates(1, this);

        // With no student id no request is made, and the schedule row keeps whatever visibility
        // the layout gives it.
        if (mAccountPerference.studentId != null)
            initSchedule(mAccountPerference.studentId);
    }

    public void initSchedule(String studentId) {
        // A null, empty or "_per_def_account" account hides the schedule row, shows the error text
        // and returns before any request is sent.
        if (mAccountPerference.getAccount() == null || mAccountPerference.getAccount().equals("_per_def_account")
                || mAccountPerference.getAccount().equals("")) {
            mLlWeekLabel.setVisibility(View.GONE);
            tv_schedule_error.setVisibility(View.VISIBLE);
            return;
        }

        // GET request keyed by the student id as loginId, with type fixed to "1".
        DhNet dhNet = new DhNet(HttpConfig.HOST_API_URL + "/appschedule/findLastByloginId.do");
        dhNet.addParam("loginId", studentId);
        dhNet.addParam("type", "1");

        NetTask netTask = new NetTask(mContext) {

            @Override
            public void doInUI(Response response, Integer transfer) {
                Gson gson = new Gson();
                JSClassInfoEntity jsClassInfoEntity = gson.fromJson(response.jSON().toString(), JSClassInfoEntity.class);

                // Only a msgCode of exactly "1" counts as success. A null entity or any other code
                // falls to the toast and leaves both rows unchanged.
                if (jsClassInfoEntity != null && jsClassInfoEntity.getMsgCode() != null
                        && !"".equals(jsClassInfoEntity.getMsgCode()) && "1".equals(jsClassInfoEntity.getMsgCode())) {
                    // Maps cdate "1" to "5" to weekday labels. Any other cdate gives a null
                    // lookup, so that row's label text is set to null.
                    HashMap<String, String> weekMap = new HashMap<String, String>();

                    weekMap.put("1", "周一");
                    weekMap.put("2", "周二");
                    weekMap.put("3", "周三");
                    weekMap.put("4", "周四");
                    weekMap.put("5", "周五");

                    List<ClassInfoEntity> list = jsClassInfoEntity.getList();

                    // Each row is filled only if the list has an entry for it. Each begin and end
                    // string is expected to be at least five characters long. For example,
                    // "08:00:00" is cut to "08:00", giving "08:00 - 08:45".
                    if (list.size() > 0) {
                    ClassInfoEntity classInfo1 = list.get(0);
                    tv_week_label_1.setText(weekMap.get(classInfo1.getCdate()));
                    // For course "Math" with festival 3 this yields "Math 第3节".
                    tv_week_course_1.setText(classInfo1.getCoursename() + " 第" + classInfo1.getFestival() + "节");
                    tv_week_time_1.setText(classInfo1.getBegin().substring(0, 5) + " - "
                            + classInfo1.getEnd().substring(0, 5));
                    }

                    // The second row is filled only when at least two entries came back. With one
                    // entry, row 2 keeps its previous or layout text.
                    if (list.size() > 1) {
                    ClassInfoEntity classInfo2 = list.get(1);
                    tv_week_label_2.setText(weekMap.get(classInfo2.getCdate()));
                    tv_week_course_2.setText(classInfo2.getCoursename() + " 第" + classInfo2.getFestival() + "节");
                    tv_week_time_2.setText(classInfo2.getBegin().substring(0, 5) + " - "
                            + classInfo2.getEnd().substring(0, 5));
                    }
                } else {
                    toast("未获取到最新课程");
                }
            }
        };
        // A cached reply for this request is used when the network call fails, so the rows can
        // still fill offline.
        dhNet.useCache(CachePolicy.POLICY_ON_NET_ERROR);
        dhNet.doGet(netTask);
        // These run right after the request is issued, not when it completes. The row is therefore
        // shown while the reply is pending, and stays shown even if the reply later reports
        // failure.
        mLlWeekLabel.setVisibility(View.VISIBLE);
        tv_schedule_error.setVisibility(View.GONE);
    }

    /**
     * Dispatches on the clicked view's id to start the matching activity. Every tile is blocked
     * with a toast when the user is not logged in, and ids not listed here do nothing.
     */
    public void toEntrance(View v) {
        if (mActivity.isLogin) {
            switch (v.getId()) {
            case R.id.ll_homework:
                Intent toHomeworkInt = new Intent(mActivity, WorkListActivity.class);
                startActivity(toHomeworkInt);
                break;
            case R.id.ll_message:
                Intent toInfoInt = new Intent(mActivity, InfoNewActivity.class);
                startActivity(toInfoInt);
                break;
            case R.id.ll_info:
                Intent toNotice = new Intent(getActivity(), NoticeListActivity.class);
                startActivity(toNotice);
                break;
            case R.id.ll_safety_island:
                Intent toSafetyInt = new Intent(mActivity, SafetyAndPenActivity.class);
                // The safety island and electronic fence tiles open the same activity and differ
                // only in this Flag extra, 0 or 1.
                toSafetyInt.putExtra("Flag", 0);// 安全岛
                startActivity(toSafetyInt);
                break;
            case R.id.ll_electronic_fence:
                Intent toFencingInt = new Intent(mActivity, SafetyAndPenActivity.class);
                toFencingInt.putExtra("Flag", 1);// 电子围栏
                startActivity(toFencingInt);
                break;
            case R.id.ll_week_label:
                Intent toWeekInt = new Intent(mActivity, ScheduleActivityNew.class);
                startActivity(toWeekInt);
                break;
            case R.id.ll_attendance:

                Intent toAttendanceInt = new Intent(mActivity, AttendanceActivity.class);
                startActivity(toAttendanceInt);

                break;
            case R.id.ll_location:

                Intent mIntent = new Intent(mContext, PositionActivity.class);
                startActivity(mIntent);
                break;
            default:
                break;
            }
        } else {
            toast("您还未登录,请登录后使用该功能");
        }
    }

    /**
     * Forecast results are ignored; only live weather updates the views.
     */
    @Override
    public void onWeatherForecaseSearched(AMapLocalWeatherForecast arg0) {

    }

    @Override
    public void onWeatherLiveSearched(AMapLocalWeatherLive aMapLocalWeatherLive) {
        // Success requires a non-null result whose AMap error code is 0. Everything else takes the
        // cached fallback path.
        if (aMapLocalWeatherLive != null
                && aMapLocalWeatherLive.getAMapException().getErrorCode() == 0) {

            String strWeather = aMapLocalWeatherLive.getWeather();
            String strWeatherLive = aMapLocalWeatherLive.getTemperature();

            // Only the icon lookup is guarded on the weather text. Both text views are set in
            // every case.
            if (strWeather != null) {
                mWeatherIcon.setImageResource(WeatherUtil.getNowWeatherTypeImage(strWeather));
            }
            mWeatherTextView.setText(strWeather);
            mWeatherTemperatureTextView.setText(strWeatherLive + "℃");

            // commit writes synchronously. Both keys are saved together so a later failure can
            // restore a matching weather and temperature pair.
            editor = preferences.edit();
            editor.putString("weatherType", strWeather);
            editor.putString("weatherLive", strWeatherLive);
            editor.commit();

        } else {
            toast("获取 天气 失败,请检查网络状态 ");

            // fall back to the last cached weather
            String strWeather = preferences.getString("weatherType", "——");
            // If nothing was cached yet, both values default to "——", so the temperature view
            // reads "——℃".
            String strWeatherLive = preferences.getString("weatherLive", "——");

            if (strWeather != null) {
                mWeatherIcon.setImageResource(WeatherUtil.getNowWeatherTypeImage(strWeather));
            }
            mWeatherTextView.setText(strWeather);
            mWeatherTemperatureTextView.setText(strWeatherLive + "℃");
        }

    }

    /**
     * Uses the host activity as context, so this is only valid while the fragment is attached.
     */
    private void toast(CharSequence hint) {
        Toast.makeText(mActivity, hint, Toast.LENGTH_SHORT).show();
    }

}
