/*
 * Calls EASTool's public methods and checks the record each one leaves on a local CloudServer,
 * compared as one string so a mismatch shows type, event and every property together. sent is the
 * core: it counts existing records, makes the call, waits for the count to grow and formats the
 * first new record. event reaches the one-String game methods by name through sent. Records from
 * all tests pile up on one static server, so everything works from counts taken just before a
 * call.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.zenratra.cloud.CloudServer;
import com.zenratra.cloud.TestCloud;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** EASTool's calls, each through YFDataAgent and HttpUtil to the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EASToolTest {
    private static CloudServer cloud;
    private final EASTool tool = new EASTool();

    @BeforeClass
    public static void startCloud() throws Exception {
        cloud = TestCloud.start(CloudServer.defaultDataDir());
    }

    /**
     * Lets lambdas throw checked exceptions, such as those of the reflective invoke in event.
     */
    interface Call {
        void run() throws Exception;
    }

    /**
     * Init records are left out so that only records made by calls are counted; the copy is made
     * while holding the list's monitor.
     */
    private List<JSONObject> tracked() {
        synchronized (cloud.records) {
            return cloud.records.stream().filter(r -> !r.optString("type").equals("init")).collect(Collectors.toList());
        }
    }

    /** The record that the call sent, as "type event {properties}". */
    private String sent(Call call) throws Exception {
        int before = tracked().size();
        call.run();
        TestCloud.await(() -> tracked().size() > before);
        // Index before is the first record this call added; should a call add more, the extra ones
        // are simply counted into the next call's before.
        JSONObject record = tracked().get(before);
        // TreeMap sorts keys, so properties print alphabetically whatever order the JSON holds
        // them in; every expected string is written in that order.
        Map<String, Object> properties = new TreeMap<>();
        JSONObject json = record.getJSONObject("properties");
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            properties.put(key, json.get(key));
        }
        // JSONObject.get throws on a missing key, so every record carries event; the user_*
        // expectations show it printing as null.
        return record.getString("type") + " " + record.get("event") + " " + properties;
    }

    private String event(String method, String data) throws Exception {
        // An exception from the called method arrives wrapped in InvocationTargetException, which
        // is why the throwing cases below call EASTool directly.
        return sent(() -> EASTool.class.getMethod(method, String.class).invoke(tool, data));
    }

    @Test
    public void userPropertiesAndCustomEventsGoOutAsTheirRecordType() throws Exception {
        // Record types by call: plain setters give user_set, Once setters and the attribution
        // calls user_set_once, Add calls user_add, and UploadEvent, eas_app_end and launch track,
        // named by their event.
        assertEquals("user_set null {name=Bob}", sent(() -> tool.SetUserString("name", "Bob")));
        assertEquals("user_set null {weapon=sword}", sent(() -> tool.SetUserEquipment("weapon", "sword")));
        assertEquals("user_set null {level=12}", sent(() -> tool.SetUserInt("level", 12)));
        assertEquals("user_set null {coins=5000000000}", sent(() -> tool.SetUserLong("coins", 5000000000L)));
        assertEquals("user_set null {vip=true}", sent(() -> tool.SetUserBoolean("vip", true)));
        assertEquals("user_set null {spent=2.5}", sent(() -> tool.UserSetDouble("spent", 2.5)));
        assertEquals("user_set_once null {first=Bob}", sent(() -> tool.SetUserOnceString("first", "Bob")));
        assertEquals("user_set_once null {day=3}", sent(() -> tool.SetUserOnceInt("day", 3)));
        assertEquals("user_set_once null {ts=5000000000}", sent(() -> tool.SetUserOnceLong("ts", 5000000000L)));
        assertEquals("user_set_once null {campaign=summer}", sent(() -> tool.SetAttributionCampaign("summer")));
        assertEquals("user_set_once null {network=ads}", sent(() -> tool.SetAttributionNetwork("ads")));
        assertEquals("user_add null {tag=a}", sent(() -> tool.UserAddString("tag", "a")));
        assertEquals("user_add null {gems=1.5}", sent(() -> tool.UserAddDouble("gems", 1.5)));
        // A null Double is still sent, as gems with a null value.
        assertEquals("user_add null {gems=null}", sent(() -> tool.UserAddDouble("gems", null)));
        assertEquals("user_add null {wins=2}", sent(() -> tool.UserAddInt("wins", 2)));
        assertEquals("user_add null {ring=gold}", sent(() -> tool.AddUserEquipment("ring", "gold")));
        assertEquals("track tap {tap=x}", sent(() -> tool.UploadEvent("tap", "x")));
        assertEquals("track eas_app_end {__play_time=90}", sent(() -> tool.eas_app_end(90)));
        assertEquals("track launch {}", sent(tool::launch));
    }

    @Test
    public void gameEventsCarryTheirNameAndFields() throws Exception {
        // Each row holds the method, the data it receives and the sorted properties expected.
        // stage_start gives first_time only with five fields; x in stage_leave and gold in
        // common_change are expected as 0; only the buy_item row starting with 0 carries
        // item_price=99; equipment_chips_change splits on semicolons, so change_content keeps its
        // comma; an empty last field stays as an empty value, while a field left out entirely
        // gives stage_id=null.
        String[][] cases = {
            {"stage_start", "5,4,12,1,33.5", "{first_time=33.5, player_level=12, stage_count=1, stage_id=5, stage_id_last=4}"},
            {"stage_start", "5,4,12,2", "{player_level=12, stage_count=2, stage_id=5, stage_id_last=4}"},
            {"stage_leave", "2,5,4,12,3,40.5,21,100,x,1,30,7", "{get_amethyst=0, get_coin=100, get_equipment=1, get_exp=30, is_revive=true, kill_count=7, leave_type=2, player_level=12, stage_count=3, stage_id=5, stage_id_last=4, stay_time=40.5}"},
            {"popup_show", "3", "{popup_type=3}"},
            {"popup_click", "3", "{popup_type=3}"},
            {"popup_leave", "3,12.5,1", "{icon_type=1, popup_type=3, stay_time=12.5}"},
            {"level_up", "12,5,100.5", "{first_time=100.5, player_level=12, stage_id=5}"},
            {"ad_show_button", "1,5,2", "{ad_type=2, enterway=1, stage_id=5}"},
            {"ad_click_button", "1,5,2", "{ad_type=2, enterway=1, stage_id=5}"},
            {"ad_start", "1,5,2", "{ad_type=2, enterway=1, stage_id=5}"},
            {"ad_tap", "1,5,2", "{ad_type=2, enterway=1, stage_id=5}"},
            {"ad_end", "1,5,2,30.5,0", "{ad_duration=30.5, ad_type=2, enterway=1, stage_id=5, view_complete=false}"},
            {"gift_play", "1,99,50,12,200,3", "{cost_amethyst=50, current_amethyst=200, enterway=1, play_count=3, player_level=12, price=99}"},
            {"gift_show", "1,99,12,200", "{current_amethyst=200, enterway=1, player_level=12, price=99}"},
            {"gift_get", "Starter,3", "{gift_level=3, gift_name=Starter}"},
            {"enter_shop", "1,2,12,500,300,200,40,10,30", "{current_coins=500, current_coins_free=300, current_coins_pay=200, current_diamonds=40, current_diamonds_free=10, current_diamonds_pay=30, enterway=2, player_level=12, shop_type=1}"},
            {"leave_shop", "1,2,12,500,300,200,40,10,30,3,2,20,5,15,1,1,99,60.5", "{buy_times=3, buy_times_success=2, cost_diamonds=20, cost_diamonds_free=5, cost_diamonds_pay=15, cost_money=99, current_coins=500, current_coins_free=300, current_coins_pay=200, current_diamonds=40, current_diamonds_free=10, current_diamonds_pay=30, enterway=2, pay_times=1, pay_times_success=1, player_level=12, shop_type=1, stay_time=60.5}"},
            {"buy_item", "1,3,2,sword,2,99,12,500,300,200,40,10,30", "{current_coins=500, current_coins_free=300, current_coins_pay=200, current_diamonds=40, current_diamonds_free=10, current_diamonds_pay=30, enterway=2, is_trade_success=true, item_name=sword, item_price=null, pay_type=2, player_level=12, shop_type=3}"},
            {"buy_item", "0,3,2,sword,1,99,12,500,300,200,40,10,30", "{current_coins=500, current_coins_free=300, current_coins_pay=200, current_diamonds=40, current_diamonds_free=10, current_diamonds_pay=30, enterway=2, is_trade_success=false, item_name=sword, item_price=99, pay_type=1, player_level=12, shop_type=3}"},
            {"common_change", "gold,1,2,50,5", "{change_num=50, change_reason=1, change_type=2, resource_name=0, stage_id=5}"},
            {"task_finish", "7,12", "{player_level=12, task_id=7}"},
            {"sign_in", "3,gem,50,1", "{change_num=50, is_complement=true, reward_day=3, reward_name=gem}"},
            {"equipment_wheel_show", "1,99,12,500,300,200", "{current_coins=500, current_coins_free=300, current_coins_pay=200, enterway=1, player_level=12, price=99}"},
            {"equipment_wheel_play", "1,99,12,500,300,200,1,99,0,99,3", "{cost_coin=99, cost_coin_free=0, cost_coin_pay=99, current_coins=500, current_coins_free=300, current_coins_pay=200, enterway=1, pay_type=1, play_count=3, player_level=12, price=99}"},
            {"equipment_chips_change", "1;2;a,b;3;4;5", "{change_content=a,b, change_content_after=4, change_content_before=3, change_reason=1, change_type=2, stage_id=5}"},
            {"equipment_chips_change", "3;2;a;3;", "{change_content=a, change_content_after=, change_content_before=3, change_reason=3, change_type=2, stage_id=null}"},
            {"pet_incubation_start", "dragon,3600.5", "{incubation_time=3600.5, pet_name=dragon}"},
            {"pet_incubation_finish", "dragon,2,3600", "{incubation_time=3600, pet_name=dragon, view_ad_times=2}"},
            {"mini_game_start", "1,3,12", "{enterway=1, play_count=3, player_level=12}"},
            {"mini_game_fail", "1,3,1,100,5,1,0,45.5", "{enterway=1, get_coin=100, get_common_key=1, get_diamonds=5, get_rare_key=0, is_view_ad=true, play_count=3, stay_time=45.5}"},
            {"battle_stage_enter", "10,120.5,12", "{first_time=120.5, player_level=12, stage_count=10}"},
            {"battle_stage_success", "5,0,100,5,1,0,sword", "{change_content=sword, get_coin=100, get_common_key=1, get_diamonds=5, get_rare_key=0, is_view_ad=false, stage_id=5}"},
            {"battle_stage_leave", "1,5,60.5,1,100,5,1,0,shield", "{change_content=shield, get_coin=100, get_common_key=1, get_diamonds=5, get_rare_key=0, is_view_ad=true, leave_type=1, stage_id=5, stay_time=60.5}"},
            {"battle_stage_success", "5,0,100,5,1,0,", "{change_content=, get_coin=100, get_common_key=1, get_diamonds=5, get_rare_key=0, is_view_ad=false, stage_id=5}"},
            {"battle_stage_leave", "1,5,60.5,1,100,5,1,0,", "{change_content=, get_coin=100, get_common_key=1, get_diamonds=5, get_rare_key=0, is_view_ad=true, leave_type=1, stage_id=5, stay_time=60.5}"},
        };
        for (String[] c : cases) {
            // The data string is the assertion message, so a failure names its row.
            assertEquals(c[1], "track " + c[0] + " " + c[2], event(c[0], c[1]));
        }
        assertEquals("field 0 names the event", "track music {value=1}", event("settings", "music,1"));
    }

    @Test
    public void aMissingFieldThrowsAndSendsNothing() throws Exception {
        int before = tracked().size();
        // Called directly, so assertThrows sees the ArrayIndexOutOfBoundsException itself;
        // popup_leave needs three fields and gets two.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> tool.popup_leave("3,12.5"));
        // stage_count is 1 here, as in the row that reports first_time, but the fifth field is
        // empty.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> tool.stage_start("5,4,12,1,"));
        assertEquals("track task_finish {player_level=1, task_id=1}", event("task_finish", "1,1"));
        // Only task_finish's record arrived, so neither throwing call sent anything.
        assertEquals(before + 1, tracked().size());
    }

    @Test
    public void creatEquipMapNamesTheCountsInOrder() {
        // The returned text is parsed back so entry order does not matter; fields are named by
        // position and x reads as 0.
        assertEquals(Map.of("普通装备", "3", "精良装备", "0", "稀有装备", "1"), parse(tool.CreatEquipMap("3,x,1")));
        assertEquals("{普通装备=0}", tool.CreatEquipMap(""));
        // Fifteen fields: the 14th (250) and the 15th (9) both land on 紫水晶, the later one winning.
        Map<String, String> all = parse(tool.CreatEquipMap("0,0,0,0,0,0,0,0,0,0,0,0,0,250,9"));
        assertEquals("a field past the 14th replaces 紫水晶", "9", all.get("紫水晶"));
        assertEquals(14, all.size());
    }

    /**
     * Undoes Map.toString: strips the braces, splits entries on comma-space and each entry on =.
     * An empty value would throw here, as split drops the trailing empty string, and a duplicate
     * key makes toMap throw.
     */
    private static Map<String, String> parse(String map) {
        return Arrays.stream(map.substring(1, map.length() - 1).split(", "))
                .collect(Collectors.toMap(e -> e.split("=")[0], e -> e.split("=")[1]));
    }

    @Test
    public void appStartReportsWhetherTheServerAnswered() throws Exception {
        TestCloud.await(() -> logged("初始化后onInitSuccess"));
        String up = System.getProperty("zenratra.server");
        // Started and stopped at once, so its URL names a port with no server behind it.
        CloudServer down = CloudServer.start(0, CloudServer.defaultDataDir());
        down.stop();
        System.setProperty("zenratra.server", down.url());
        try {
            // Runs the app's onCreate again while zenratra.server names the stopped server.
            RuntimeEnvironment.getApplication().onCreate();
            TestCloud.await(() -> logged("主实例初始化失败"));
        } finally {
            // Restored in finally so later tests reach the running cloud; up is not null, since
            // startCloud set it, and System.setProperty would throw on null.
            System.setProperty("zenratra.server", up);
        }
    }

    private static boolean logged(String start) {
        // ShadowLog keeps Robolectric's record of android.util.Log calls; matching by prefix lets
        // the rest of the message vary.
        return ShadowLog.getLogsForTag("unityLogYFRemoteConfig").stream().anyMatch(l -> l.msg.startsWith(start));
    }
}
