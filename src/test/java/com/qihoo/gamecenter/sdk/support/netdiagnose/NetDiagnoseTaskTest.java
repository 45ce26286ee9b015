/*
 * Tests NetDiagnoseTask and NetworkDiagnoser on Robolectric. HostsTask publishes messages under
 * different flags and runs a shell command for each host. The Recorder callback collects listener
 * messages and the final result, and await polls while idling the main looper so that results
 * posted there can arrive. The tests show which flags reach the listener and which reach the
 * output stream, that long command output is read in full, and that NetworkDiagnoser shows a toast
 * when it has no listener and otherwise hands the host group to the registered one.
 */
package com.qihoo.gamecenter.sdk.support.netdiagnose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.qihoo.gamecenter.sdk.common.diagnose.DiagnoseCallback;
import com.qihoo.gamecenter.sdk.common.diagnose.DiagnoseHosts;
import com.qihoo.gamecenter.sdk.common.diagnose.Diagnoser;
import com.qihoo.gamecenter.sdk.common.diagnose.NetworkDiagnoser;
import com.qihoo.gamecenter.sdk.support.netdiagnose.core.tools.task.NetDiagnoseTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetDiagnoseTaskTest {

    /** A caller's task: checks the network and runs a command for each host. */
    private static class HostsTask extends NetDiagnoseTask {
        private final String[] hosts;

        HostsTask(String[] hosts) {
            this.hosts = hosts;
        }

        @Override
        protected TaskResult execute() {
            startTimer();
            // ALL_FLAGS sends the message to both the listener and the stream as "[tag]" followed
            // by the parts joined without separators; here the network reads as available and not
            // wifi.
            publishMessage(ALL_FLAGS, "net", "available=", isNetAvailable(), " wifi=", isWifiNetwork());
            for (String host : hosts) {
                // STREAM_FLAG writes to the stream only, so command outputs never appear among the
                // listener messages.
                publishMessage(STREAM_FLAG, host, runCommand("echo " + host));
            }
            // CALLBACK_FLAG with no tag and an exception reaches the listener as just the
            // exception's message.
            publishMessage(CALLBACK_FLAG, null, new IllegalStateException("no route"));
            TaskResult result = new TaskResult();
            result.success = true;
            // Recorder turns this into "true:checked N", where N is the host count.
            result.message = "checked " + hosts.length;
            return result;
        }
    }

    private static class Recorder implements DiagnoseCallback {
        final List<String> messages = new ArrayList<String>();
        String result;

        @Override
        public void onMessage(String message) {
            messages.add(message);
        }

        @Override
        public void onResult(boolean success, String resultString) {
            result = success + ":" + resultString;
        }
    }

    /**
     * Waits at most about 5 seconds (500 rounds of 10 ms), running queued main-looper tasks each
     * round, and returns once a result has arrived or time is up.
     */
    private static void await(Recorder recorder) throws InterruptedException {
        for (int i = 0; i < 500 && recorder.result == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void taskReportsMessagesToTheListenerAndTheStream() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Recorder recorder = new Recorder();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        new HostsTask(new String[]{"openapi.360.cn"}).setOutputStream(stream).start2(activity, recorder);
        await(recorder);

        assertEquals("true:checked 1", recorder.result);
        assertEquals("[net]available=true wifi=false", recorder.messages.get(0));
        assertEquals("no route", recorder.messages.get(1));
        String written = stream.toString();
        // Stream text has the tag and parts back to back with no newline between messages;
        // runCommand output is the command's stdout followed by the exit-code line.
        assertTrue(written.startsWith("[net]available=true wifi=false[openapi.360.cn]输出：\nopenapi.360.cn\n退出码: 0\n"));
    }

    @Test
    public void aCommandWithALongOutputIsReadWhole() throws Exception {
        Recorder recorder = new Recorder();
        new NetDiagnoseTask() {
            @Override
            protected TaskResult execute() {
                TaskResult result = new TaskResult();
                // seq prints 100000 lines, so the check on the tail and exit code shows the whole
                // output was read, not a truncated prefix.
                result.message = runCommand("seq 100000");
                return result;
            }
        }.start2(Robolectric.buildActivity(Activity.class).setup().get(), recorder);
        await(recorder);
        assertTrue(String.valueOf(recorder.result).contains("99999\n100000\n退出码: 0\n"));
    }

    @Test
    public void diagnoserHandsTheHostGroupToTheCallersDiagnoser() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With no listener registered, diagnose only shows a toast.
        NetworkDiagnoser.getInstance().setListener(null);
        Recorder recorder = new Recorder();
        NetworkDiagnoser.getInstance().diagnose(activity, DiagnoseHosts.payGroup, recorder);
        assertEquals("网络诊断工具未初始化！", ShadowToast.getTextOfLatestToast());

        final DiagnoseHosts.HostGroup[] handed = new DiagnoseHosts.HostGroup[1];
        NetworkDiagnoser.getInstance().setListener(new Diagnoser() {
            @Override
            public void diagnose(Activity activity, DiagnoseHosts.HostGroup hostGroup, DiagnoseCallback cb) {
                handed[0] = hostGroup;
                new HostsTask(hostGroup.getHosts()).start2(activity, cb);
            }
        });
        // The registered Diagnoser receives the very same HostGroup instance; payGroup holds three
        // hosts, which gives "checked 3".
        NetworkDiagnoser.getInstance().diagnose(activity, DiagnoseHosts.payGroup, recorder);
        await(recorder);
        assertSame(DiagnoseHosts.payGroup, handed[0]);
        assertEquals("true:checked 3", recorder.result);
    }
}
