/*
 * Checks what the application object Robolectric creates has set up before any activity runs. That
 * covers the static appServices and context, the audio helper, both call helper singletons, a
 * logged-out UserPrefs session and AppException as the default uncaught exception handler. A
 * working ActiveAndroid database is shown by saving a SearchItem and reading its keyword back with
 * Select.
 */
package im.dayi.app.student;

import com.activeandroid.query.Select;
import com.minevia.android.common.avchat.AVChatHelper;
import com.minevia.android.common.avchat.AVChatTimer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import im.dayi.app.student.manager.exception.AppException;
import im.dayi.app.student.manager.prefs.UserPrefs;
import im.dayi.app.student.model.SearchItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CoreApplicationTest {

    @Test
    public void processStartSetsUpServicesSessionDatabaseAndCrashHandler() {
        // The cast holds only while the test application is a CoreApplication.
        CoreApplication app = (CoreApplication) RuntimeEnvironment.getApplication();

        assertNotNull(CoreApplication.appServices);
        assertSame(app.getApplicationContext(), CoreApplication.getContext());
        assertNotNull(app.getAvAudio());
        // the call helpers start only in the main process, which is the one Robolectric runs
        assertNotNull(AVChatHelper.getInstance());
        assertNotNull(AVChatTimer.getInstance());
        assertFalse(UserPrefs.getInstance().isLogin());
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof AppException);

        new SearchItem("三角函数").save();
        assertEquals("三角函数", new Select().from(SearchItem.class).executeSingle().getKeyword());
    }
}
