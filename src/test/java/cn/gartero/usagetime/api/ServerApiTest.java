/*
 * Calls UsageTimeApi against the StandIn server and waits on each callback through a Reply,
 * switching the device id between calls so that several users can act within one test. The server
 * is reset before each test, so registrations, invite codes and ranking totals start empty. The
 * tests cover three flows: phone registration followed by edits to the stored profile, the invite
 * code task, and the paged ranking of today's totals.
 */
package cn.gartero.usagetime.api;

import cn.gartero.usagetime.StandIn;
import cn.gartero.usagetime.StandIn.Reply;
import cn.gartero.usagetime.UsageTimeApplication;
import cn.gartero.usagetime.model.InviteInfoModel;
import cn.gartero.usagetime.model.RankModel;
import cn.gartero.usagetime.model.UserModel;
import cn.gartero.usagetime.model.api.response.ConfigRes;
import cn.gartero.usagetime.model.api.response.SetInviteRes;
import cn.gartero.usagetime.model.api.response.TopRankingRes;
import cn.gartero.usagetime.model.api.response.UpdateRankingRes;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ServerApiTest {
    @Rule
    public final StandIn.Quiet quiet = new StandIn.Quiet();
    private final UsageTimeApi api = UsageTimeApi.getInstance();

    @Before
    public void setUp() throws Exception {
        StandIn.server().reset();
    }

    /**
     * Sets the id that every following API call is made as.
     */
    private static void as(String uuid) {
        UsageTimeApplication.setUUID(uuid);
    }

    @Test
    public void registerThenLogInThenEditInfo() {
        as("device-1_c");
        // A phone number with no account fails with code 1000 and returns no user.
        assertEquals(Integer.valueOf(1000), isRegister("13800138000").await().failCode);

        UserModel user = new UserModel();
        user.setUid("device-1_c");
        user.setTel("13800138000");
        user.setName("小明");
        Reply<Object> registered = new Reply<>();
        api.register(user, registered);
        assertTrue(registered.await().succeeded);

        // From a second device, the same phone number returns the profile stored by the first, uid
        // included, so the account follows the phone rather than the device.
        as("device-2_c");
        UserModel loggedIn = isRegister("13800138000").await().result;
        assertEquals("device-1_c", loggedIn.getUid());
        assertEquals("小明", loggedIn.getName());

        loggedIn.setName("小红");
        loggedIn.setGender(1);
        Reply<Object> edited = new Reply<>();
        api.editInfo(loggedIn, edited);
        assertTrue(edited.await().succeeded);
        // Reading the profile again shows that the edits were stored, not only accepted.
        UserModel again = isRegister("13800138000").await().result;
        assertEquals("小红", again.getName());
        assertEquals(1, again.getGender());
    }

    @Test
    public void anInviteCodeCountsOnceForItsOwner() {
        as("owner_c");
        InviteInfoModel info = inviteInfo();
        assertEquals(0, info.getInviteNum());
        assertEquals(3, info.getTargetInviteNum());
        String code = info.getInviteCode();
        // An owner entering its own code fails with 2002.
        assertEquals(2002, setInviteCode(code).getErrorCode());

        as("friend_c");
        Reply<Object> show = new Reply<>();
        api.showSetInviteCode(show);
        assertTrue(show.await().succeeded);
        // 2001 marks an unknown code. The lowercase form of the real code is accepted with 2003,
        // the reply that friend2 and friend3 also get below before the owner reaches the target of
        // 3. A second code from the same device fails with 2004.
        assertEquals(2001, setInviteCode("NOSUCH").getErrorCode());
        assertEquals(2003, setInviteCode(code.toLowerCase()).getErrorCode());
        assertEquals(2004, setInviteCode(code).getErrorCode());
        Reply<Object> hidden = new Reply<>();
        api.showSetInviteCode(hidden);
        // Once a device has set a code, showSetInviteCode also fails with 2004 for it.
        assertEquals(Integer.valueOf(2004), hidden.await().failCode);

        as("owner_c");
        assertEquals(1, inviteInfo().getInviteNum());
        // One accepted invite out of the three needed leaves the task incomplete.
        assertFalse(configs().isCompleteInviteTask());
        for (String friend : List.of("friend2_c", "friend3_c")) {
            as(friend);
            assertEquals(2003, setInviteCode(code).getErrorCode());
        }
        as("owner_c");
        ConfigRes configs = configs();
        assertTrue(configs.isCompleteInviteTask());
        assertEquals(1, configs.getRewardEnable());
        assertTrue(configs.isConfigUploadData());
    }

    @Test
    public void theRankingPlacesTodaysTotalsAPageAtATime() {
        // User i reports 21 − i minutes, less than every user before, and each one gets rank 1, so
        // the least time ranks first.
        for (int i = 0; i < 21; i++) {
            as("user" + i + "_c");
            Reply<UpdateRankingRes> update = new Reply<>();
            api.updateRankTotalTime((21 - i) * 60_000L, update);
            assertEquals(1, update.await().result.getRankNum());
        }
        as("user3_c");
        Reply<UpdateRankingRes> mine = new Reply<>();
        // Raising user3 to 30 minutes, the most of all 21 users, moves it to the last rank.
        api.updateRankTotalTime(30 * 60_000L, mine);
        assertEquals(21, mine.await().result.getRankNum());
        assertEquals(21, mine.result.getTotalNum());

        // Pages hold 20 rows: page 0 starts with user20's single minute, page 1 holds only the
        // 21st row, and page 2 is empty.
        List<RankModel> first = rankPage(0);
        assertEquals(20, first.size());
        assertEquals("user20_c", first.get(0).getUuid());
        assertEquals(60_000, first.get(0).getTotalTime());
        assertEquals(List.of("user3_c"), rankPage(1).stream().map(RankModel::getUuid).toList());
        assertTrue(rankPage(2).isEmpty());
    }

    /** As the phone login screen asks. */
    private Reply<UserModel> isRegister(String phone) {
        // Returned without waiting, so the caller awaits it and then reads either failCode or
        // result.
        Reply<UserModel> reply = new Reply<>();
        api.isRegister(UsageTimeApplication.getUUID(), phone, reply);
        return reply;
    }

    private InviteInfoModel inviteInfo() {
        Reply<InviteInfoModel> reply = new Reply<>();
        api.getInviteInfo(reply);
        return reply.await().result;
    }

    private SetInviteRes setInviteCode(String code) {
        Reply<SetInviteRes> reply = new Reply<>();
        api.setInviteCode(code, reply);
        return reply.await().result;
    }

    private ConfigRes configs() {
        Reply<ConfigRes> reply = new Reply<>();
        api.getConfigs(reply);
        return reply.await().result;
    }

    private List<RankModel> rankPage(int page) {
        Reply<TopRankingRes> reply = new Reply<>();
        api.getUsageTimeRank(page, reply);
        return reply.await().result.getRankModels();
    }
}
