/*
 * Shows the user's notification list in a swipe-to-refresh list fed by MessageAdapter from
 * Api.MESSAGE. Each row is laid out by its flag: accepted friend requests and system messages show
 * text only, friend requests get an agree button, and comment rows open CommentController. Row
 * handlers store the chosen message in currentMessage, and for requests also agreeUrl and
 * agreeParameter, before calling agree() or deleteMessage(), which read those fields. A stored
 * signal whose intValue is -1 makes each resume reload the list.
 */
package com.evtezo.tzx.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.evtezo.tzx.R;
import com.evtezo.tzx.adapter.ItemClickListener;
import com.evtezo.tzx.adapter.holder.MessageItemViewHolder;
import com.evtezo.tzx.api.Api;
import com.evtezo.tzx.api.HttpUtils;
import com.evtezo.tzx.bean.Message;
import com.evtezo.tzx.common.BaseController;
import com.tp.evtezo.annotation.C;
import com.tp.evtezo.annotation.S;
import com.tp.evtezo.common.http.bean.NoData;
import com.tp.evtezo.common.http.parser.ParameterMap;
import com.tp.evtezo.common.http.util.ActionUtils;
import com.tp.evtezo.common.signal.Signal;
import com.tp.evtezo.common.signal.SignalManager;
import com.tp.evtezo.util.L;
import com.tp.evtezo.util.ToastUtil;
import com.tp.evtezo.widget.dialog.MaterialDialog;
import com.tp.evtezo.widget.recycler.BaseAdapter;
import com.tp.evtezo.widget.recycler.SwipeRecyclerView;

/**
 * 通知消息页面
 */
@C(Layout = R.layout.c_message)
public class MessageController extends BaseController {
    public static final String TAG = "MessageController";
    /**
     * Static, so a signal received by handleSignal is still readable in onResume; it is never
     * reset here, so after a -1 arrives every later resume refreshes again.
     */
    private static Signal signal = null;
    /**
     * These three fields hand the row chosen in a click handler over to agree() and
     * deleteMessage(), so they must be set before those calls.
     */
    private String agreeUrl;
    private String agreeParameter;
    private Message currentMessage;
    private MessageAdapter adapter;
    private SwipeRecyclerView TT_list;

    @Override
    @S(name = TAG)
    public boolean handleSignal(Signal signal) {
        this.signal = signal;
        return super.handleSignal(signal);
    }

    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);

        setToolbar(R.mipmap.ic_arrow_back, "消息");//这里为标题

        adapter = new MessageAdapter(MessageController.this);
        TT_list.setRefreshCircleColor(R.color.second_color);
        TT_list.set(adapter, Api.API_URL + Api.MESSAGE);//获取消息列表
        // First load; onRefresh fetches from the URL passed to set above.
        TT_list.onRefresh();
    }


    @Override
    protected void onResume() {
        super.onResume();

        // -1 is the refresh code, as the inline comment says.
        if (signal != null && signal.intValue == -1) {//刷新
            TT_list.onRefresh();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true with no items added still lets the toolbar show, with its title reset
        // here.
        toolbar.setTitle("消息");//这里为标题
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // 获取菜单项的id
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // The home arrow closes this screen; the call still falls through to the base
                // class below.
                popController();
                break;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * 适配器
     */
    public class MessageAdapter extends BaseAdapter {
        public MessageAdapter(Context mContext) {
            // BaseAdapter holds dataList, which the methods below read by position as Message
            // objects.
            super(mContext, R.layout.i_message, Message.class);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            View itemView = LayoutInflater.from(context).inflate(R.layout.i_message, parent, false);
            return MessageItemViewHolder.newInstance(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            super.onBindViewHolder(holder, position);
            final MessageItemViewHolder itemHolder = (MessageItemViewHolder) holder;
            final Message message = (Message) dataList.get(position);
            // The flag is handed to the holder before the per-flag fields are set.
            itemHolder.setType(message.getFlag());
            // Flags -2 (accepted request), 0 (system), 1 (friend request) and 2 (comment) each get
            // a branch; other flags get only the sender fields and time set below.
            switch (message.getFlag()) {
                case -2://已同意的好友申请
                    itemHolder.setmItemAgree(false, null);
                    itemHolder.setmItemContent(message.getContent());
                    // Clearing the click listener matters because holders are reused; otherwise a
                    // row could keep a comment row's handler.
                    itemHolder.setItemOnClickListener(null);
                    break;

                case 0://系统消息
                    itemHolder.setmItemAgree(false, null);
                    itemHolder.setmItemContent(message.getContent());
                    itemHolder.setItemOnClickListener(null);
                    break;
                case 1://申请添加好友
                    itemHolder.setmItemAgree(true, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            currentMessage = message;//区分哪个Item被点击了

                            // The bundle is read as a JSON array of AddFriend entries, and only
                            // the first entry's url and params are used below.
                            currentMessage.setAddFriendList(JSON.parseArray(currentMessage.getBundle(), Message.AddFriend.class));

                            agreeUrl = message.getAddFriendList().get(0).getUrl();

                            // Params are a comma-separated key,value list with the message id
                            // appended as nid; e.g. params "uid,7" and id 42 give "uid,7,nid,42",
                            // which agree() splits into four strings for ParameterMap.
                            agreeParameter = message.getAddFriendList().get(0).getParams() + ",nid," + message.getId();

                            agree();
                        }
                    });
                    itemHolder.setmItemContent(message.getContent());
                    itemHolder.setItemOnClickListener(null);
                    break;
                case 2://评论
                    itemHolder.setItemOnClickListener(new ItemClickListener() {
                        @Override
                        public void onItemClick(View view, int postion) {
                            // The message is read again from dataList at the bound position when
                            // the click happens.
                            Message clickedMessage = (Message) dataList.get(position);
                            clickedMessage.setComment(JSON.parseObject(clickedMessage.getBundle(), Message.Comment.class));
                            L.e(TAG, "clickedMessage bundle  --> " + clickedMessage.getBundle());
                            L.e(TAG, "clickedMessage comment --> " + clickedMessage.getComment());
                            // For a non-empty bundle the comment's id, school_id and kind are sent
                            // to CommentController before it is pushed, so its signal is already
                            // waiting when it starts.
                            if (clickedMessage.getBundle().length() > 0) {
                                SignalManager.sendSignal(new Signal.Bulider().setTarget("CommentController")
                                        .setIntValue(clickedMessage.getComment().getId())
                                        .setIntValue2(clickedMessage.getComment().getSchool_id())
                                        .setAction(clickedMessage.getComment().getKind())
                                        .Build());

                                pushController(CommentController.class);
                            }
                        }
                    });
                    // Comment rows show the title as the main text and the content as the
                    // secondary text.
                    itemHolder.setmItemContent(message.getTitle());
                    itemHolder.setmItemBase(message.getContent());
                    break;
            }

            // Sender avatar, nickname and time are set for every flag.
            itemHolder.setmItemHeadPath(MessageController.this, message.getSend_user().getHead_path());
            itemHolder.setmItemFrom(message.getSend_user().getNickname());
            itemHolder.setmItemCreateTime(message.getCreate_time());

            //Item长按事件
            itemHolder.setItemOnLongClickListener(new MessageItemViewHolder.ItemLongClickListener() {
                @Override
                public void onItemLongClick(View view, int postion) {
                    currentMessage = message;
                    if (currentMessage.getFlag() == 2) {
                        final MaterialDialog dialog = new MaterialDialog(MessageController.this);
                        View v = getLayoutInflater().inflate(R.layout.v_dialog_delete, null);
                        v.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                deleteMessage();
                                dialog.dismiss();
                            }
                        });
                        dialog.setTitle("删除消息");
                        dialog.setContentView(v);
                        dialog.show();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return dataList == null ? 0 : dataList.size();
        }

    }


    /**
     * 同意添加好友
     */
    private void agree() {

        // On success the friend list is fetched again and the message is switched to flag -2 in
        // memory, so the next bind draws it as accepted with no button; the list is not reloaded.
        // On failure the server's message is shown.
        ActionUtils.getInstance(MessageController.this).request(new ActionUtils.OnResponse<NoData>() {
            @Override
            public void onSucceed(NoData noData) {

                HttpUtils.GetFriends(MessageController.this);//重新更新好友列表

                currentMessage.setFlag(-2);
                adapter.notifyDataSetChanged();
                ToastUtil.toast(MessageController.this, "已同意申请", Gravity.CENTER);

            }

            @Override
            public void onFailed(String s, int i) {
                ToastUtil.toast(MessageController.this, s, Gravity.CENTER);
            }
        }, NoData.class, false, Api.API_URL + agreeUrl, new ParameterMap(agreeParameter.split(",")));

    }

    /**
     * 删除消息
     */
    private void deleteMessage() {

        // Deletes the message held in currentMessage by id; on success the whole list is fetched
        // again instead of the row being removed in place.
        ActionUtils.getInstance(MessageController.this).request(new ActionUtils.OnResponse<NoData>() {
            @Override
            public void onSucceed(NoData noData) {

                TT_list.onRefresh();

            }

            @Override
            public void onFailed(String s, int i) {
                ToastUtil.toast(MessageController.this, s, Gravity.CENTER);
            }
        }, NoData.class, false, Api.API_URL + Api.DELETE_MESSAGE, "id", "" + currentMessage.getId());

    }
}
