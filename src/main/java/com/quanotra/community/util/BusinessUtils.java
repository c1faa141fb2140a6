/*
 * Static helpers that map a service code to the screen that handles it and keep the logged-in User
 * in step between the database and APPCache. They also ask the registered profile fragment to
 * redraw, clear session data on logout, and turn a timestamp into a relative-time label. The user
 * and fragment helpers all work through the shared APPCache fields.
 */
package com.quanotra.community.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

import com.quanotra.community.activity.AssetsBillActivity;
import com.quanotra.community.activity.ComplaintsActivty;
import com.quanotra.community.activity.ConsultActivity;
import com.quanotra.community.activity.CostDetailActivity;
import com.quanotra.community.activity.DecorateActivity;
import com.quanotra.community.activity.DistrictNoticeActivity;
import com.quanotra.community.activity.EnergyActivity;
import com.quanotra.community.activity.ExpressActivity;
import com.quanotra.community.activity.NoticeActivity;
import com.quanotra.community.activity.PartnerActivity;
import com.quanotra.community.activity.PayFeesActivity;
import com.quanotra.community.activity.PaymentHistoryActivity;
import com.quanotra.community.activity.PerparePayListActivity;
import com.quanotra.community.activity.PraiseActivty;
import com.quanotra.community.activity.QuestActivity;
import com.quanotra.community.activity.RentHouseActivity;
import com.quanotra.community.activity.RentParkingActivity;
import com.quanotra.community.activity.RepairActivity;
import com.quanotra.community.activity.WaterActivity;
import com.quanotra.community.activity.YellowPageActivity;
import com.quanotra.community.entity.User;
import com.quanotra.community.fragment.MyselfFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.litepal.crud.DataSupport;

@SuppressLint("SimpleDateFormat")
public class BusinessUtils {

	/**
	 * 服务项名称——转成－－－页面
	 */
	public static Intent serviceToIntent(Context context, String itemCode) {
		// Stays null for SrShop, the three public top-up codes and any unknown code, so callers
		// must check for null before starting an activity. itemCode must not be null, because a
		// switch on a null string throws NullPointerException.
		Intent it = null;
		switch (itemCode) {
		case "SrFitment":// 装修服务
			it = new Intent(context, DecorateActivity.class);
			break;
		case "SrShop":// 派送商城

			break;
		case "SrSurvey":// 服务调查
			it = new Intent(context, QuestActivity.class);
			break;
		case "SrJoin":// 业主入驻
			it = new Intent(context, PartnerActivity.class);
			break;
		case "SrEnquiry": // 服务咨询
			it = new Intent(context, ConsultActivity.class);
			break;
		case "SrEnergy": // 节能服务
		case "SrFeeEnergy": // 能耗管理 对应的页面一样
			it = new Intent(context, EnergyActivity.class);
			break;
		case "SrWater": // 节水服务
			it = new Intent(context, WaterActivity.class);
			break;
		case "SrContact": // 黄页服务
			it = new Intent(context, YellowPageActivity.class);
			break;
		case "SrFeePrepay": // 预缴通知
			it = new Intent(context, PerparePayListActivity.class);
			break;
		case "SrRepair": // 报修管理
			it = new Intent(context, RepairActivity.class);
			break;
		case "SrComplaint": // 投诉建议
			it = new Intent(context, ComplaintsActivty.class);
			break;
		case "SrExpress": // 快递服务
			it = new Intent(context, ExpressActivity.class);
			break;
		case "SrNotice": // 小区公告
			it = new Intent(context, DistrictNoticeActivity.class);
			break;
		case "SrPraise": // 表扬榜
			it = new Intent(context, PraiseActivty.class);
			break;
		case "SrNotify": // 通知广播
			it = new Intent(context, NoticeActivity.class);
			break;
		case "SrFee": // 缴费通知
			it = new Intent(context, PayFeesActivity.class);
			break;
		case "SrRentCP": // 停车位租售
			it = new Intent(context, RentParkingActivity.class);
			break;
		case "SrRentHS": // 出租租售
			it = new Intent(context, RentHouseActivity.class);
			break;
		case "SrFeeRec": // 缴费记录
			it = new Intent(context, PaymentHistoryActivity.class);
			break;
		case "SrFeePubMobile": // 公共缴费手机充值
		case "SrFeePubNetwork": // 公共缴费手机网络
		case "SrFeePubTv": // 公共缴费手机有限电视
			break;
		case "SrFeePubWater": // 手机缴水费
		case "SrFeePubGas": // 手机缴燃气费
		case "SrFeePubElec": // 手机缴电费
		case "SrFeeCp": // 缴停车位费
		case "SrFeeWy": // 缴物业费
		case "SrFeeWater": // 缴水费
		case "SrFeeElec":// 缴电费
			it = new Intent(context, CostDetailActivity.class);
			// Seven fee codes share one detail screen, and this extra tells it which fee was
			// chosen.
			it.putExtra("itemCode", itemCode);
			break;
		case "SrFeeLog": // 我的资产
			it = new Intent(context, AssetsBillActivity.class);
			break;
		default:
			break;
		}
		return it;
	}

	/**
	 * The first save inserts a row and reloads it to get its database id. Later saves replace the
	 * cached object with user but keep the old row id, so the same row is updated.
	 */
	public static void saveUserInfo(User user) {
		if (APPCache.user == null) {
			user.save();
			// On this path the cached object is the row reloaded from the database, not the user
			// passed in. It assumes the row just saved is the last User row.
			APPCache.user = DataSupport.findLast(User.class);
		} else {
			int id = APPCache.user.getId();
			APPCache.user = user;
			// The id is copied over so the cached object still points at the stored row that
			// update and a later userOut act on.
			APPCache.user.setId(id);
			APPCache.user.update(id);
		}
	}

	public static void refreshUserInfo(String imagePath) {
		// Does nothing when no fragment is registered under "index_3"; null is passed for the
		// name, so only the image path is supplied.
		MyselfFragment mf = (MyselfFragment) APPCache.fragments
				.get("index_3");
		if (mf != null) {
			mf.initData(imagePath, null);
		}
	}

	public static void refreshUserName(String name) {
		MyselfFragment mf = (MyselfFragment) APPCache.fragments
				.get("index_3");
		if (mf != null) {
			mf.initData(null, name);
		}
	}

	/**
	 * Deletes the stored user row by the cached id, then clears the user, assets and property
	 * caches; shipAddress, userInfo and both maps are left as they are.
	 */
	public static void userOut() {
		if (APPCache.user != null) {
			DataSupport.delete(User.class, APPCache.user.getId());
		}
		APPCache.user = null;
		APPCache.assets = null;
		APPCache.property = null;
	}

	/**
	 * Milliseconds in a day, an hour and a minute: 86,400,000, 3,600,000 and 60,000. All fit the
	 * int arithmetic done before widening to long.
	 */
	private static final long tian = 1000 * 60 * 60 * 24;
	private static final long shi = 1000 * 60 * 60;
	private static final long fen = 1000 * 60;

	/**
	 * 根据给定的时间，转换成如XXX分钟时，。。。
	 */
	public static String getHowLongByStrDate(String strDate) {
		try {
			Date now = new Date();
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = df.parse(strDate);
			// Results truncate to whole units: a date 90 minutes ago gives 5,400,000 ms, which
			// reaches one hour, so 5,400,000 / 3,600,000 = 1 and the label is "1小时前".
			long mill = now.getTime() - date.getTime();
			if (mill >= tian) {
				return (mill / tian) + "天前";
			} else if (mill >= shi) {
				return (mill / shi) + "小时前";
			} else if (mill > fen) {
				return (mill / fen) + "分钟前";
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// A gap of one minute or less, a date in the future, or a string that fails to parse as
		// yyyy-MM-dd HH:mm:ss all fall through to this fixed label.
		return "1分钟前";

	}

}
