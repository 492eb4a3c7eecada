package com.evtezo.tzx.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.evtezo.tzx.R;
import com.evtezo.tzx.bean.ChatEmoji;
import com.tp.evtezo.util.L;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Faces in text. The asset "emoji.txt" lists one face a line as "code,drawable name", e.g.
 * "[微笑],face_01". getFileText loads it into the code map and into emojiLists, the pages of the
 * face panel: PAGE_SIZE faces each, padded with empty keys, and a backspace key at the end.
 * getExpressionString and addFace show codes as pictures.
 */
public class FaceConversionUtil {

    private static final String TAG = "FaceConversionUtil";
    private static final String FACE_FILE = "emoji.txt";
    /** Faces on one page; with the backspace key that fills 3 rows of 7. */
    private static final int PAGE_SIZE = 20;
    /** Size of a face inside text, in dp. */
    private static final int FACE_SIZE = 20;
    private static final Pattern FACE_PATTERN = Pattern.compile("\\[[^\\[\\]]+\\]");

    private static FaceConversionUtil mFaceConversionUtil;

    /** code ("[微笑]") -> drawable name */
    private volatile Map<String, String> emojiMap = new HashMap<String, String>();

    /** Pages of the face panel; empty until getFileText has run. */
    public volatile List<List<ChatEmoji>> emojiLists = new ArrayList<List<ChatEmoji>>();

    private FaceConversionUtil() {
    }

    public static synchronized FaceConversionUtil getInstace() {
        if (mFaceConversionUtil == null) {
            mFaceConversionUtil = new FaceConversionUtil();
        }
        return mFaceConversionUtil;
    }

    /**
     * Reads the face list from the assets and builds the code map and the panel pages.
     */
    public void getFileText(Context context) {
        Map<String, String> map = new HashMap<String, String>();
        List<ChatEmoji> emojis = new ArrayList<ChatEmoji>();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(FACE_FILE), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                int comma = line.lastIndexOf(',');
                if (comma <= 0) {
                    continue;
                }
                String code = line.substring(0, comma);
                String name = line.substring(comma + 1);
                int resId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
                if (resId == 0) {
                    L.e(TAG, "no drawable " + name + " for " + code);
                    continue;
                }
                map.put(code, name);
                ChatEmoji emoji = new ChatEmoji();
                emoji.setId(resId);
                emoji.setCharacter(code);
                emoji.setFaceName(name);
                emojis.add(emoji);
            }
            reader.close();
        } catch (IOException e) {
            L.e(TAG, "cannot read " + FACE_FILE + ": " + e.getMessage());
        }

        List<List<ChatEmoji>> pages = new ArrayList<List<ChatEmoji>>();
        for (int start = 0; start < emojis.size(); start += PAGE_SIZE) {
            List<ChatEmoji> page = new ArrayList<ChatEmoji>(emojis.subList(start, Math.min(start + PAGE_SIZE, emojis.size())));
            while (page.size() < PAGE_SIZE) {
                page.add(new ChatEmoji());
            }
            ChatEmoji backspace = new ChatEmoji();
            backspace.setId(R.mipmap.ic_backspace);
            page.add(backspace);
            pages.add(page);
        }
        emojiMap = map;
        emojiLists = pages;
    }

    /**
     * Returns the text with every known face code shown as its picture. Spans already on the text
     * (e.g. colours) are kept.
     */
    public SpannableString getExpressionString(Context context, CharSequence text) {
        SpannableString spannableString = new SpannableString(text);
        Matcher matcher = FACE_PATTERN.matcher(spannableString);
        while (matcher.find()) {
            String name = emojiMap.get(matcher.group());
            if (name == null) {
                continue;
            }
            int resId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
            if (resId != 0) {
                spannableString.setSpan(new ImageSpan(faceDrawable(context, resId), ImageSpan.ALIGN_BOTTOM),
                        matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableString;
    }

    /**
     * Returns the code as text that shows the face imgId.
     */
    public SpannableString addFace(Context context, int imgId, String code) {
        SpannableString spannable = new SpannableString(code);
        spannable.setSpan(new ImageSpan(faceDrawable(context, imgId), ImageSpan.ALIGN_BOTTOM),
                0, code.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    private Drawable faceDrawable(Context context, int resId) {
        Drawable drawable = context.getResources().getDrawable(resId);
        int size = (int) (FACE_SIZE * context.getResources().getDisplayMetrics().density + 0.5f);
        drawable.setBounds(0, 0, size, size);
        return drawable;
    }
}
