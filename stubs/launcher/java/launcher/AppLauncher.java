package launcher;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.evtezo.tzx.AppTestCase;
import com.evtezo.tzx.R;
import com.evtezo.tzx.ui.MainController;
import com.evtezo.tzx.ui.SplashController;

import org.junit.Test;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the README's start command (Robolectric stands in for the device): starts the stand-in
 * server, runs the app from its launcher and plays the user - the guide on a first run, the login dialog with a
 * seeded account, the four tabs of the main screen - printing what each screen shows. Surefire runs it only when
 * named with -Dtest=AppLauncher.
 */
public class AppLauncher extends AppTestCase {

    @Test
    public void run() {
        Activity splash = show(start(SplashController.class));
        settle(1200);
        Activity guide = show(follow(splash));
        ViewPager pages = (ViewPager) guide.findViewById(R.id.TT_viewpager);
        pages.setCurrentItem(pages.getAdapter().getCount() - 1);
        settle(300);
        guide.findViewById(R.id.TT_start).performClick();

        final Activity login = follow(guide);
        button(login.getWindow().getDecorView(), "登陆").performClick();
        View dialog = dialogView();
        final Spinner schools = (Spinner) dialog.findViewById(R.id.login_school);
        waitUntil(() -> schools.getAdapter() != null && schools.getAdapter().getCount() > 1);
        show(login);
        schools.setSelection(1, false);
        settle(200);
        ((EditText) dialog.findViewById(R.id.login_phone)).setText("13800000001");
        ((EditText) dialog.findViewById(R.id.login_password)).setText("123456");
        print("登陆对话框", texts(dialog));
        button(dialog, "登陆").performClick();
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);

        Activity main = show(follow(login));
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.TT_MainTab);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            tabs.getChildAt(i).performClick();
            settle(1500);
            print(main.getClass().getSimpleName() + " tab " + (i + 1), texts(main.findViewById(R.id.ui_content)));
        }
        if (!(main instanceof MainController)) {
            throw new AssertionError("login did not reach the main screen");
        }
    }

    private static Activity show(Activity activity) {
        settle(1000);
        Toolbar bar = (Toolbar) activity.findViewById(R.id.toolbar);
        print(activity.getClass().getSimpleName() + (bar != null && bar.getTitle() != null ? " - " + bar.getTitle() : ""),
                texts(activity.getWindow().getDecorView()));
        return activity;
    }

    private static void print(String screen, java.util.List<String> texts) {
        System.out.println("== " + screen);
        for (String text : texts) {
            System.out.println("   " + text.replace('\n', ' '));
        }
    }

    private static Button button(View v, String text) {
        if (v instanceof Button && text.contentEquals(((Button) v).getText())) {
            return (Button) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button found = button(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
