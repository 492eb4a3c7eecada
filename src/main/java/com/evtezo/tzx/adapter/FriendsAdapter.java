/*
 * Lists the friends held in AppContext, fetching the list from AppContext on every call rather
 * than storing it. Each row shows the avatar, nickname and phone. In selection mode it adds a
 * checkbox that writes its state back into that User's selection flag. A letter heading, the
 * pinyin first letter of the nickname, appears whenever it differs from the previous row's.
 */
package com.evtezo.tzx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.evtezo.tzx.R;
import com.evtezo.tzx.bean.User;
import com.evtezo.tzx.common.AppContext;
import com.evtezo.tzx.utils.PinYinUtils;
import com.tp.evtezo.controller.Controller;
import com.tp.evtezo.util.L;
import com.tp.evtezo.widget.imageview.CircleImageView;

public class FriendsAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * When true, rows show a checkbox for picking friends; otherwise the checkbox is hidden.
     */
    private boolean isSelect = false;

    public FriendsAdapter(Context mContext, boolean isSelect) {
        this.mContext = mContext;
        this.isSelect = isSelect;
    }

    @Override
    public int getCount() {
        // A missing list counts as empty.
        return AppContext.getInstance().getFriendList() == null ? 0 : AppContext.getInstance().getFriendList().size();
    }

    @Override
    public Object getItem(int position) {
        return AppContext.getInstance().getFriendList().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position,  View convertView, ViewGroup parent) {
        final int index = position;
        User contacts = AppContext.getInstance().getFriendList().get(position);

        // A new row is inflated on every call, and convertView is not reused.
        View view = LayoutInflater.from(mContext).inflate(R.layout.i_3_2, null);

        TextView tvCatalog = (TextView) view.findViewById(R.id.item_catalog);
        CircleImageView ivAvatar = (CircleImageView) view.findViewById(R.id.item_head_path);
        TextView tvNick = (TextView) view.findViewById(R.id.item_nick);
        TextView tvPhone = (TextView) view.findViewById(R.id.item_phone);
        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.item_check);
        checkBox.setVisibility(isSelect ? View.VISIBLE : View.GONE);
        // The checkbox mirrors the User's flag, and the listener below stores changes back into
        // the same list entry, so a selection is kept when the row is built again.
        if (contacts.isSelect()) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                L.e(L.TAG, "onCheckedChanged -------> " + isChecked);
                AppContext.getInstance().getFriendList().get(index).setIsSelect(isChecked);
            }
        });
        for (int i = 0; i < AppContext.getInstance().getFriendList().size(); i++) {
            if (AppContext.getInstance().getFriendList().get(index).isSelect()) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
        }

        //实现联系人按照首字母分类
        String catalog = PinYinUtils.ConverterToFirstSpell(contacts.getNickname()).substring(0, 1);
        // A heading appears on the first row and wherever the letter changes from the row above;
        // nicknames giving A, A, B put headings on rows 0 and 2. This groups letters only if the
        // list is already ordered by them, and the pinyin conversion must return a non-empty
        // string.
        if (index == 0) {
            //设置目录可见
            tvCatalog.setVisibility(View.VISIBLE);
            //设置index分类的名称
            tvCatalog.setText(catalog);
        } else {
            String lastCatalog = PinYinUtils.ConverterToFirstSpell(AppContext.getInstance().getFriendList().get(index - 1).getNickname()).substring(0, 1);
            if (catalog.equals(lastCatalog)) {
                //设置目录不可见
                tvCatalog.setVisibility(View.GONE);
            } else {
                //设置目录可见
                tvCatalog.setVisibility(View.VISIBLE);
                //设置index分类的名称
                tvCatalog.setText(catalog);
            }
        }

        // mContext must implement Controller, since it is cast here for the avatar load.
        ivAvatar.loadImage((Controller) mContext, contacts.getHead_path(),R.drawable.library_no_image);
        tvNick.setText(contacts.getNickname());
        tvPhone.setText(contacts.getPhone());
        return view;
    }
}
