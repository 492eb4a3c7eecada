/*
 * Builds a comment input bar that switches between typing text with emoticons and recording a
 * voice clip, and hands the result to an OnSendListener. init binds the layout views, wires the
 * buttons to onClick and builds the emoticon pages. A single int state (text, voice or send)
 * decides what the switch button does and which icon it shows: typing moves it between text and
 * send, and a finished recording moves it to send. showKeyBord and hiddenKeyBord share one lazily
 * fetched InputMethodManager.
 */
package com.evtezo.tzx.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evtezo.tzx.R;
import com.evtezo.tzx.adapter.FaceAdapter;
import com.evtezo.tzx.adapter.ViewPagerAdapter;
import com.evtezo.tzx.bean.ChatEmoji;
import com.evtezo.tzx.utils.FaceConversionUtil;
import com.evtezo.tzx.widget.voice.VoiceRecorder;
import com.tp.evtezo.util.L;
import com.tp.evtezo.widget.CircleIndicator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click, emoticon-grid item and text-change listener, so the handlers below all
 * read and write the same fields.
 */
public class InputView extends LinearLayout implements
        View.OnClickListener, AdapterView.OnItemClickListener, TextWatcher {

    private Context mContext;
    private ImageButton emoBtn, picBtn, switchBtn;
    private EditText contentEt;
    private LinearLayout recorderContainer, emoContainer;
    private VoiceRecorder recorderView;
    private ViewPager emoViewpager;
    private CircleIndicator emoPoints;
    private RelativeLayout picContainer;
    private View picHas;
    private OnCorpusSelectedListener mListener;
    private OnSendListener onSendListener;
    /**
     * True while the emoticon panel is open; EmoticonBtn toggles on it, and touching the field,
     * sending or the comment-field click case resets it to false.
     */
    private boolean isEmoticon = false;
    /**
     * One adapter per emoticon page, in page order, so onItemClick can find the tapped item from
     * the pager's current index.
     */
    private List<FaceAdapter> faceAdapters;
    InputMethodManager inputMethodManager;
    private AddPicListener addPicListener;
    /**
     * Set by setPicContainerGone and never cleared; while true the switch handlers do not show the
     * picture container again.
     */
    private boolean alwaysGone = false;

    public InputView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public InputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public void setOnSendListener(OnSendListener onSendListener) {
        this.onSendListener = onSendListener;
    }

    /**
     * Prepares the bar to reply to the given name: hides the picture container whatever alwaysGone
     * holds, puts the name in the hint and opens the keyboard.
     */
    public void startSend(String name) {
        picContainer.setVisibility(GONE);
        contentEt.requestFocus();
        contentEt.setHint("回复 " + name + ":");
        showKeyBord();
    }


    private void init() {

        //加载布局
        LayoutInflater.from(getContext()).inflate(R.layout.v_input, this);
        //图标
        emoBtn = (ImageButton) findViewById(R.id.input_emoticon_btn);
        picBtn = (ImageButton) findViewById(R.id.input_pic_btn);
        switchBtn = (ImageButton) findViewById(R.id.input_switch_btn);

        contentEt = (EditText) findViewById(R.id.input_comment_et);
        recorderContainer = (LinearLayout) findViewById(R.id.input_recorder_container);
        emoContainer = (LinearLayout) findViewById(R.id.input_emoticon_container);
        recorderView = (VoiceRecorder) findViewById(R.id.input_recorder);
        emoViewpager = (ViewPager) findViewById(R.id.input_emoticon_viewpager);
        emoPoints = (CircleIndicator) findViewById(R.id.input_emoticon_points);
        picHas = findViewById(R.id.input_has_pic);
        picContainer = (RelativeLayout) findViewById(R.id.input_pic_container);


        emoBtn.setOnClickListener(this);
        picBtn.setOnClickListener(this);
        switchBtn.setOnClickListener(this);
        // Touching the field closes the emoticon panel and opens the keyboard; returning false
        // leaves the touch unconsumed, so the EditText still handles it itself, for example to
        // place the cursor.
        contentEt.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                contentEt.requestFocus();
                showKeyBord();
                isEmoticon = false;
                emoContainer.setVisibility(GONE);
                return false;
            }
        });
        // Leaves the field without focus until the user touches it or startSend is called.
        contentEt.clearFocus();

        // From here on every edit runs afterTextChanged, which keeps INPUT_STATE and the switch
        // icon in step with whether the field is empty.
        contentEt.addTextChangedListener(this);


        // Uses emoViewpager and emoPoints, so it has to run after the lookups above.
        initEmo();
    }

    private void initEmo() {

        // Each inner list becomes one grid page of the pager, in the same order as faceAdapters.
        List<List<ChatEmoji>> emojis =  FaceConversionUtil.getInstace().emojiLists;
        List<View> views = new ArrayList<View>();
        faceAdapters = new ArrayList<FaceAdapter>();
        for (int i = 0; i < emojis.size(); i++) {
            GridView gridView = new GridView(mContext);
            FaceAdapter adapter = new FaceAdapter(mContext, emojis.get(i));
            gridView.setAdapter(adapter);
            faceAdapters.add(adapter);
            // All pages share this view as item listener; onItemClick tells the pages apart by the
            // pager's current item.
            gridView.setOnItemClickListener(this);
            // Seven columns per row, so a page of 21 items shows as three rows.
            gridView.setNumColumns(7);
            gridView.setBackgroundColor(Color.TRANSPARENT);
            gridView.setHorizontalSpacing(1);
            gridView.setVerticalSpacing(1);
            gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            gridView.setCacheColorHint(Color.TRANSPARENT);
            gridView.setPadding(5, 0, 5, 0);
            gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
            gridView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
            gridView.setGravity(Gravity.CENTER);
            views.add(gridView);
        }
        emoViewpager.setAdapter(new ViewPagerAdapter(views));
        emoPoints.setViewPager(emoViewpager);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.input_pic_btn:
                PicBtn();
                break;
            case R.id.input_emoticon_btn:
                EmoticonBtn();
                break;
            case R.id.input_comment_et:
                isEmoticon = false;
                emoContainer.setVisibility(GONE);
                break;
            case R.id.input_switch_btn:
                SwitchBtn();
                break;
        }
    }

    private void SwitchBtn() {
        //如果表情界面开着，关掉它
        emoContainer.setVisibility(GONE);
        // In send state a tap sends and returns to text; in text state it opens a new recorder; in
        // voice state it drops the recorder and returns to text.
        switch (INPUT_STATE) {

            //点击了发送
            case INPUT_STATE_SEND:
                //语音否
                if (recorderView != null && recorderView.getFile() != null && //文字输入栏是否为空
                        TextUtils.isEmpty(contentEt.getText().toString())) {
                    // The voice onSend runs inside the upload callback, using the id and seconds
                    // the recorder reports, so onSendListener must still be set at that point.
                    recorderView.upload(new VoiceRecorder.GetResult() {

                        @Override
                        public void getResult(int id, String filePath, int sec) {
                            L.e(L.TAG,"recorderView upload "+id);
                            onSendListener.onSend("", id,sec);
                        }
                    });
                } else {
                	/* 发文字 */
                    onSendListener.onSend(contentEt.getText().toString(), 0,0);
                }
                // Clearing the field also fires afterTextChanged, which sets the text state and
                // the voice icon.
                contentEt.setText("");
                contentEt.setHint("写评论");
                INPUT_STATE = INPUT_STATE_TXT;
                //语音改文字
                switchBtn.setImageResource(R.mipmap.ic_keyboard_voice);

                emoBtn.setVisibility(VISIBLE);
                contentEt.setVisibility(VISIBLE);
                // Acts on whichever recorder the field holds now; after a voice turn that is the
                // one created in the text case below.
                recorderView.removeAllViews();
                recorderView.setVisibility(GONE);

                emoContainer.setVisibility(GONE);
                if (!alwaysGone)
                    picContainer.setVisibility(VISIBLE);
                hiddenKeyBord();
                isEmoticon = false;
                break;
            case INPUT_STATE_TXT: //改成语音录制
                // Each entry into voice mode hides typing and pictures and adds a freshly created
                // recorder to recorderContainer.
                INPUT_STATE = INPUT_STATE_VOICE;
                contentEt.setVisibility(GONE);
                emoBtn.setVisibility(GONE);
                picContainer.setVisibility(GONE);

                recorderView = new VoiceRecorder(mContext);
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);// 创建布局参数
                recorderView.setLayoutParams(layoutParams);
                // A finished recording puts the bar in send state, so the next switch tap uploads
                // and sends it.
                recorderView.setOnRecordFinishListener(new VoiceRecorder.onRecordFinishListener() {

                    @Override
                    public void onRecordFinish(File file) {
                        INPUT_STATE = INPUT_STATE_SEND;
                        switchBtn.setImageResource(R.mipmap.ic_send);
                    }
                });
                recorderContainer.addView(recorderView);
                switchBtn.setImageResource(R.mipmap.ic_keyboard);
                hiddenKeyBord();
                break;
            // Leaving voice mode without recording drops the recorder by emptying its container.
            case INPUT_STATE_VOICE://改成文字和IMG
                INPUT_STATE = INPUT_STATE_TXT;
                contentEt.setVisibility(VISIBLE);
                emoBtn.setVisibility(VISIBLE);
                if (!alwaysGone)
                    picContainer.setVisibility(VISIBLE);
                recorderContainer.removeAllViews();
                switchBtn.setImageResource(R.mipmap.ic_mic);
                break;
        }
    }

    /**
     * The states are only compared for equality; their numbers have no other meaning.
     */
    private static final int INPUT_STATE_TXT = 12,
            INPUT_STATE_VOICE = 13,
            INPUT_STATE_SEND = 11;
    /**
     * Each InputView keeps its own state, so a new bar starts in text state.
     */
    private int INPUT_STATE = INPUT_STATE_TXT;

    /**
     * Opening the panel also hides the keyboard; in voice state the method does nothing.
     */
    private void EmoticonBtn() {

        //在语音状态下，表情是无效的
        if (INPUT_STATE != INPUT_STATE_VOICE)
            if (!isEmoticon) {
                isEmoticon = true;
                emoContainer.setVisibility(VISIBLE);
                hiddenKeyBord();
            } else {
                isEmoticon = false;
                emoContainer.setVisibility(GONE);
            }
    }

    /**
     * addPicListener is called without a null check, so setAddPicListener must have been called
     * before the picture button is tapped.
     */
    private void PicBtn() {
        addPicListener.addPicListener();
    }


    public void setAddPicListener(AddPicListener addPicListener) {
        this.addPicListener = addPicListener;
    }

    public interface AddPicListener {
        void addPicListener();
    }


    public void setPicHas(boolean isHas) {
        picHas.setVisibility(isHas ? VISIBLE : GONE);
    }

    /**
     * Hides the picture container and sets alwaysGone so that later switches leave it hidden;
     * nothing in this class resets the flag.
     */
    public void setPicContainerGone() {
        alwaysGone = true;
        picContainer.setVisibility(GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Every page numbers its items from 0, so the item is looked up in the adapter of the page
        // shown now.
        ChatEmoji emoji = (ChatEmoji) faceAdapters.get(emoViewpager.getCurrentItem()).getItem(position);
        // Backspace removes a whole bracketed token when the character before the cursor is "]",
        // otherwise one character. For "hi[smile]" with the cursor at 9, "[" is found at 2, and 2
        // to 9 is deleted, leaving "hi".
        if (emoji.getId() == R.mipmap.ic_backspace) {
            int selection = contentEt.getSelectionStart();
            String text = contentEt.getText().toString();
            // A cursor at 0, or no selection (start -1), deletes nothing.
            if (selection > 0) {
                String charBeforeCursor = text.substring(selection - 1, selection);
                if ("]".equals(charBeforeCursor)) {
                    int start = text.lastIndexOf("[", selection - 1);
                    int end = selection;
                    if (start >= 0) {
                        contentEt.getText().delete(start, end);
                        // Returning here skips the append check below; the one-character path
                        // instead falls through to it.
                        return;
                    }
                }
                // When no "[" comes before the "]", only the "]" itself is removed.
                contentEt.getText().delete(selection - 1, selection);
            }
        }
        // An item with a non-empty character is appended as an image span at the end of the text,
        // not at the cursor.
        if (!TextUtils.isEmpty(emoji.getCharacter())) {
            if (mListener != null)
                mListener.onCorpusSelected(emoji);
            SpannableString spannableString = FaceConversionUtil.getInstace()
                    .addFace(mContext, emoji.getId(), emoji.getCharacter());
            contentEt.append(spannableString);

        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Sets the icon before every edit; afterTextChanged then chooses the final one.
        switchBtn.setImageResource(R.mipmap.ic_keyboard_voice);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any non-empty text arms the send state, so the next switch tap sends it; emptying the
        // field returns to text state.
        if (contentEt.getText() != null && !contentEt.getText().toString().equals("")) {
            INPUT_STATE = INPUT_STATE_SEND;
            switchBtn.setImageResource(R.mipmap.ic_send);
        } else {
            INPUT_STATE = INPUT_STATE_TXT;
            switchBtn.setImageResource(R.mipmap.ic_keyboard_voice);
        }
    }

    public interface OnSendListener {
        public void onSend(String txt, int fileId, int secs);
    }

    public interface OnCorpusSelectedListener {
        void onCorpusSelected(ChatEmoji emoji);
    }

    /**
     * Fetches the input manager on first use and keeps it in the field for later calls.
     */
    private void showKeyBord() {
        if (inputMethodManager == null)
            inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(contentEt, 0);
    }

    private void hiddenKeyBord() {
        if (inputMethodManager == null)
            inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Focus is taken before hiding, and it is cleared only when the input manager reports
        // active; otherwise the field keeps focus.
        contentEt.requestFocus();

        if (inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(contentEt.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            contentEt.clearFocus();
        }
    }

}
