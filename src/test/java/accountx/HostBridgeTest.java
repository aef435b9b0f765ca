/*
 * Checks that the HostRegistry from Common.getHost hands back the host's own values. These are the
 * device id and its md5, the build info, the debug flag and the static ChannelDemand settings.
 * Resource ids are looked up through the host binder registered with RePlugin. Qdas reports are
 * checked by reading what the statistics session writes to the log.
 */
package accountx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;

import com.qihoo.browser.BuildConfig;
import com.qihoo.browser.Common;
import com.qihoo.browser.HostBinders;
import com.qihoo.browser.host.inferfaces.Host;
import com.qihoo.browser.util.ChannelDemand;
import com.qihoo.browser.util.DottingUtil;
import com.qihoo.browser.util.SystemInfo;
import com.qihoo360.replugin.RePlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HostBridgeTest {

    @Test
    public void hostRegistryAnswersWithTheHostsValues() {
        Application app = RuntimeEnvironment.getApplication();
        // This ANDROID_ID feeds both getAndroidId and getAID, which must equal its md5 digest.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        // Static fields that the host's ChannelDemand view reads back.
        ChannelDemand.jumpTo = "https://jump.example/";
        ChannelDemand.urlRepeatCount = 3;

        HostRegistry host = Common.getHost();
        assertEquals("a1b2c3", host.getAndroidId());
        assertEquals(Md5Util.md5("a1b2c3"), host.getAID());
        assertEquals(SystemInfo.getUUID(), host.getUUID());
        assertEquals(SystemInfo.getVerifyId(), host.getVerifyId());
        assertEquals(BuildConfig.VERSION_NAME, host.getHostVersionName());
        assertEquals(BuildConfig.VERSION_CODE, host.getHostVersionCode());
        assertEquals(BuildType.DEBUG, host.getHostBuildType());
        assertEquals(DottingUtil.QDAS_APP_KEY, host.getHostQdasKey());
        assertTrue(Common.debug());
        assertEquals("https://jump.example/", host.getChannelDemand().jumpTo());
        assertEquals(3, host.getChannelDemand().urlRepeatCount());
    }

    @Test
    public void resourceIdComesFromTheHostBinderAndIsZeroWithoutIt() {
        Application app = RuntimeEnvironment.getApplication();
        RePlugin.isHostInitialized();
        // With a null binder under this name the lookup answers 0; after HostBinders.register it
        // answers the platform's download icon.
        RePlugin.registerGlobalBinder("local_host_manager", null);
        assertEquals(0, Common.getHost().getResourceId(Host.NRI_DOWNLOAD));

        HostBinders.register(app);
        assertEquals(android.R.drawable.stat_sys_download, Common.getHost().getResourceId(Host.NRI_DOWNLOAD));
    }

    @Test
    public void qdasReportsReachTheStatisticsSession() {
        LoginStats.reportLoginShow("cm_login");
        // Only the cm_login show event reaches the log; the assertion below finds no mention of
        // sms at all.
        LoginStats.reportLoginShow("sms_login");
        Common.getQdas().onPageStart("Page");
        Common.getQdas().onPageEnd("Page");

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("StatSession");
        StringBuilder all = new StringBuilder();
        for (ShadowLog.LogItem item : logs) {
            // Messages are joined one per line, and the text is passed as the assertion message so
            // a failure shows the whole log.
            all.append(item.msg).append('\n');
        }
        String text = all.toString();
        assertTrue(text, text.contains("event yjdl_login_show {yunyingshang=yidong}"));
        assertTrue(text, !text.contains("sms"));
        assertTrue(text, text.contains("page Page "));
    }
}
