/*
 * Builds the home tab: six tiles that each open a task screen, count labels filled from the
 * statistics request on every resume, and a marquee that cycles notice titles. Notices are fetched
 * only while the list is empty. A timer thread then posts message 1 every six seconds to the
 * main-thread handler, which shows the next title and advances currNotice. A tap on the marquee
 * maps currNotice back to the title on screen and opens NoticeActivity with that notice's id. The
 * timer is created with the view and cancelled in onDestroyView.
 */
package com.dalvovan.llyz.activities.home;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalvovan.llyz.R;
import com.dalvovan.llyz.activities.NoticeActivity;
import com.dalvovan.llyz.activities.base.BaseFragment;
import com.dalvovan.llyz.activities.problem.ProblemScanActivity;
import com.dalvovan.llyz.activities.search.SearchActivity;
import com.dalvovan.llyz.activities.send.SendActivity;
import com.dalvovan.llyz.activities.take.TakeEnterActivity;
import com.dalvovan.llyz.activities.to.ToCourierActivity;
import com.dalvovan.llyz.constant.API;
import com.dalvovan.llyz.constant.Constants;
import com.dalvovan.llyz.entity.MarqueeEntity;
import com.dalvovan.llyz.http.RequestClient;
import com.dalvovan.llyz.http.ResponseHandler;
import com.dalvovan.llyz.tool.MarqueeTextView;
import com.dalvovan.llyz.util.JSONUtils;
import com.dalvovan.llyz.util.TextViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class HomeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Shown before a scan screen starts and dismissed in onResume when the user comes back here.
     */
    private ProgressDialog progressDialog;
    private LinearLayout homeToLayout;
    private LinearLayout homePickUpLayout;
    private LinearLayout homeSendLayout;
    private LinearLayout homeProblemLayout;
    private LinearLayout homeSendSureLayout;
    private LinearLayout homeSearchLayout;
    private TextView toTV;
    private TextView getTV;
    private TextView get2TV;
    private TextView sendTV;
    private MarqueeTextView marqueeTextView;
    /**
     * Counts ticks that showed a title and is only used modulo the list size, so with three
     * notices the shown indices run 0, 1, 2, 0.
     */
    private Integer currNotice = 0;
    private List<MarqueeEntity> marqueeEntities = new ArrayList<>();
    /** Rotates the notices while the view lives; cancelled with the view. */
    private Timer timer;

    /**
     * Bound to the main thread, so setText runs there even though the Timer fires on a background
     * thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The size check drops ticks that arrive before any notices are loaded, so the modulo
            // never divides by zero.
            if (msg.what == 1 && marqueeEntities.size() > 0)
                marqueeTextView.setText(marqueeEntities.get(currNotice++ % marqueeEntities.size()).getNoticeTitle());
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_home, container, false);

        homeToLayout = (LinearLayout) view.findViewById(R.id.home_to);
        homeToLayout.setOnClickListener(this);
        homePickUpLayout = (LinearLayout) view.findViewById(R.id.home_take);
        homePickUpLayout.setOnClickListener(this);
        homeSendLayout = (LinearLayout) view.findViewById(R.id.home_send);
        homeSendLayout.setOnClickListener(this);
        homeProblemLayout = (LinearLayout) view.findViewById(R.id.home_problem);
        homeProblemLayout.setOnClickListener(this);
        homeSendSureLayout = (LinearLayout) view.findViewById(R.id.home_send_sure);
        homeSendSureLayout.setOnClickListener(this);
        homeSearchLayout = (LinearLayout) view.findViewById(R.id.home_search);
        homeSearchLayout.setOnClickListener(this);

        toTV = (TextView) view.findViewById(R.id.to_tv);
        getTV = (TextView) view.findViewById(R.id.get_tv);
        get2TV = (TextView) view.findViewById(R.id.get_2_tv);
        sendTV = (TextView) view.findViewById(R.id.send_tv);

        marqueeTextView = (MarqueeTextView) view.findViewById(R.id.marquee_tv);
        marqueeTextView.setOnClickListener(this);

        // Delay 0 and period 6 000 ms give a first tick at once and then one every six seconds.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(1);
            }
        }, 0, 6 * 1000);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Cancelling here keeps ticks from reaching a marquee view that has been torn down; the
        // next onCreateView makes a new timer.
        timer.cancel();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Counts are fetched again on every resume, so returning from a task screen shows current
        // numbers.
        Map<String, Object> map = new HashMap<>();
        map.put("userId", Constants.USERID);
        RequestClient.post(getActivity(), API.statistics, map, new ResponseHandler(getActivity()) {
            @Override
            public void onResult(JSONObject result, String errorMsg) {

                if (errorMsg == null) {
                    toTV.setText(TextViewUtil.changeColor("今日收到包裹：" + result.getInteger("todayReceiveCount") + " 个 "));
                    getTV.setText(TextViewUtil.changeColor("待取 " + result.getInteger("noSignIn") + " 个    今日已取 " + result.getInteger("hasSignIn") + "个"));
                    sendTV.setText(TextViewUtil.changeColor("今日收到包裹：" + result.getInteger("noSendToday") + " 个"));
                } else
                    showToast(errorMsg);
            }
        });
        // Notices are requested only while none are held, so later resumes reuse the list and keep
        // the rotation position.
        if (marqueeEntities.size() == 0) {
            RequestClient.post(getActivity(), API.notice, Constants.getDefaultUserParams(), new ResponseHandler(getActivity()) {
                @Override
                public void onResult(JSONObject result, String errorMsg) {
                    if (errorMsg == null) {
                        JSONArray jsonArray = null;
                        try {
                            // Notice entries come under the PAOMADENG key; a failure reading it is
                            // printed and leaves jsonArray null.
                            jsonArray = result.getJSONArray("PAOMADENG");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        marqueeEntities = JSONUtils.parseArray(jsonArray, MarqueeEntity.class);
                        // Shows the first title right away instead of waiting for the next
                        // six-second tick.
                        handler.sendEmptyMessage(1);
                    } else {
                        showToast(errorMsg);
                    }

                }
            });
        }
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Worked example for the index below: with three notices, the fifth tick shows index 4
            // % 3 = 1 and leaves currNotice at 5, and (5 + 3 - 1) % 3 = 1. Adding the size keeps
            // the result non-negative when currNotice is 0.
            case R.id.marquee_tv:
                // notices may not be loaded yet
                if (marqueeEntities.size() == 0)
                    break;
                // The title shown is the one the last tick took, at currNotice - 1.
                MarqueeEntity marqueeEntity = marqueeEntities.get((currNotice + marqueeEntities.size() - 1) % marqueeEntities.size());
                Intent intent = new Intent(getActivity(), NoticeActivity.class);
                Bundle bundle = new Bundle();
                // NoticeActivity reads this with getInt, so it must stay an int extra.
                bundle.putInt("noticeId", marqueeEntity.getId());
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.home_to:
                // ToCourierActivity serves both the home_to and home_send_sure tiles, told apart
                // by the type extra, "to" or "send".
                intent2Activity(ToCourierActivity.class, new HashMap<String, Object>() {
                    {
                        put("type", "to");
                    }
                });
                break;
            case R.id.home_take:
                intent2Activity(TakeEnterActivity.class);
                break;
            case R.id.home_send:
                progressDialog = ProgressDialog.show(getActivity(), "", "加载扫描框");
                intent2Activity(SendActivity.class);
                break;
            case R.id.home_problem:
                progressDialog = ProgressDialog.show(getActivity(), "", "加载扫描框");
                intent2Activity(ProblemScanActivity.class);
                break;
            case R.id.home_send_sure:
                intent2Activity(ToCourierActivity.class, new HashMap<String, Object>() {
                    {
                        put("type", "send");
                    }
                });
                break;
            case R.id.home_search:
                intent2Activity(SearchActivity.class);
                break;
        }
    }
}
