/*
 * Takes game telemetry as strings or typed values, turns each call into a fresh HashMap of named
 * properties and hands it to the static YFDataAgent methods: trackEvents for named events, and
 * trackUserSet, trackUserSetOnce or trackUserAdd for user properties. Most event methods take one
 * comma-separated string, read its fields by position, convert them through TryGetInt or
 * TryGetDouble and store them under fixed keys, so callers must keep the field order each method
 * expects. The converters fall back to zero instead of throwing, but a string with too few fields
 * still ends in ArrayIndexOutOfBoundsException. Each call builds its own map and shares no state
 * with other calls, so the methods can be called in any order.
 */
package com.unity3d.player;

import com.zenratra.sdk.dataacqu.YFDataAgent;

import java.util.HashMap;
import java.util.Map;

public class EASTool {
	YFDataAgent yfDataAgent;

	public EASTool() {
		Debug("YFDataAgentInt", ">>> EASTool初始化");
	}

	/**
	 * The key doubles as the event name, so ("tutorial","done") sends an event named tutorial
	 * carrying the single property tutorial=done.
	 */
	public void UploadEvent(String data_0, String data_1) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(data_0, data_1);
		YFDataAgent.trackEvents(data_0, map);
		Debug(data_0, data_1);

	}

	/**
	 * Builds the same one-entry map and makes the same trackUserSet call as SetUserEquipment.
	 */
	public void SetUserString(String data_0, String data_1) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(data_0, data_1);
		YFDataAgent.trackUserSet(map);
		Debug(data_0, data_1);
	}

	public void SetUserEquipment(String data_0, String data_1) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(data_0, data_1);
		YFDataAgent.trackUserSet(map);
		Debug(data_0, data_1);
	}

	/**
	 * The int is autoboxed to Integer in the map, so the agent receives a number, while the Debug
	 * text is built separately by string concatenation.
	 */
	public void SetUserInt(String data_0, int data_1) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(data_0, data_1);
		YFDataAgent.trackUserSet(map);
		Debug(data_0, "" + data_1);
	}

	public void SetUserLong(String data_0, long data_1) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(data_0, data_1);
		YFDataAgent.trackUserSet(map);
		Debug(data_0, "" + data_1);
	}

	public void SetUserBoolean(String data_0, boolean data_1) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(data_0, data_1);
		YFDataAgent.trackUserSet(map);
		Debug(data_0, "" + data_1);
	}

	/**
	 * The Once variants differ from the Set variants only in calling trackUserSetOnce instead of
	 * trackUserSet.
	 */
	public void SetUserOnceString(String data_0, String data_1) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(data_0, data_1);
		YFDataAgent.trackUserSetOnce(map);
		Debug(data_0, data_1);
	}

	public void SetUserOnceInt(String data_0, int data_1) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(data_0, data_1);
		YFDataAgent.trackUserSetOnce(map);
		Debug(data_0, "" + data_1);
	}

	public void SetUserOnceLong(String data_0, long data_1) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(data_0, data_1);
		YFDataAgent.trackUserSetOnce(map);
		Debug(data_0, "" + data_1);
	}

	/**
	 * The Add variants, and AddUserEquipment, route the one-entry map through trackUserAdd.
	 */
	public void UserAddString(String data_0, String data_1) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(data_0, data_1);
		YFDataAgent.trackUserAdd(map);
		Debug(data_0, data_1);
	}

	/**
	 * data_1 is a boxed Double, so null is stored as a null map value and shows up as the text
	 * null in the Debug string.
	 */
	public void UserAddDouble(String data_0, Double data_1) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(data_0, data_1);
		YFDataAgent.trackUserAdd(map);
		Debug(data_0, "" + data_1);
	}

	public void UserAddInt(String data_0, int data_1) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(data_0, data_1);
		YFDataAgent.trackUserAdd(map);
		Debug(data_0, "" + data_1);
	}

	/**
	 * Uses trackUserSet, unlike UserAddDouble, which takes the same arguments and calls
	 * trackUserAdd.
	 */
	public void UserSetDouble(String data_0, Double data_1) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(data_0, data_1);
		YFDataAgent.trackUserSet(map);
		Debug(data_0, "" + data_1);
	}

	public void AddUserEquipment(String data_0, String data_1) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(data_0, data_1);
		YFDataAgent.trackUserAdd(map);
		Debug(data_0, data_1);
	}

	/**
	 * Goes through SetUserOnceString with the fixed key campaign, so Debug runs twice per call:
	 * once inside that method and once here.
	 */
	public void SetAttributionCampaign(String data) {
		SetUserOnceString("campaign", data);
		Debug("归因—Campaign", data);
	}

	public void SetAttributionNetwork(String data) {
		SetUserOnceString("network", data);
		Debug("归因—Network", data);
	}

	/**
	 * The int argument is sent under the fixed key __play_time.
	 */
	public void eas_app_end(int data) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("__play_time", data);
		YFDataAgent.trackEvents("eas_app_end", map);
		Debug("eas_app_end", "" + data);
	}

	/**
	 * Sends the launch event with an empty property map.
	 */
	public void launch() {
		Map<String, Object> map = new HashMap<String, Object>();
		YFDataAgent.trackEvents("launch", map);
		Debug("launch", "");
	}

	public void FirstJoin(){
	}

	public String GetGDRP() {
		return EASApplication.GDRP;
	}

	/**
	 * The body is empty, so every Debug call in the class, including converter failure reports,
	 * has no effect.
	 */
	public void Debug(String code, String data) {
	}

	/**
	 * Needs four fields, plus a fifth only when the fourth parses to exactly 1: "12,11,5,1,3.5"
	 * adds first_time 3.5, while "12,11,5,2" is complete. String.split drops trailing empty
	 * fields, so "12,11,5," gives three elements and data_info[3] throws.
	 */
	public void stage_start(String data) {
		String[] data_info = data.split(",");
		Map<String, Object> map = new HashMap<>();
		map.put("stage_id", TryGetInt(data_info[0]));//游戏关卡
		map.put("stage_id_last", TryGetInt(data_info[1]));//上次关卡
		map.put("player_level", TryGetInt(data_info[2]));//玩家等级
		map.put("stage_count", TryGetInt(data_info[3]));//通过次数
		// The count is parsed a second time here; non-numeric text becomes 0, which leaves
		// first_time out.
		if (TryGetInt(data_info[3]) == 1) {
			map.put("first_time", TryGetDouble(data_info[4]));//第一次进入时间
		}
		YFDataAgent.trackEvents("stage_start", map);
		Debug("stage_start", data);
	}



	/**
	 * Reads twelve fields, indices 0 through 11, in the order of the puts below.
	 */
	public void stage_leave(String data) {
		String[] data_info = data.split(",");
		Map<String, Object> map = new HashMap<>();
		map.put("leave_type", TryGetInt(data_info[0]));//跳转类型
		map.put("stage_id", TryGetInt(data_info[1]));//游戏关卡
		map.put("stage_id_last", TryGetInt(data_info[2]));//上次关卡
		map.put("player_level", TryGetInt(data_info[3]));//玩家等级
		map.put("stage_count", TryGetInt(data_info[4]));//通过次数
		map.put("stay_time", TryGetDouble(data_info[5]));//留在游戏时长
		// Uses contains, not equals: "1", "10" and "01" all give true, while "0" or "true" give
		// false.
		map.put("is_revive", data_info[6].contains("1"));//复活
		map.put("get_coin", TryGetInt(data_info[7]));//获取金币
		map.put("get_amethyst", TryGetInt(data_info[8]));//获取紫水晶
		map.put("get_equipment", TryGetInt(data_info[9]));//获取装备
		map.put("get_exp", TryGetInt(data_info[10]));//获取经验
		map.put("kill_count", TryGetInt(data_info[11]));//杀敌数量
		YFDataAgent.trackEvents("stage_leave", map);
		Debug("stage_leave", data);
	}


	/**
	 * Only the first field is read; extra fields are ignored but still reach Debug as part of the
	 * whole string.
	 */
	public void popup_show(String data) {
		String[] data_info = data.split(",");
		Map<String, Object> map = new HashMap<>();
		map.put("popup_type", TryGetInt(data_info[0]));//弹出类型
		YFDataAgent.trackEvents("popup_show", map);
		Debug("popup_show", data);
	}



	public void popup_click(String data) {
		String[] data_info = data.split(",");
		Map<String, Object> map = new HashMap<>();
		map.put("popup_type", TryGetInt(data_info[0]));//弹出类型
		YFDataAgent.trackEvents("popup_click", map);
		Debug("popup_click", data);
	}


	/**
	 * Reads three fields: popup type, stay time as a double, and icon type.
	 */
	public void popup_leave(String data) {
		String[] data_info = data.split(",");
		Map<String, Object> map = new HashMap<>();
		map.put("popup_type", TryGetInt(data_info[0]));//弹出类型
		map.put("stay_time", TryGetDouble(data_info[1]));//停留时间
		map.put("icon_type", TryGetInt(data_info[2]));//图标界面
		YFDataAgent.trackEvents("popup_leave", map);
		Debug("popup_leave", data);
	}



	/**
	 * Reads three fields; first_time goes through TryGetDouble, so a value like "3.5" keeps its
	 * fraction.
	 */
	public void level_up(String data) {
		String[] data_info = data.split(",");
		Map<String, Object> map = new HashMap<>();
		map.put("player_level", TryGetInt(data_info[0]));//玩家等级
		map.put("stage_id", TryGetInt(data_info[1]));//游戏关卡
		map.put("first_time", TryGetDouble(data_info[2]));//第一次进入时间
		YFDataAgent.trackEvents("level_up", map);
		Debug("level_up", data);
	}



	/**
	 * Shares its three-field layout (position, stage, ad type) with ad_click_button, ad_start and
	 * ad_tap; only the event name differs.
	 */
	public void ad_show_button(String data) {
		String[] data_info = data.split(",");
		Map<String, Object> map = new HashMap<>();
		map.put("enterway", TryGetInt(data_info[0]));//广告位置
		map.put("stage_id", TryGetInt(data_info[1]));//游戏关卡
		map.put("ad_type", TryGetInt(data_info[2]));//广告类型
		YFDataAgent.trackEvents("ad_show_button", map);
		Debug("ad_show_button", data);
	}



	public void ad_click_button(String data) {
		String[] data_info = data.split(",");
		Map<String, Object> map = new HashMap<>();
		map.put("enterway", TryGetInt(data_info[0]));//广告位置
		map.put("stage_id", TryGetInt(data_info[1]));//游戏关卡
		map.put("ad_type", TryGetInt(data_info[2]));//广告类型
		YFDataAgent.trackEvents("ad_click_button", map);
		Debug("ad_click_button", data);
	}


	public void ad_start(String data) {
		String[] data_info = data.split(",");
		Map<String, Object> map = new HashMap<>();
		map.put("enterway", TryGetInt(data_info[0]));//广告位置
		map.put("stage_id", TryGetInt(data_info[1]));//游戏关卡
		map.put("ad_type", TryGetInt(data_info[2]));//广告类型
		YFDataAgent.trackEvents("ad_start", map);
		Debug("ad_start", data);
	}



	public void ad_tap(String data) {
		String[] data_info = data.split(",");
		Map<String, Object> map = new HashMap<>();
		map.put("enterway", TryGetInt(data_info[0]));//广告位置
		map.put("stage_id", TryGetInt(data_info[1]));//游戏关卡
		map.put("ad_type", TryGetInt(data_info[2]));//广告类型
		YFDataAgent.trackEvents("ad_tap", map);
		Debug("ad_tap", data);
	}



	/**
	 * Extends the three ad fields with a duration at index 3 and a completion flag at index 4,
	 * where any text containing 1 counts as completed.
	 */
	public void ad_end(String data) {
		String[] data_info = data.split(",");
		Map<String, Object> map = new HashMap<>();
		map.put("enterway", TryGetInt(data_info[0]));//广告位置
		map.put("stage_id", TryGetInt(data_info[1]));//游戏关卡
		map.put("ad_type", TryGetInt(data_info[2]));//广告类型
		map.put("ad_duration", TryGetDouble(data_info[3]));//广告时长
		map.put("view_complete", data_info[4].contains("1"));//广告观看完成
		YFDataAgent.trackEvents("ad_end", map);
		Debug("ad_end", data);
	}


	/**
	 * Reads six integer fields in the order of the puts below.
	 */
	public void gift_play(String data) {
		String[] data_info = data.split(",");
		Map<String, Object> map = new HashMap<>();
		map.put("enterway", TryGetInt(data_info[0]));//点击位置
		map.put("price", TryGetInt(data_info[1]));//价格
		map.put("cost_amethyst", TryGetInt(data_info[2]));//消耗紫水晶
		map.put("player_level", TryGetInt(data_info[3]));//玩家等级
		map.put("current_amethyst", TryGetInt(data_info[4]));//现有紫水晶
		map.put("play_count", TryGetInt(data_info[5]));//扭蛋次数
		YFDataAgent.trackEvents("gift_play", map);
		Debug("gift_play", data);
	}




	/**
	 * Reads four integer fields; unlike gift_play there is no cost or play count.
	 */
	public void gift_show(String data) {
		String[] data_info = data.split(",");
		Map<String, Object> map = new HashMap<>();
		map.put("enterway", TryGetInt(data_info[0]));//点击位置
		map.put("price", TryGetInt(data_info[1]));//价格
		map.put("player_level", TryGetInt(data_info[2]));//玩家等级
		map.put("current_amethyst", TryGetInt(data_info[3]));//现有紫水晶
		YFDataAgent.trackEvents("gift_show", map);
		Debug("gift_show", data);
	}


	/**
	 * The gift name is stored as raw text and cannot itself contain a comma, because commas split
	 * the fields.
	 */
	public void gift_get(String data) {
		String[] data_info = data.split(",");
		Map<String, Object> map = new HashMap<>();
		map.put("gift_name", data_info[0]);//礼包名称
		map.put("gift_level", TryGetInt(data_info[1]));//礼包品阶
		YFDataAgent.trackEvents("gift_get", map);
		Debug("gift_get", data);
	}


	/**
	 * Reads nine fields, indices 0 through 8; only the three coin lookups are wrapped in try
	 * blocks.
	 */
	public void enter_shop(String data) {
		String[] data_info = data.split(",");
		Map<String, Object> map = new HashMap<>();
		map.put("shop_type", TryGetInt(data_info[0]));//商店类型
		map.put("enterway", TryGetInt(data_info[1]));//进入界面
		map.put("player_level", TryGetInt(data_info[2]));//玩家等级
		// Only an out-of-range index can reach these catches, because TryGetInt never throws; the
		// key is then left out of the map.
		try{map.put("current_coins", TryGetInt(data_info[3]));}catch(Exception e){//现有金币
		}
		try{map.put("current_coins_free", TryGetInt(data_info[4]));}catch(Exception e){//现有免费币
		}
		try{map.put("current_coins_pay", TryGetInt(data_info[5]));}catch(Exception e){//现有收费币
		}
		map.put("current_diamonds", TryGetInt(data_info[6]));//现有钻石

		map.put("current_diamonds_free", TryGetInt(data_info[7]));//现有免费钻石

		map.put("current_diamonds_pay", TryGetInt(data_info[8]));//现有收费钻石


		YFDataAgent.trackEvents("enter_shop", map);
		Debug("enter_shop", data);
	}





	/**
	 * Reads eighteen fields, indices 0 through 17; the first nine follow the same layout as
	 * enter_shop.
	 */
	public void leave_shop(String data) {
		String[] data_info = data.split(",");
		Map<String, Object> map = new HashMap<>();
		map.put("shop_type", TryGetInt(data_info[0]));//商店类型
		map.put("enterway", TryGetInt(data_info[1]));//离开方式
		map.put("player_level", TryGetInt(data_info[2]));//玩家等级
		try{map.put("current_coins", TryGetInt(data_info[3]));}catch(Exception e){//现有金币
		}
		try{map.put("current_coins_free", TryGetInt(data_info[4]));}catch(Exception e){//现有免费币
		}
		try{map.put("current_coins_pay", TryGetInt(data_info[5]));}catch(Exception e){//现有收费币
		}
		map.put("current_diamonds", TryGetInt(data_info[6]));//现有钻石

		map.put("current_diamonds_free", TryGetInt(data_info[7]));//现有免费钻石

		map.put("current_diamonds_pay", TryGetInt(data_info[8]));//现有收费钻石



		map.put("buy_times", TryGetInt(data_info[9]));//购买次数

		map.put("buy_times_success", TryGetInt(data_info[10]));//购买成功次数


		map.put("cost_diamonds", TryGetInt(data_info[11]));//钻石消耗

		map.put("cost_diamonds_free", TryGetInt(data_info[12]));//免费钻石消耗

		map.put("cost_diamonds_pay", TryGetInt(data_info[13]));//收费钻石消耗




		map.put("pay_times", TryGetInt(data_info[14]));//付费次数

		map.put("pay_times_success", TryGetInt(data_info[15]));//付费成功次数

		map.put("cost_money", TryGetInt(data_info[16]));//付费金额

		map.put("stay_time", TryGetDouble(data_info[17]));//停留时间

		YFDataAgent.trackEvents("leave_shop", map);
		Debug("leave_shop", data);
	}


	/**
	 * Reads thirteen fields; index 5 must be present even when it is not read, because every later
	 * field is found by fixed position.
	 */
	public void buy_item(String data) {
		String[] data_info = data.split(",");
		Map<String, Object> map = new HashMap<>();
		map.put("is_trade_success", data_info[0].contains("1"));//交易是否成功

		map.put("shop_type", TryGetInt(data_info[1]));//商店类型
		map.put("enterway", TryGetInt(data_info[2]));//商品位置
		// The item name is passed through as raw text, not converted.
		map.put("item_name", data_info[3]);//商品名称
		map.put("pay_type", TryGetInt(data_info[4]));//支付类型

		// A pay type of 2 sends item_price as an explicit null instead of parsing field 5.
		if(TryGetInt(data_info[4]) == 2){//免费
			map.put("item_price", null);//金额
		}else{
			map.put("item_price", TryGetInt(data_info[5]));//金额
		}
		map.put("player_level", TryGetInt(data_info[6]));//玩家等级

		try{map.put("current_coins", TryGetInt(data_info[7]));}catch(Exception e){//现有金币
		}
		try{map.put("current_coins_free", TryGetInt(data_info[8]));}catch(Exception e){//现有免费币
		}
		try{map.put("current_coins_pay", TryGetInt(data_info[9]));}catch(Exception e){//现有收费币
		}
		map.put("current_diamonds", TryGetInt(data_info[10]));//现有钻石

		map.put("current_diamonds_free", TryGetInt(data_info[11]));//现有免费钻石

		map.put("current_diamonds_pay", TryGetInt(data_info[12]));//现有收费钻石

		YFDataAgent.trackEvents("buy_item", map);
		Debug("buy_item", data);
	}

	public void common_change(String data) {
		String[] data_info = data.split(",");
		Map<String, Object> map = new HashMap<>();
		// resource_name goes through TryGetInt, so it is sent as an integer and any non-numeric
		// text becomes 0.
		map.put("resource_name", TryGetInt(data_info[0]));//资源名称
		map.put("change_reason", TryGetInt(data_info[1]));//更改原因
		map.put("change_type", TryGetInt(data_info[2]));//更改类型
		map.put("change_num", TryGetInt(data_info[3]));//更改数量
		map.put("stage_id", TryGetInt(data_info[4]));//关卡ID
		YFDataAgent.trackEvents("common_change", map);
		Debug("common_change", data);
	}


	/**
	 * The first field becomes the event name itself: "music,1" sends an event named music with
	 * value=1. Without a comma the array has one element and data_info[1] throws.
	 */
	public void settings(String data) {
		String[] data_info = data.split(",");
		Map<String, Object> map = new HashMap<>();
		map.put("value", TryGetInt(data_info[1]));//值映射
		YFDataAgent.trackEvents(data_info[0], map);
		Debug(data_info[0], data);
	}

	/**
	 * Reads two integer fields: task ID and player level.
	 */
	public void task_finish(String data) {
		String[] data_info = data.split(",");
		Map<String, Object> map = new HashMap<>();
		map.put("task_id", TryGetInt(data_info[0]));//任务ID
		map.put("player_level", TryGetInt(data_info[1]));//玩家等级
		YFDataAgent.trackEvents("task_finish", map);
		Debug("task_finish", data);
	}



	/**
	 * Reads four fields; reward_name stays text and is_complement uses the same contains("1") test
	 * as the other flags.
	 */
	public void sign_in(String data) {
		String[] data_info = data.split(",");
		Map<String, Object> map = new HashMap<>();
		map.put("reward_day", TryGetInt(data_info[0]));//每天奖励
		map.put("reward_name", data_info[1]);//奖励名称
		map.put("change_num", TryGetInt(data_info[2]));//改变数量
		map.put("is_complement", data_info[3].contains("1"));//是补签
		YFDataAgent.trackEvents("sign_in", map);
		Debug("sign_in", data);
	}




	/**
	 * Reads six fields; the three coin fields use the same try pattern as enter_shop.
	 */
	public void equipment_wheel_show(String data) {
		String[] data_info = data.split(",");
		Map<String, Object> map = new HashMap<>();
		map.put("enterway", TryGetInt(data_info[0]));//进入界面
		map.put("price", TryGetInt(data_info[1]));//价格
		map.put("player_level", TryGetInt(data_info[2]));//玩家等级

		try{map.put("current_coins", TryGetInt(data_info[3]));}catch(Exception e){//现有金币
		}
		try{map.put("current_coins_free", TryGetInt(data_info[4]));}catch(Exception e){//现有免费币
		}
		try{map.put("current_coins_pay", TryGetInt(data_info[5]));}catch(Exception e){//现有收费币
		}
		YFDataAgent.trackEvents("equipment_wheel_show", map);
		Debug("equipment_wheel_show", data);
	}



	/**
	 * Reads eleven fields, adding pay type, three costs and a play count after the six fields of
	 * equipment_wheel_show.
	 */
	public void equipment_wheel_play(String data) {
		String[] data_info = data.split(",");
		Map<String, Object> map = new HashMap<>();
		map.put("enterway", TryGetInt(data_info[0]));//进入界面
		map.put("price", TryGetInt(data_info[1]));//价格
		map.put("player_level", TryGetInt(data_info[2]));//玩家等级

		try{map.put("current_coins", TryGetInt(data_info[3]));}catch(Exception e){//现有金币
		}
		try{map.put("current_coins_free", TryGetInt(data_info[4]));}catch(Exception e){//现有免费币
		}
		try{map.put("current_coins_pay", TryGetInt(data_info[5]));}catch(Exception e){//现有收费币
		}
		map.put("pay_type", TryGetInt(data_info[6]));//支付类型
		map.put("cost_coin", TryGetInt(data_info[7]));//花费金币
		map.put("cost_coin_free", TryGetInt(data_info[8]));//花费免费币
		map.put("cost_coin_pay", TryGetInt(data_info[9]));//花费收费币
		map.put("play_count", TryGetInt(data_info[10]));//扭蛋次数
		YFDataAgent.trackEvents("equipment_wheel_play", map);
		Debug("equipment_wheel_play", data);
	}






	public void equipment_chips_change(String data) {
		// Splits on semicolons with limit -1, so the text fields may contain commas and trailing
		// empty fields survive: "3;1;a,b;;" gives five elements with the last two empty.
		String[] data_info = data.split(";", -1);
		Map<String, Object> map = new HashMap<>();
		map.put("change_reason", TryGetInt(data_info[0]));//更改原因
		map.put("change_type", TryGetInt(data_info[1]));//更改类型
		map.put("change_content", data_info[2]);//改变内容
		map.put("change_content_before", data_info[3]);//改变内容前
		map.put("change_content_after", data_info[4]);//改变内容后
		// Only reasons 1 and 2 read a sixth field; "1;1;x;y;z;" yields stage_id 0 from the empty
		// last element, while other reasons need just five fields and send null.
		if(TryGetInt(data_info[0]) == 1 || TryGetInt(data_info[0]) == 2){
			map.put("stage_id", TryGetInt(data_info[5]));//获取来源（关卡 ID）
		}else{
			map.put("stage_id", null);//获取来源（关卡 ID）
		}
		YFDataAgent.trackEvents("equipment_chips_change", map);
		Debug("equipment_chips_change", data);
	}


	/**
	 * Reads two fields: a text pet name and a double incubation time.
	 */
	public void pet_incubation_start(String data) {
		String[] data_info = data.split(",");
		Map<String, Object> map = new HashMap<>();
		map.put("pet_name", data_info[0]);//宠物名称
		map.put("incubation_time", TryGetDouble(data_info[1]));//孵化时间
		YFDataAgent.trackEvents("pet_incubation_start", map);
		Debug("pet_incubation_start", data);
	}




	/**
	 * Reads three fields: pet name, ad view count and incubation time as a double.
	 */
	public void pet_incubation_finish(String data) {
		String[] data_info = data.split(",");
		Map<String, Object> map = new HashMap<>();
		map.put("pet_name", data_info[0]);//宠物名称
		map.put("view_ad_times", TryGetInt(data_info[1]));//观看广告次数
		map.put("incubation_time", TryGetDouble(data_info[2]));//孵化时长
		YFDataAgent.trackEvents("pet_incubation_finish", map);
		Debug("pet_incubation_finish", data);
	}


	/**
	 * Reads three integer fields: entry path, play count and player level.
	 */
	public void mini_game_start(String data) {
		String[] data_info = data.split(",");
		Map<String, Object> map = new HashMap<>();
		map.put("enterway", TryGetInt(data_info[0]));//进入方式
		map.put("play_count", TryGetInt(data_info[1]));//游戏次数
		map.put("player_level", TryGetInt(data_info[2]));//玩家等级
		YFDataAgent.trackEvents("mini_game_start", map);
		Debug("mini_game_start", data);
	}


	/**
	 * Reads eight fields; the ad flag at index 2 uses contains("1") and stay_time at index 7 is a
	 * double.
	 */
	public void mini_game_fail(String data) {
		String[] data_info = data.split(",");
		Map<String, Object> map = new HashMap<>();
		map.put("enterway", TryGetInt(data_info[0]));//进入方式
		map.put("play_count", TryGetInt(data_info[1]));//游戏次数
		map.put("is_view_ad", data_info[2].contains("1"));//是否观看广告
		map.put("get_coin", TryGetInt(data_info[3]));//获取金币
		map.put("get_diamonds", TryGetInt(data_info[4]));//获取钻石
		map.put("get_common_key", TryGetInt(data_info[5]));//获取普通钥匙
		map.put("get_rare_key", TryGetInt(data_info[6]));//获取稀有钥匙
		map.put("stay_time", TryGetDouble(data_info[7]));//留在游戏时间
		YFDataAgent.trackEvents("mini_game_fail", map);
		Debug("mini_game_fail", data);
	}


	/**
	 * Reads three fields, with the time at index 1 parsed as a double.
	 */
	public void battle_stage_enter(String data) {
		String[] data_info = data.split(",");
		Map<String, Object> map = new HashMap<>();
		map.put("stage_count", TryGetInt(data_info[0]));//总刷关数
		map.put("first_time", TryGetDouble(data_info[1]));//通过时间
		map.put("player_level", TryGetInt(data_info[2]));//玩家等级
		YFDataAgent.trackEvents("battle_stage_enter", map);
		Debug("battle_stage_enter", data);
	}


	public void battle_stage_success(String data) {
		// Limit -1 keeps an empty trailing change_content: "4,0,10,0,0,0," gives seven elements,
		// whereas a plain split would give six and data_info[6] would throw.
		String[] data_info = data.split(",", -1);
		Map<String, Object> map = new HashMap<>();
		map.put("stage_id", TryGetInt(data_info[0]));//游戏关卡
		map.put("is_view_ad", data_info[1].contains("1"));//是否观看广告
		map.put("get_coin", TryGetInt(data_info[2]));//获取金币
		map.put("get_diamonds", TryGetInt(data_info[3]));//获取钻石
		map.put("get_common_key", TryGetInt(data_info[4]));//获取普通钥匙
		map.put("get_rare_key", TryGetInt(data_info[5]));//获取稀有钥匙
		map.put("change_content", data_info[6]);//改变内容
		YFDataAgent.trackEvents("battle_stage_success", map);
		Debug("battle_stage_success", data);
	}



	public void battle_stage_leave(String data) {
		// Same limit -1 reasoning as battle_stage_success; nine fields, with change_content last
		// at index 8.
		String[] data_info = data.split(",", -1);
		Map<String, Object> map = new HashMap<>();
		map.put("leave_type", TryGetInt(data_info[0]));//离开类型
		map.put("stage_id", TryGetInt(data_info[1]));//游戏关卡
		map.put("stay_time", TryGetDouble(data_info[2]));//停留时间
		map.put("is_view_ad", data_info[3].contains("1"));//是否观看广告
		map.put("get_coin", TryGetInt(data_info[4]));//获取金币
		map.put("get_diamonds", TryGetInt(data_info[5]));//获取钻石
		map.put("get_common_key", TryGetInt(data_info[6]));//获取普通钥匙
		map.put("get_rare_key", TryGetInt(data_info[7]));//获取稀有钥匙
		map.put("change_content", data_info[8]);//改变内容
		YFDataAgent.trackEvents("battle_stage_leave", map);
		Debug("battle_stage_leave", data);
	}



	public void pay(String data) {
		Debug("pay", data);
	}





	public void pay_fail(String data) {

		Debug("pay_fail", data);
	}





	public void pay_success(String data) {

		Debug("pay_success", data);
	}



	/**
	 * Returns boxed 0 whenever parsing fails, which covers null, empty text, decimals such as
	 * "2.5", surrounding spaces and values beyond int range such as "3000000000"; callers cannot
	 * tell a real 0 from a failed parse.
	 */
	Integer TryGetInt(String a){
		Integer value = 0;
		try {
			value = Integer.parseInt(a);
		} catch (Exception e) {
			Debug("转换Int错误", e.getMessage());
		}
		return value;
	}
	/**
	 * Same fallback pattern as TryGetInt, returning 0L for any text that Long.parseLong rejects.
	 */
	Long TryGetLong(String a){
		Long value = 0L;
		try {
			value = Long.parseLong(a);
		} catch (Exception e) {
			Debug("转换Long错误", e.getMessage());
		}
		return value;
	}
	/**
	 * Unlike Integer.parseInt, Double.parseDouble trims surrounding whitespace, so " 2.5" parses
	 * here while " 2" fails in TryGetInt; forms such as "1e3" and "NaN" are accepted too.
	 */
	Double TryGetDouble(String a){
		Double value = 0.0;
		try {
			value = Double.parseDouble(a);
		} catch (Exception e) {
			Debug("转换Double错误", e.getMessage());
		}
		return value;
	}
	
	
	
	//各项数量按固定顺序以逗号分隔
	public String CreatEquipMap(String Datas){
		// Pairs each position with a fixed label and returns the map's toString, giving text like
		// {label=count, ...} whose entry order follows HashMap hashing, not the input order.
		Map<String, Object> map = new HashMap<>();
		// An empty string splits into one empty element, which becomes count 0 under the label for
		// position 0; fewer fields simply give fewer entries.
		String[] data_info = Datas.split(",");
		// name carries over between iterations, so positions past 13 match no case and reuse the
		// label of position 13: with fifteen fields, the count at index 14 overwrites the one from
		// index 13.
		String name = "";
		for(int i = 0; i < data_info.length; i++){
			Integer count = TryGetInt(data_info[i]);
			switch(i){
			case 0: name = "普通装备"; break;
			case 1: name = "精良装备"; break;
			case 2: name = "稀有装备"; break;
			case 3: name = "史诗装备"; break;
			case 4: name = "传奇装备"; break;
			case 5: name = "神圣装备"; break;
			case 6: name = "不朽装备"; break;

			case 7: name = "武器碎片"; break;
			case 8: name = "衣服碎片"; break;
			case 9: name = "戒指碎片"; break;
			case 10: name = "宠物碎片"; break;


			case 11: name = "普通钥匙"; break;
			case 12: name = "稀有钥匙"; break;
			case 13: name = "紫水晶"; break;
			}
			map.put(name, count);
		}
		return map.toString();
	}

}
