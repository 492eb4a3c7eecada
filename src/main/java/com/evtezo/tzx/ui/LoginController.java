/*
 * Logs the user in through a dialog with a school spinner, phone and password fields. init builds
 * the dialog first and then loads the school list into the spinner. DoLogin, a view click handler,
 * opens the dialog and the keyboard. The confirm button checks the inputs and hands them to
 * HttpUtils.Login. handleSignal shows a warning when the signal carries LOGOUT.
 */
package com.evtezo.tzx.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.evtezo.tzx.R;
import com.evtezo.tzx.api.Api;
import com.evtezo.tzx.api.HttpUtils;
import com.evtezo.tzx.bean.School;
import com.evtezo.tzx.common.BaseController;
import com.tp.evtezo.annotation.C;
import com.tp.evtezo.common.http.parser.ParameterMap;
import com.tp.evtezo.common.http.util.ActionUtils;
import com.tp.evtezo.common.signal.Signal;
import com.tp.evtezo.util.ToastUtil;
import com.tp.evtezo.widget.dialog.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

@C(Layout = R.layout.c_login)
public class LoginController extends BaseController {


    public static final String TAG = "LoginController";

    private EditText loginPhone;
    private EditText loginPassword;

    /**
     * -1 means no school is chosen. It matches the id of the placeholder entry at spinner index 0.
     */
    private int schoolId = -1;
    private Spinner loginSpinner;
    private MaterialDialog loginDialog;
    private String phone;
    private String password;
    private List<School> schoolList = new ArrayList<>();
    private ArrayAdapter spAdapter;

    /**
     * Puts a placeholder with id -1 at index 0, so spinner index i maps straight to
     * schoolList.get(i). Two schools from the server give three items, and picking index 0 keeps
     * schoolId at -1.
     */
    private void getSchool() {
        ActionUtils.getInstance(this).request(new ActionUtils.OnResponse<List<School>>() {
            @Override
            public void onSucceed(List<School> data) {
                schoolList = data;
                School school = new School();
                school.setId(-1);
                school.setSchool_name("请选择学校");
                schoolList.add(0, school);
                String[] items = new String[schoolList.size()];

                for (int i = 0; i < schoolList.size(); i++) {

                    items[i] = schoolList.get(i).getSchool_name();
                }
                spAdapter = new ArrayAdapter<>(LoginController.this, android.R.layout.simple_spinner_dropdown_item, items);
                loginSpinner.setAdapter(spAdapter);
                loginSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // The placeholder is drawn in the secondary text colour and real schools
                        // in the primary one.
                        schoolId = schoolList.get(i).getId();
                        if (schoolId == -1)
                            ((TextView) view).setTextColor(getResources().getColor(R.color.secondary_text));
                        else
                            ((TextView) view).setTextColor(getResources().getColor(R.color.primary_text));

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
            }

            @Override
            public void onFailed(String msg, int code) {
                ToastUtil.toast(LoginController.this, msg, Gravity.CENTER);
            }
        }, School.class, true, Api.API_URL + Api.SCHOOL);

    }

    /**
     * A signal whose intValue equals this constant means the account was logged in elsewhere.
     */
    public static final int LOGOUT = -1;

    @Override
    public boolean handleSignal(Signal signal) {
        if (signal.intValue == LOGOUT) {
            ToastUtil.toast(this, "您的账号已在别处登录，请确认！", Gravity.CENTER);
        }
        return super.handleSignal(signal);
    }

    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // initLogin must run first because the school callback fills loginSpinner, which initLogin
        // creates.
        initLogin();
        getSchool();
    }

    private void initLogin() {

        loginDialog = new MaterialDialog(this);
        loginDialog.setTitle("登陆");
        View loginView = getLayoutInflater()
                .inflate(R.layout.v_login_dialog, null);
        loginSpinner = (Spinner) loginView.findViewById(R.id.login_school);

        loginPhone = (EditText) loginView.findViewById(R.id.login_phone);
        loginPassword = (EditText) loginView.findViewById(R.id.login_password);
        loginDialog.setContentView(loginView);

        loginDialog.setPositiveButton("登陆", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                phone = loginPhone.getText().toString();
                password = loginPassword.getText().toString();
                // Checks run in order: school, then phone, then password. Only the first failure
                // is shown, and nothing is sent until all three pass.
                if (schoolId == -1) {
                    ToastUtil.toast(LoginController.this, "请选择学校", Gravity.CENTER);
                } else if (TextUtils.isEmpty(phone)) {
                    ToastUtil.toast(LoginController.this, "手机号不能为空", Gravity.CENTER);
                } else if (TextUtils.isEmpty(password)) {
                    ToastUtil.toast(LoginController.this, "密码不能为空", Gravity.CENTER);
                } else {
                    // The chosen school id is sent as a string under "school".
                    HttpUtils.Login(LoginController.this,
                            new ParameterMap("phone", phone,
                                    "password", password, "school", "" + schoolId));
                }
            }
        });
        loginDialog.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                loginDialog.dismiss();
            }
        });

        loginPhone.requestFocus();
    }

    /**
     * Shows the dialog, focuses the phone field and explicitly requests the soft keyboard for it.
     */
    public void DoLogin(View view) {
        loginDialog.show();
        loginPhone.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(loginPhone, 0);


    }

}
