/*
 * Checks that UsageTimeApi's failure paths still end the callback. A server error code, a stopped
 * server and an upload without a stored key each reach the fail callback with their own code, and
 * the reply is then marked finished.
 */
package cn.gartero.usagetime.api;

import cn.gartero.usagetime.StandIn;
import cn.gartero.usagetime.StandIn.Reply;
import cn.gartero.usagetime.model.api.response.PayCodeRes;
import cn.gartero.usagetime.model.UsageStatsModel;
import cn.gartero.wxhlib.utils.PreferenceUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.UsageTimeServer;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ServerErrorsTest {
    @Rule
    public final StandIn.Quiet quiet = new StandIn.Quiet();
    private final UsageTimeApi api = UsageTimeApi.getInstance();

    @Test
    public void aServerErrorCodeReachesOnFailThenOnFinish() throws Exception {
        StandIn.server();
        Reply<PayCodeRes> reply = new Reply<>();
        // The server answers this pay code request with its own error code, 4001.
        api.getPayCode(7, reply);
        assertEquals(Integer.valueOf(4001), reply.await().failCode);
        StandIn.await(() -> reply.finished);
    }

    @Test
    public void anUnreachableServerReachesOnFailThenOnFinish() throws Exception {
        UsageTimeServer server = StandIn.server();
        // With the server stopped, a request fails with -9001 and the store page lookup fails with
        // -1; the restart in finally keeps later tests from finding the server down.
        server.stop();
        try {
            Reply<PayCodeRes> reply = new Reply<>();
            api.getPayCode(1, reply);
            assertEquals(Integer.valueOf(-9001), reply.await().failCode);
            StandIn.await(() -> reply.finished);
            Reply<String> storePage = new Reply<>();
            api.getAppInfoFromWandoujia("com.example.reader", storePage);
            assertEquals(Integer.valueOf(-1), storePage.await().failCode);
        } finally {
            StandIn.restart();
        }
    }

    @Test
    public void anUploadWithoutTheServersKeyFailsThenFinishes() {
        // With the stored key emptied, the upload fails with -9000 before it returns, because
        // failCode and finished are read without await.
        PreferenceUtils.putString("key_cur_pub_key", "");
        Reply<Object> reply = new Reply<>();
        api.reportUsageTime(List.of(new UsageStatsModel()), reply);
        assertEquals(Integer.valueOf(-9000), reply.failCode);
        assertTrue(reply.finished);
    }
}
