// Stand-in for the RongCloud IM kit's conversation list (io.rong.imkit.fragment), which no
// registry serves here. A support Fragment built in code (the stand-in has no resources).
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import io.rong.imkit.ConversationActivity;
import io.rong.imkit.RongContext;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

/**
 * The kept conversations, most recently active first: title, unread count and last message. A
 * tap opens the conversation under the scheme and authority of the URI given to setUri. The list
 * follows every change while the fragment is resumed.
 */
public class ConversationListFragment extends Fragment {

    private Uri uri;
    private LinearLayout listContainer;

    private final Runnable changeWatcher = new Runnable() {
        @Override
        public void run() {
            showConversations();
        }
    };

    public static ConversationListFragment getInstance() {
        return new ConversationListFragment();
    }

    /**
     * The list's URI, rong://&lt;package&gt;/conversationlist.
     */
    public void setUri(Uri uri) {
        this.uri = uri;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scroll = new ScrollView(getActivity());
        listContainer = new LinearLayout(getActivity());
        listContainer.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(listContainer);
        return scroll;
    }

    @Override
    public void onResume() {
        super.onResume();
        RongContext.getInstance().addChangeWatcher(changeWatcher);
        showConversations();
    }

    @Override
    public void onPause() {
        super.onPause();
        RongContext.getInstance().removeChangeWatcher(changeWatcher);
    }

    private void showConversations() {
        listContainer.removeAllViews();
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        if (RongContext.getInstance().getConversationList().isEmpty()) {
            TextView empty = new TextView(getActivity());
            empty.setText("暂无会话");
            empty.setPadding(pad, pad, pad, pad);
            listContainer.addView(empty);
            return;
        }
        for (final Conversation conversation : RongContext.getInstance().getConversationList()) {
            LinearLayout row = new LinearLayout(getActivity());
            row.setOrientation(LinearLayout.VERTICAL);
            row.setPadding(pad, pad, pad, pad);

            TextView title = new TextView(getActivity());
            String text = conversation.getConversationTitle();
            if (conversation.getUnreadMessageCount() > 0) {
                text += " (" + conversation.getUnreadMessageCount() + ")";
            }
            title.setText(text);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            row.addView(title);

            if (!conversation.getMessages().isEmpty()) {
                Message last = conversation.getMessages().get(conversation.getMessages().size() - 1);
                TextView content = new TextView(getActivity());
                content.setText(last.getContent());
                content.setSingleLine(true);
                row.addView(content);
            }

            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(ConversationActivity.newIntent(getActivity(), uri,
                            conversation.getConversationType(), conversation.getTargetId(),
                            conversation.getConversationTitle()));
                }
            });
            listContainer.addView(row);
        }
    }
}
