/*
 * Shows a login form, restores the last saved credentials, and signs the user in through a user
 * controller, starting a login straight away when a stored flag says so. doLogin reads the inputs
 * into fields, shows a loading dialog and sends them. onLoginResult then saves those same field
 * values and the session id before opening MainActivity. A null result and httpFail both end in a
 * "login error" toast. The activity finishes at once when brought to the front of an existing
 * task, before any view is built.
 */
package com.ixlavik.geotab.ui;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.ixlavik.geotab.GeoApplication;
import com.ixlavik.geotab.R;
import com.ixlavik.geotab.base.BaseActivity;
import com.ixlavik.geotab.componet.GeoTabToast;
import com.ixlavik.geotab.constants.DataConsts;
import com.ixlavik.geotab.controller.user.UserController;
import com.ixlavik.geotab.controller.user.UserControllerInterface;

import java.util.Map;

public class LoginActivity extends BaseActivity implements OnEditorActionListener {

    private UserControllerInterface uController;

    private Button btn_login;

    private EditText et_userName, et_password, et_database, et_server;
    /**
     * Set from the trimmed inputs on each doLogin call and read back by onLoginResult, so they
     * hold what was submitted, not whatever the boxes show when the reply arrives.
     */
    private String userName = "";
    private String password = "";
    private String database = "";
    private String server = "";

    private TextView tv_version;
    private CheckBox cb_showmore;
    private RelativeLayout rl_database, rl_server;

    /**
     * Holds the last successful login under the keys "database", "username", "service", "psssword"
     * and "isRemeber"; reads and writes must use the same key strings.
     */
    private SharedPreferences sp_user;
    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 被带到前台时直接结束,避免重复打开
        int flag = getIntent().getFlags();
        if ((flag & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            // Returning here skips setContentView and initView, so no views, controller or dialog
            // exist; the null check on loadingDialog in onDestroy covers this path.
            return;
        }
        setContentView(R.layout.activity_login);
        uController = new UserController(this);
        sp_user = getSharedPreferences(DataConsts.SP_USERINFO, 0);
        initView();
    }

    private void initView() {
        // The dialog is built before restoreLastUser runs, because restoreLastUser may call
        // doLogin, which shows it.
        initLoadingDialog();
        et_userName = findViewById(R.id.et_userName);
        et_password = findViewById(R.id.et_password);
        et_database = findViewById(R.id.et_database);
        btn_login = findViewById(R.id.btn_login);
        tv_version = findViewById(R.id.tv_version);
        cb_showmore = findViewById(R.id.cb_showmore);

        et_server = findViewById(R.id.et_server);
        rl_database = findViewById(R.id.rl_database);
        rl_server = findViewById(R.id.rl_server);

        setListeners();
        getAppVersion();
        restoreLastUser();
    }

    private void getAppVersion() {
        PackageManager manager = this.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            String versionName = info.versionName;
            // For a versionName of 1.2 the label reads "v 1.2"; if the package lookup fails, the
            // label keeps its layout text.
            tv_version.setText("v " + versionName);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void restoreLastUser() {
        String databases = sp_user.getString("database", null);
        String username = sp_user.getString("username", null);
        String service = sp_user.getString("service", null);
        // This local shadows the password field; only the edit box is filled here, and doLogin
        // reads it back from the box.
        String password = sp_user.getString("psssword", null);
        boolean isRemeber = sp_user.getBoolean("isRemeber", false);

        if (!TextUtils.isEmpty(databases)) {
            et_database.setText(databases);
        }
        if (!TextUtils.isEmpty(service)) {
            et_server.setText(service);
        }
        if (!TextUtils.isEmpty(username)) {
            et_userName.setText(username);
        }
        if (!TextUtils.isEmpty(password)) {
            et_password.setText(password);
        }
        et_userName.requestFocus();
        // When the stored flag is true, a login starts straight away with the restored values,
        // without waiting for the button.
        if (isRemeber) {
            doLogin();
        }
    }

    private void initLoadingDialog() {
        // 加载中的Dialog
        loadingDialog = new Dialog(this, R.style.TransparentWindowStyle);
        loadingDialog.setContentView(R.layout.dialog_loading);
        loadingDialog.setCanceledOnTouchOutside(false);// 指定触屏将不会退出
    }

    private void showLoadingDialog() {
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void setListeners() {
        cb_showmore.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only shows or hides the database and server rows; their text stays in place and
                // doLogin still reads it.
                if (isChecked) {
                    rl_database.setVisibility(View.VISIBLE);
                    rl_server.setVisibility(View.VISIBLE);
                } else {
                    rl_database.setVisibility(View.GONE);
                    rl_server.setVisibility(View.GONE);
                }
            }
        });
        // Pressing the keyboard's done action in the password box starts the same login as the
        // button.
        et_password.setOnEditorActionListener(this);
        btn_login.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doLogin();
            }
        });
    }

    /**
     * 登陆
     */
    private void doLogin() {
        userName = et_userName.getText().toString().trim();
        password = et_password.getText().toString().trim();
        database = et_database.getText().toString().trim();
        server = et_server.getText().toString().trim();
        // An empty server box sends "my", and on success "my" is also what gets saved as the
        // service.
        if (TextUtils.isEmpty(server)) {
            server = "my";
        }
        // Checks run in this order and only the first missing value is reported; no request is
        // sent until all three are non-empty after trimming.
        if (userName.length() <= 0) {
            new GeoTabToast(LoginActivity.this, "Please input your registed email", Toast.LENGTH_SHORT).show();
        } else if (password.length() <= 0) {
            new GeoTabToast(LoginActivity.this, "Please input your password", Toast.LENGTH_SHORT).show();
        } else if (database.length() <= 0) {
            new GeoTabToast(LoginActivity.this, "Please input datebase", Toast.LENGTH_SHORT).show();
        } else {
            showLoadingDialog();
            uController.login(this, userName, password, database, server);
        }
    }

    @Override
    public void onLoginResult(Map<String, String> data) {
        dismissLoadingDialog();
        // A null map counts as a failed login; nothing is saved and the form stays open.
        if (data == null) {
            new GeoTabToast(LoginActivity.this, "login error", Toast.LENGTH_SHORT).show();
        } else {
            // The session id goes to the application object before the preferences are written and
            // MainActivity starts; a map without "sessionId" gives null here.
            String sid = data.get("sessionId");
            GeoApplication.instance.setSessionid(sid);
            Editor editor = sp_user.edit();
            editor.putString("database", database);
            editor.putString("username", userName);
            editor.putString("service", server);
            editor.putString("psssword", password);
            editor.putBoolean("isRemeber", true);
            // commit writes synchronously, so the saved login is stored before this activity
            // finishes.
            editor.commit();
            new GeoTabToast(LoginActivity.this, "login succeed", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(LoginActivity.this, MainActivity.class));
            finish();
        }
    }

    @Override
    public void onListdatabase(String[] data) {
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            doLogin();
        }
        // Returning false leaves the event unconsumed, so the editor's default handling still
        // follows.
        return false;
    }

    @Override
    protected void onDestroy() {
        if (loadingDialog != null) {
            dismissLoadingDialog();
            loadingDialog = null;
        }
        super.onDestroy();
    }

    @Override
    public void httpFail() {
        dismissLoadingDialog();
        new GeoTabToast(LoginActivity.this, "login error", Toast.LENGTH_SHORT).show();
        // The dialog is dismissed and the toast shown before the base class handling runs.
        super.httpFail();
    }
}
