/*
 * Shows a login form and sends the trimmed account name and password, packed as a JSON string, to
 * LittleApiImp.juheLogin. The result goes back through the static loginSuccessCallBack. The caller
 * starts this activity with an int extra "channelId", which is echoed into the success result. A
 * server code of 0 builds a result with userName, userId, accessToken, code, msg and channelId,
 * then closes the screen. A non-zero code reports SERVER_ERROR and a transport failure reports
 * NETWORK_ERROR; in both cases the form stays open. Cancel closes the screen without calling the
 * callback.
 */
package com.norretia.juhesdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.norretia.juhesdk.interfaces.JuheDemoOnLoginSuccess;
import com.norretia.juhesdk.middle.common.JUHE_RESULT;
import com.norretia.juhesdk.middle.manager.ConfigManager;
import com.norretia.juhesdk.middle.manager.LittleApiImp;
import com.norretia.juhesdk.notchlib.NotchScreenManager;
import com.norretia.juhesdk.web.WebAPICallback;

import org.json.JSONException;
import org.json.JSONObject;

public class JuheDemoLoginActivity extends Activity {
    /**
     * Holds the caller's channel id, or 0 when the extra is absent, and is copied unchanged into
     * the success result.
     */
    private int channelId;
    /**
     * Shared static listener that both request outcomes call directly, so it must be assigned
     * before any login response arrives.
     */
    public static JuheDemoOnLoginSuccess loginSuccessCallBack;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is looked up by name at runtime instead of through R, so a missing
        // "juhe_login" resource yields id 0 rather than a build error.
        int resourceID = this.getResources().getIdentifier("juhe_login", "layout", this.getPackageName());
        setContentView(resourceID);

        //修改刘海屏展示模式:全面屏展示
        NotchScreenManager.getInstance().setDisplayInNotch(this);

        //获取渠道id
        Intent intent = getIntent();
        if(null != intent){
            channelId = intent.getIntExtra("channelId", 0);
        }

        // 获取编辑框对象
        final TextView loginNameEditText = findViewById(this.getResources().getIdentifier("login_name_editText", "id", this.getPackageName()));
        final TextView passwordEditText = findViewById(this.getResources().getIdentifier("password_editText", "id", this.getPackageName()));
        //这里可以预填账号信息
        loginNameEditText.setText("demo_account");
        passwordEditText.setText("demo_account");
        //发起登录请求
        Button loginButton = findViewById(this.getResources().getIdentifier("login_action_btn", "id", this.getPackageName()));
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String loginName = loginNameEditText.getText().toString().trim();
                String password = passwordEditText.getText().toString().trim();
                // Emptiness is checked after trim, so an input of only spaces counts as empty and
                // no request is sent.
                if(loginName.length() == 0){
                    Toast.makeText(JuheDemoLoginActivity.this, "请输入账号", Toast.LENGTH_SHORT).show();
                    return;
                }

                if(password.length() == 0){
                    Toast.makeText(JuheDemoLoginActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                // With the prefilled values the body becomes
                // {"loginName":"demo_account","password":"demo_account"}.
                JSONObject jo = new JSONObject();
                try {
                    jo.put("loginName", loginName);
                    jo.put("password", password);
                    String data = jo.toString();
                    int appId = ConfigManager.instance().getAppId();
                    Log.d("DefaultImp", "============Login Start==============");
                    // App id and channel both come from ConfigManager; the response is handled
                    // asynchronously in the callback below.
                    LittleApiImp.juheLogin(appId, ConfigManager.instance().getJuheChannel(), data, null, null, new WebAPICallback() {
                        @Override
                        public void onSuccess(JSONObject res) {
                            Log.d("DefaultImp", "============Login Success==============" + res.toString());
                            JSONObject loginResult = new JSONObject();
                            try {
                                // A missing "code" or "msg" throws JSONException, which is caught
                                // below and shows only a toast.
                                int code = res.getInt("code");
                                String message = res.getString("msg");
                                if (code == 0) {
                                    JSONObject data = res.getJSONObject("data");
                                    // The token is optional and defaults to an empty string, while
                                    // channelUserName and channelUserId are required fields.
                                    String token = "";
                                    if (data.has("token")) {
                                        token = data.getString("token");
                                    }
                                    loginResult.put("userName", data.getString("channelUserName"));
                                    loginResult.put("userId", data.getString("channelUserId"));
                                    loginResult.put("accessToken", token);
                                    loginResult.put("code", 0);
                                    loginResult.put("msg", message);
                                    loginResult.put("channelId", channelId);
                                    loginSuccessCallBack.onLoginSuccess(loginResult);
                                    // The activity is closed only on success, so the user can
                                    // retry after any failure.
                                    finish();
                                } else {
                                    // The server's own message is forwarded, paired with the
                                    // SERVER_ERROR code.
                                    loginSuccessCallBack.onLoginFailed(JUHE_RESULT.SERVER_ERROR.code, message);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // On a parse error neither callback method is called; the user
                                // sees only the toast.
                                Toast.makeText(JuheDemoLoginActivity.this, "发生错误", Toast.LENGTH_SHORT).show();
                            }

                        }

                        @Override
                        public void onFailure(int errorCode,final String msg) {
                            Log.v("DefaultImp", msg);
                            Log.d("DefaultImp:", "============Login Fail=============");
                            // Transport failures are reported with NETWORK_ERROR and the
                            // callback's message.
                            loginSuccessCallBack.onLoginFailed(JUHE_RESULT.NETWORK_ERROR.code, msg);
                        }
                    });
                } catch (JSONException e) {
                    // If building the request body fails, no request is sent and nothing is
                    // reported.
                    e.printStackTrace();
                }
            }
        });
        //点击取消
        Button cancelButton = findViewById(this.getResources().getIdentifier("cancel_action_btn", "id", this.getPackageName()));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling closes the screen without notifying loginSuccessCallBack.
                finish();
            }
        });

    }

}
