// Stand-in for the RongCloud IM kit's member panel of the conversation settings
// (io.rong.imkit.fragment), which no registry serves here. A support Fragment built in code (the
// stand-in has no resources).
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Discussion;

import java.util.Locale;

/**
 * Placed on the conversation settings screen, whose intent data is
 * rong://&lt;package&gt;/conversationsetting/&lt;type&gt;?targetId=.. . Shows the members (a discussion's
 * members, or the private chat's target) and an add button that calls the listener set with
 * RongContext.setOnMemberSelectListener. The members are read again each time it resumes.
 */
public class ConversationAddMemberFragment extends Fragment {

    private Conversation.ConversationType type;
    private String targetId;
    private LinearLayout memberContainer;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Uri data = getActivity().getIntent().getData();
        type = Conversation.ConversationType.valueOf(data.getLastPathSegment().toUpperCase(Locale.US));
        targetId = data.getQueryParameter("targetId");

        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        memberContainer = new LinearLayout(getActivity());
        memberContainer.setOrientation(LinearLayout.VERTICAL);
        root.addView(memberContainer);

        Button add = new Button(getActivity());
        add.setText("添加成员");
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RongIM.OnSelectMemberListener listener = RongContext.getInstance().getOnMemberSelectListener();
                if (listener != null) {
                    listener.startSelectMember(getActivity(), type, targetId);
                }
            }
        });
        root.addView(add);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        memberContainer.removeAllViews();
        RongContext context = RongContext.getInstance();
        if (type == Conversation.ConversationType.DISCUSSION) {
            Discussion discussion = context.getDiscussion(targetId);
            if (discussion != null) {
                for (String id : discussion.getMemberIdList()) {
                    addMember(context.getUserName(id));
                }
            }
        } else {
            addMember(context.getUserName(targetId));
        }
    }

    private void addMember(String name) {
        TextView member = new TextView(getActivity());
        member.setText(name);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        member.setPadding(pad, pad, pad, pad);
        memberContainer.addView(member);
    }
}
