package ua.pelriRa.diary;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Each screen the phone shows is counted as an analytics event, with the screen set as "&cd".
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Test
    public void showingAScreenSendsItsEvent() {
        DiaryTestSupport.start(DiaryTestSupport.PHONE, false);

        String hits = ShadowLog.getLogsForTag("GAv3Stub").toString();
        assertTrue(hits, hits.contains("Button_mobile_version_showWelcomeView count = 1"));
        assertTrue(hits, hits.contains("&cd=ua.pelriRa.diary.ui.mobile.MobileViewManager"));
    }
}
