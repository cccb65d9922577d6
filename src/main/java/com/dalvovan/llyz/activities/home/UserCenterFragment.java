/*
 * Shows the signed-in agent's profile summary and opens the message, bill and blacklist screens.
 * onCreateView only binds views and click handling; onResume then posts three requests with the
 * default user params each time the fragment comes back to the foreground. Each callback fills its
 * own text only when errorMsg is null, so a failed request leaves that field as it was. onClick
 * picks the screen by comparing the clicked view's id with each row's id.
 */
package com.dalvovan.llyz.activities.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalvovan.llyz.R;
import com.dalvovan.llyz.activities.user.BlackActivity;
import com.dalvovan.llyz.activities.user.MessageActivity;
import com.dalvovan.llyz.activities.user.MonthBillActivity;
import com.dalvovan.llyz.constant.API;
import com.dalvovan.llyz.constant.Constants;
import com.dalvovan.llyz.http.ArrayResponseHandler;
import com.dalvovan.llyz.http.RequestClient;
import com.dalvovan.llyz.http.ResponseHandler;

public class UserCenterFragment extends Fragment implements View.OnClickListener {

    private ImageView headImageView;
    private TextView nameTextView;
    private TextView agentTextView;

    private LinearLayout messageLayout;
    private LinearLayout billLayout;
    private LinearLayout blackLayout;

    private TextView unreadTextView;
    private TextView blackNumTextView;

    /**
     * All three rows share this fragment as their click listener, which is why onClick must tell
     * them apart by id.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_center, container, false);

        messageLayout = (LinearLayout) view.findViewById(R.id.message_layout);
        messageLayout.setOnClickListener(this);

        billLayout = (LinearLayout) view.findViewById(R.id.bill_layout);
        billLayout.setOnClickListener(this);

        blackLayout = (LinearLayout) view.findViewById(R.id.black_layout);
        blackLayout.setOnClickListener(this);

        headImageView = (ImageView) view.findViewById(R.id.head_image);
        nameTextView = (TextView) view.findViewById(R.id.user_name);
        agentTextView = (TextView) view.findViewById(R.id.agent_no);

        unreadTextView = (TextView) view.findViewById(R.id.unread_tv);
        blackNumTextView = (TextView) view.findViewById(R.id.black_num);

        return view;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Defers to the default, so no custom transition animation is used.
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on every resume so edits made on other screens show up; name and agent code
        // come from the personMes reply.
        RequestClient.post(getActivity(), API.personMes, Constants.getDefaultUserParams(), new ResponseHandler(getActivity()) {
            @Override
            public void onResult(JSONObject result, String errorMsg) {
                if (errorMsg == null) {
                    nameTextView.setText(result.getString("agentName"));
                    agentTextView.setText(result.getString("agentCode"));
                }
            }
        });

        RequestClient.post(getActivity(), API.instantMessageCount, Constants.getDefaultUserParams(), new ResponseHandler(getActivity()) {
            @Override
            public void onResult(JSONObject result, String errorMsg) {
                if (errorMsg == null) {
                    // e.g. messageCount 3 shows "3条未读消息"; a missing count would print "null"
                    // before the suffix.
                    unreadTextView.setText(result.getInteger("messageCount") + "条未读消息");
                }
            }
        });

        RequestClient.post(getActivity(), API.blacklist, Constants.getDefaultUserParams(), new ArrayResponseHandler(getActivity()) {

            @Override
            public void onResult(JSONArray result, String errorMsg) {
                if (errorMsg == null) {
                    // The count is the size of the returned array, not a server field; e.g. two
                    // entries show "2用户".
                    blackNumTextView.setText(result.size() + "用户");
                }
            }

        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == messageLayout.getId()) {//进入消息中心
            startActivity(new Intent(getActivity(), MessageActivity.class));
        } else if (v.getId() == billLayout.getId()) {//进入账单
            startActivity(new Intent(getActivity(), MonthBillActivity.class));
        } else if (v.getId() == blackLayout.getId()) {//黑名单
            startActivity(new Intent(getActivity(), BlackActivity.class));
        }
    }
}
