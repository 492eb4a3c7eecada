/*
 * Checks the edge cases behind comments, pushes and voice input. Face keys on a later page write
 * their codes, and backspace removes either one character or a whole face code. An unknown code
 * stays as plain text. Malformed pushes open nothing, while a message push opens its screen and
 * clears the fourth tab dot. Voice recordings that are too short, cancelled, left unsent or
 * stopped at the time limit behave as expected. The comment screen keeps its picture button
 * hidden. The helpers circle, recorder, press, shown and dot come from PartsJobsTest by static
 * import.
 */
package com.evtezo.tzx.parts;

import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.*;
import android.widget.*;

import cn.jpush.android.api.JPushInterface;

import com.evtezo.tzx.AppTestCase;
import com.evtezo.tzx.R;
import com.evtezo.tzx.ui.*;
import com.evtezo.tzx.widget.voice.VoiceRecorder;
import com.tp.evtezo.common.http.parser.JDIParamParser;
import com.tp.evtezo.common.signal.*;

import org.junit.Test;

import java.lang.reflect.Field;

import static com.evtezo.tzx.parts.PartsJobsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class PartsFaultsTest extends AppTestCase {

    @Test
    public void faceKeysFollowTheirPageBackspaceEatsACharOrAWholeCode() {
        login("13800000001");
        CircleController c = circle(2);
        c.findViewById(R.id.input_emoticon_btn).performClick();
        ViewPager pages = (ViewPager) c.findViewById(R.id.input_emoticon_viewpager);
        // Page 1 is selected without animation and then settled, so its GridView child exists
        // before it is read.
        pages.setCurrentItem(1, false);
        settle(100);
        GridView page2 = (GridView) pages.getChildAt(1);
        EditText et = (EditText) c.findViewById(R.id.input_comment_et);
        et.setText("a]");
        et.setSelection(2);
        // Position 20 is the backspace key; against "a]" it removes only the lone bracket, because
        // that is no whole face code.
        page2.performItemClick(null, 20, 20);
        page2.performItemClick(null, 5, 5);
        page2.performItemClick(null, 0, 0);
        assertEquals("a[偷笑]", et.getText().toString());
        // Three backspaces empty "a[偷笑]": the first removes the whole five-character code, the
        // second the "a", and the third finds nothing left.
        for (int i = 0; i < 3; i++) page2.performItemClick(null, 20, 20);
        assertEquals("", et.getText().toString());
        // The first code is unknown, so only the second becomes an image span, starting at index 4
        // after the four characters of the unknown code.
        et.setText("[未知][微笑]");
        c.findViewById(R.id.input_switch_btn).performClick();
        waitUntil(() -> shown(c, "[未知][微笑]") != null);
        Spanned text = (Spanned) ((TextView) shown(c, "[未知][微笑]")).getText();
        ImageSpan[] faces = text.getSpans(0, text.length(), ImageSpan.class);
        assertEquals(1, faces.length);
        assertEquals(4, text.getSpanStart(faces[0]));
    }

    @Test
    public void badPushesOpenNothingAndAMessagePushClearsTheDot() {
        login("13800000001");
        MainController main = start(MainController.class);
        View dot = dot(main, 3);
        waitUntil(() -> dot.getVisibility() == View.VISIBLE);
        // An unknown type, a missing id, a non-numeric id, non-JSON text and null must each open
        // no screen.
        for (String extra : new String[]{"{\"type\":9}", "{\"type\":1}", "{\"type\":5,\"id\":\"x\"}", "oops", null}) {
            JPushInterface.playNotificationOpened(main, "校信通", "新消息", extra);
            settle(100);
            assertNull(extra, shadowOf(main).getNextStartedActivity());
        }
        // The bad pushes leave the dot lit; only the type 2 push below opens MessageController and
        // clears it.
        assertEquals(View.VISIBLE, dot.getVisibility());
        JPushInterface.playNotificationOpened(main, "校信通", "新消息", "{\"type\":2}");
        settle(100);
        assertEquals(MessageController.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, dot.getVisibility());
    }

    @Test
    public void aTooShortOrCancelledRecordingIsNotSent() {
        login("13800000001");
        CircleController c = circle(2);
        VoiceRecorder rec = recorder(c);
        // Pressing and releasing at once records less than the minimum time.
        press(rec, MotionEvent.ACTION_DOWN, 0);
        press(rec, MotionEvent.ACTION_UP, 0);
        assertEquals("时间太短  录音失败", lastToast());
        press(rec, MotionEvent.ACTION_DOWN, 0);
        // Moving 300 px up while holding cancels the recording, and its file must be gone.
        press(rec, MotionEvent.ACTION_MOVE, -300);
        assertEquals("取消录音", lastToast());
        assertFalse(rec.getFile().exists());
        // Releasing after a cancel sends nothing; the next switch click brings back the text
        // field.
        press(rec, MotionEvent.ACTION_UP, 0);
        c.findViewById(R.id.input_switch_btn).performClick();
        assertEquals(View.VISIBLE, c.findViewById(R.id.input_comment_et).getVisibility());
    }

    @Test
    public void aNewInputBarStartsInTextStateAfterAnUnsentRecording() {
        login("13800000001");
        CircleController c = circle(2);
        VoiceRecorder rec = recorder(c);
        press(rec, MotionEvent.ACTION_DOWN, 0);
        // The button is held until at least one second is recorded and then released without
        // sending.
        waitUntil(() -> rec.getTime() >= 1);
        press(rec, MotionEvent.ACTION_UP, 0);
        // On a fresh screen the first switch click must hide the text field, which shows the new
        // bar began in text state.
        CircleController next = circle(3);
        next.findViewById(R.id.input_switch_btn).performClick();
        assertEquals(View.GONE, next.findViewById(R.id.input_comment_et).getVisibility());
    }

    @Test
    public void aRecordingStoppedAtTheTimeLimitCanBeSentAndAFailedUploadIsShown() throws Exception {
        login("13800000001");
        CircleController c = circle(2);
        VoiceRecorder rec = recorder(c);
        press(rec, MotionEvent.ACTION_DOWN, 0);
        // recodeTime is a static float, reached by reflection.
        Field time = VoiceRecorder.class.getDeclaredField("recodeTime");
        time.setAccessible(true);
        waitUntil(() -> { // the worker's clock reaches the 60 s limit
            time.setFloat(null, 60);
            // The value is set on every poll until the record button is no longer selected, which
            // marks the stop.
            return !rec.findViewById(R.id.record_action).isSelected();
        });
        JDIParamParser.sid = null; // the session has ended: the server refuses the upload
        c.findViewById(R.id.input_switch_btn).performClick();
        waitUntil(() -> "音频上传失败".equals(lastToast()));
        // A failed upload must end the recorder's loading state.
        assertFalse(rec.isLoading());
    }

    @Test
    public void commentScreenNeverShowsThePictureButton() {
        login("13800000001");
        // The target values are signalled before the screen starts, as the circle helper does.
        SignalManager.sendSignal(new Signal.Bulider().setTarget("CommentController").setIntValue(11).setIntValue2(1).setAction("quan").Build());
        CommentController c = start(CommentController.class);
        waitUntil(() -> shown(c, "我也去！") != null);
        View pic = c.findViewById(R.id.input_pic_container), send = c.findViewById(R.id.input_switch_btn);
        // Two clicks with an empty field and one after text is entered; the picture container must
        // stay hidden in each state.
        send.performClick();
        send.performClick();
        assertEquals(View.GONE, pic.getVisibility());
        ((EditText) c.findViewById(R.id.input_comment_et)).setText("好");
        send.performClick();
        assertEquals(View.GONE, pic.getVisibility());
    }
}
