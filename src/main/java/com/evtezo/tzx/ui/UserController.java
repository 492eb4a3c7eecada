/*
 * Profile screen that shows one user, with actions depending on whether it is the current user or
 * a friend. The mode comes from a static Signal captured in handleSignal. An int value of 0 means
 * the action holds "school_id_uid" and the user is fetched from the server. CURRENT uses the
 * logged-in user, and any other value uses the signal's object. initView sets visibility and
 * listeners from friendship status. For the current user, tapping the avatar opens a cropping
 * picker, and its result chains upload, then setLogo, then local session and chat cache updates.
 */
package com.evtezo.tzx.ui;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtezo.tzx.R;
import com.evtezo.tzx.bean.Upload;
import com.evtezo.tzx.bean.User;
import com.evtezo.tzx.common.AppContext;
import com.evtezo.tzx.common.BaseController;
import com.evtezo.tzx.common.RongCloudContext;
import com.tp.evtezo.annotation.C;
import com.tp.evtezo.annotation.S;
import com.tp.evtezo.common.cache.CacheManager;
import com.tp.evtezo.common.http.bean.NoData;
import com.tp.evtezo.common.http.parser.ParameterMap;
import com.tp.evtezo.common.http.util.ActionUtils;
import com.tp.evtezo.common.signal.Signal;
import com.tp.evtezo.common.signal.SignalManager;
import com.tp.evtezo.util.L;
import com.tp.evtezo.util.ToastUtil;
import com.tp.evtezo.widget.dialog.MaterialDialog;
import com.tp.evtezo.widget.imageview.CircleImageView;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import vn.tungdx.mediapicker.MediaOptions;
import vn.tungdx.mediapicker.activities.MediaPickerActivity;

/**
 * 用户资料界面
 */
@C(Layout = R.layout.c_user)
public class UserController extends BaseController {

    /**
     * Static, so the last delivered signal outlives the instance; init, initView, onResume and
     * onCreateOptionsMenu read it, so it must be set before init runs.
     */
    private static Signal signal = null;
    private CircleImageView TT_head;
    private TextView TT_nickname_tv, TT_sex_tv, TT_school_tv, TT_class_tv;
    private LinearLayout TT_nickname, TT_switch;
    private Button TT_switch_btn, TT_sendMessage, TT_addFriend, TT_call;
    private RelativeLayout TT_head_container;
    /**
     * Crop target for the picker, named by the current time inside the cache temp directory;
     * onActivityResult puts it into imageFiles.
     */
    private File headFile;
    /**
     * Only onActivityResult changes this list, clearing it and adding headFile, so index 0 is the
     * newly cropped avatar when uploadImage and updateHead read it.
     */
    private List<File> imageFiles = new ArrayList<File>();
    /**
     * Server id of the last uploaded image, set by uploadImage and sent as picId to setLogo.
     */
    private int picId = 0;
    public static final String TAG = "UserController";
    public static final int CURRENT = 1;
    public static final int FRIEND = 2;
    private User user;
    /**
     * Path returned by the upload; updateHead prefixes it with /dxxt to form the new head path.
     */
    private String headResult = "";

    /**
     * 通过Id获取用户信息
     *
     * @param school_id 学校Id
     * @param id        用户Id
     */
    private void getUserInfoAction(String school_id, String id) {
        // The success handler assigns user before calling initView, which reads it, then adds a
        // chat UserInfo keyed "school_id_uid" to the shared RongCloudContext list. Both handlers
        // hide the wait dialog opened by init.
        L.e(L.TAG, "getUserInfoById   action");
        ActionUtils.getInstance(this).request(new ActionUtils.OnResponse<User>() {
            @Override
            public void onSucceed(User data) {
                hideWaitDialog();
                L.e(L.TAG, "new " + data.getSchool_id() + "_" + data.getUid());
                user = data;
                initView();
                RongCloudContext.getInstance().getUserInfos().add(new UserInfo(data.getSchool_id() + "_" + data.getUid(), data.getNickname(), Uri.parse(data.getHead_path())));
            }

            @Override
            public void onFailed(String msg, int code) {
                hideWaitDialog();
                ToastUtil.toast(UserController.this, msg, Gravity.CENTER);
            }
        }, User.class, false, "http://www.app.example/dxxt/api.php?_R=Modules&_M=JDI&_C=Person&_A=getUserById", "school_id", school_id, "id", id);
    }

    /**
     * @param school_id 学校Id
     * @param id        同学Id
     * @param con       1,关注,0,取消关注
     */
    private void concernFriend(String school_id, String id, final int con) {
        // The local concern value and the toggle change only after the server accepts, so a failed
        // request leaves the button as it was; Item1_2Controller is then signalled with -1.
        L.e(L.TAG, "getUserInfoById   action");
        ActionUtils.getInstance(this).request(new ActionUtils.OnResponse<NoData>() {
            @Override
            public void onSucceed(NoData obj) {
                hideWaitDialog();
                // Example: concern was 1, so the tap sent con 0; concern becomes 0 and the button
                // is deselected.
                user.setConcern(con);
                TT_switch_btn.setSelected(con == 1);
                SignalManager.sendSignal(new Signal.Bulider().setTarget("Item1_2Controller").setIntValue(-1).Build());
            }

            @Override
            public void onFailed(String msg, int code) {
                hideWaitDialog();
                ToastUtil.toast(UserController.this, msg, Gravity.CENTER);
            }
        }, NoData.class, false, "http://www.app.example/dxxt/api.php?_R=Modules&_M=JDI&_C=Friend&_A=concern", "school_id", school_id, "id", id, "con", con + "");
    }

    @S(name = "UserController")
    @Override
    public boolean handleSignal(Signal signal) {
        // The signal is stored before delegating, so the base handler's return value passes
        // through unchanged.
        this.signal = signal;
        return super.handleSignal(signal);
    }

    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setToolbar(R.mipmap.ic_arrow_back, 0);
        // Example: action "12_345" splits into school_id "12" and id "345"; the action must
        // contain an underscore because ids[1] is read.
        if (signal.intValue == 0) {//通过Id获取
            String[] ids = signal.action.split("_");
            showWaitDialog("正在加载...", true);
            getUserInfoAction(ids[0], ids[1]);
        } else {//通过实体类获取
            // Any int value other than 0 and CURRENT, such as FRIEND, takes the User carried as
            // the signal's object.
            user = signal.intValue == CURRENT ? AppContext.getInstance().getCurrentUser() : (User) signal.objectValue;
            initView();
        }
    }

    /**
     * Requires user to be set. Send-message, call and the concern row show only for a friend.
     * Add-friend shows only for a non-friend outside CURRENT mode. Example: a stranger opened in
     * FRIEND mode shows only add-friend.
     */
    private void initView() {
        TT_sendMessage.setVisibility(AppContext.getInstance().isFriend(user.getUid()) ? View.VISIBLE : View.GONE);
        TT_addFriend.setVisibility(signal.intValue != CURRENT && !AppContext.getInstance().isFriend(user.getUid()) ? View.VISIBLE : View.GONE);
        if (signal.intValue == CURRENT) {
            // Only the current user's own profile gets the avatar picker; request code 100 is
            // matched in onActivityResult.
            TT_head_container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MediaOptions.Builder builder = new MediaOptions.Builder();
                    // A new timestamped file per tap, so each crop writes a distinct file.
                    headFile = new File(CacheManager.getTempDic() + "/" + System.currentTimeMillis() + ".jpg");
                    MediaOptions options = builder.setIsCropped(true).setFixAspectRatio(true).setCroppedFile(headFile).build();
                    MediaPickerActivity.open(UserController.this, 100, options);
                }
            });
        }
        TT_call.setVisibility(AppContext.getInstance().isFriend(user.getUid()) ? View.VISIBLE : View.GONE);
        TT_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty mobile shows a toast instead of dialling; otherwise ACTION_CALL dials
                // the number through a tel: URI.
                if (user.getMobile().equals("")) {
                    ToastUtil.toast(UserController.this, "对方未设置电话", Gravity.CENTER);
                } else {
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + user.getMobile()));
                    startActivity(intent);
                }
            }
        });
        TT_sendMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chat target id uses the same school_id_uid form as the UserInfo cache
                // entries.
                RongIM.getInstance().startPrivateChat(UserController.this, user.getSchool_id() + "_" + user.getUid(), user.getNickname());
            }
        });
        TT_addFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFriend();
            }
        });
        TT_switch.setVisibility(AppContext.getInstance().isFriend(user.getUid()) ? View.VISIBLE : View.GONE);
        TT_switch_btn.setSelected(user.getConcern() == 1);
        TT_switch_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the inverse of the current concern: 1 becomes 0, and any other value
                // becomes 1.
                showWaitDialog(" ", true);
                concernFriend(user.getSchool_id() + "",
                        user.getUid() + "", user.getConcern() == 1 ? 0 : 1);
            }
        });
        TT_head.loadImage(UserController.this, user.getHead_path());
        TT_nickname_tv.setText(user.getNickname());
        // Sex 0 displays as male, and any other value as female.
        TT_sex_tv.setText(user.getSex() == 0 ? "男" : "女");
        // Example: year 2015, school A and college B give "2015级 A B".
        TT_school_tv.setText(user.getYear() + "级" + " " + user.getSchool_name() + " " + user.getCollege_name());
        TT_class_tv.setText(user.getBanji());
    }

    /**
     * 添加好友
     */
    private void addFriend() {
        // On success the screen closes after a toast; on failure it stays open and shows the
        // server message.
        ActionUtils.getInstance(this).request(new ActionUtils.OnResponse<NoData>() {
            @Override
            public void onSucceed(NoData obj) {
                ToastUtil.toast(UserController.this, "发送请求成功，请等待...", Gravity.CENTER);
                popController();
            }

            @Override
            public void onFailed(String msg, int code) {
                ToastUtil.toast(UserController.this, msg, Gravity.CENTER);
            }
        }, NoData.class, false, "http://www.app.example/dxxt/api.php?_R=Modules&_M=JDI&_C=Friend&_A=applyFriend", "school", user.getSchool_id() + "", "id", user.getUid() + "");

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the current user's view is refreshed on resume, since its avatar and nickname may
        // have changed on another screen.
        if (signal.intValue == CURRENT) {
            TT_head.loadImage(UserController.this, user.getHead_path());
            TT_nickname_tv.setText(user.getNickname());
        }
    }

    private void uploadImage() {
        // Sends imageFiles as a file list; the response is parsed as a list of Upload, and only
        // the first entry is used.
        ParameterMap upParams = new ParameterMap();
        upParams.setListFile(imageFiles);
        ActionUtils.getInstance(this).request(new ActionUtils.OnResponse() {
            @Override
            public void onSucceed(Object data) {
                // Path and id of the first item feed updateHead, chained here so setLogo only runs
                // after a successful upload. The wait dialog stays open until updateHead finishes
                // or this request fails.
                List<Upload> uploadImages = (List<Upload>) data;
                headResult = uploadImages.get(0).getPath();
                picId = uploadImages.get(0).getId();
                updateHead();
            }

            @Override
            public void onFailed(String msg, int code) {
                hideWaitDialog();
                ToastUtil.toast(UserController.this, msg, Gravity.CENTER);
            }
        }, Upload.class, true, "http://www.app.example/dxxt/api.php?_R=App&_M=Common&_C=User&_A=uploadImage", upParams);
    }


    private void updateHead() {
        ActionUtils.getInstance(UserController.this).request(new ActionUtils.OnResponse() {
            @Override
            public void onSucceed(Object data) {
                hideWaitDialog();
                // This local variable shadows the field and holds the session's current user, not
                // necessarily the profile field.
                User user = AppContext.getInstance().getCurrentUser();
                // Example: upload path "/img/a.jpg" becomes "/dxxt/img/a.jpg".
                user.setHead_path("/dxxt" + headResult);
                AppContext.getInstance().setCurrentUser(user);
                if (RongCloudContext.getInstance().getUserInfos() != null) {
                    // Each cached chat entry whose id equals the current user's school_id_uid gets
                    // the new portrait URI, so chat views show the new avatar.
                    for (UserInfo u : RongCloudContext.getInstance().getUserInfos()) {
                        if (u.getUserId().equals(AppContext.getInstance().getCurrentUser().getSchool_id() + "_" + AppContext.getInstance().getCurrentUser().getUid())) {
                            u.setPortraitUri(Uri.parse(user.getHead_path()));
                        }
                    }
                }
                // The avatar is shown from the local cropped file rather than reloaded from the
                // new path.
                TT_head.setImageBitmap(BitmapFactory.decodeFile(imageFiles.get(0).getAbsolutePath()));
            }

            @Override
            public void onFailed(String msg, int code) {
                hideWaitDialog();
                ToastUtil.toast(UserController.this, msg, Gravity.CENTER);
            }
        }, NoData.class, false, "http://www.app.example/dxxt/api.php?_R=Modules&_M=JDI&_C=Person&_A=setLogo", "picId", picId + "");
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 100 with RESULT_OK starts an upload; a cancelled pick leaves the
        // avatar unchanged.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                imageFiles.clear();
                imageFiles.add(headFile);
                showWaitDialog("正在上传", true);
                uploadImage();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The delete menu is inflated only for a friend; the null checks cover a menu built while
        // getUserInfoAction has not yet set user.
        if (signal != null && user != null && AppContext.getInstance().isFriend(user.getUid())) {
            getMenuInflater().inflate(R.menu.menu_delete, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * 删除好友
     */
    private void deleteFriend() {
        ActionUtils.getInstance(this).request(new ActionUtils.OnResponse<NoData>() {
            @Override
            public void onSucceed(NoData obj) {
                // Removes the friend locally, then signals Item3_1Controller with the
                // school_id_uid action and Item3_2Controller with -1, and closes the screen.
                AppContext.getInstance().deleteFriend(user.getSchool_id(), user.getUid());
                SignalManager.sendSignal(new Signal.Bulider().setTarget("Item3_1Controller").setIntValue(-1).setAction(user.getSchool_id() + "_" + user.getUid()).Build());
                SignalManager.sendSignal(new Signal.Bulider().setTarget("Item3_2Controller").setIntValue(-1).Build());
                ToastUtil.toast(UserController.this, "删除好友成功", Gravity.CENTER);
                popController();
            }

            @Override
            public void onFailed(String msg, int code) {
                ToastUtil.toast(UserController.this, msg, Gravity.CENTER);
            }
        }, NoData.class, false, "http://www.app.example/dxxt/api.php?_R=Modules&_M=JDI&_C=Friend&_A=deleteFriend", "school_id", user.getSchool_id() + "", "id", user.getUid() + "");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Deletion asks for confirmation first; the positive button starts the request and
            // closes the dialog at once, without waiting for the reply.
            case R.id.action_delete:
                MaterialDialog dialog = new MaterialDialog(this);
                dialog.setTitle("提示");
                dialog.setMessage("确定删除好友？");
                dialog.setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteFriend();
                        dialog.dismiss();
                    }
                });
                dialog.setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;
        }

        // The base handler runs for every item, including after delete is handled.
        return super.onOptionsItemSelected(item);
    }
}
