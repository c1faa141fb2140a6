/*
 * Collects app-wide constants: a debug switch, a page size, two short code strings, and the
 * request URLs of the backend. Each URL is BASE_URL plus a path, and BASE_URL is SERVER_URL plus
 * "/rest", so changing SERVER_URL moves every endpoint at once. Every field is a compile-time
 * constant, so javac copies its value into each class that reads it; after editing one, recompile
 * all its users, not only this class. L reads DEBUG_MODE to decide whether anything is logged.
 */
package com.quanotra.community.util;

/**
 * Has only public static final fields and no methods, so callers read the fields directly and
 * never need an instance.
 */
public class Constans {
	
	/**
	 * 是否开启调试模式
	 */
	public static final boolean DEBUG_MODE = true;
	/**
	 * 服务器地址
	 */
	public static final String SERVER_URL = "https://server.example";
	/**
	 * 基础API地址
	 */
	public static final String BASE_URL = SERVER_URL + "/rest";
	/** 系统常量参数*/
	public final static String APP_ID = "YOUR_WECHAT_APP_ID";  // 微信应用ID
	/**
	 * The only int field, and it does not depend on BASE_URL, so changing the server leaves it as
	 * it is; its value is 10.
	 */
	public static final int pageSize = 10;//分页数
 	/**
 	 * From here on each URL follows one pattern: COMPLAINT becomes SERVER_URL + "/rest" +
 	 * "/sr/complaint/apply", so a new endpoint only needs its path part.
 	 */
 	public static final String COMPLAINT = BASE_URL + "/sr/complaint/apply"; //投诉服务
	public static final String REPAIR = BASE_URL + "/sr/repair/apply"; //报修服务
	public static final String DISTRICT_NOTICE = BASE_URL + "/sr/notice/getNoticeList"; //小区公告
	public static final String DISTRICT_CONSULT = BASE_URL + "/sr/enquiry/apply"; //小区咨询
	public static final String YELLOWPAGE_LIST = BASE_URL + "/sr/contact/getContactList"; //小区黄页
	/**
	 * Holds the same path as SELECT_HOUSE_PROBLEM_TYPE further down, so both names reach one
	 * endpoint; anything that tells complaint kinds apart from house-problem kinds has to come
	 * from what the caller sends.
	 */
	public static final String COMPLAINT_TYPEL = BASE_URL + "/public/getDictItemList"; //投诉分类
	public static final String HOME_GET_SERVICE_URL = BASE_URL + "/index/getIndexSrItem"; //首页获取服务
	/**
	 * Differs from HOME_GET_SERVICE_URL above in its prefix: that one sits under /index/, this one
	 * under /sr/.
	 */
	public static final String SERVICE_GET_SERVICE_URL = BASE_URL + "/sr/getSrItemByKind"; //服务页面获取服务 
	public static final String LOGIN_URL = BASE_URL + "/login/custLogin"; //登录接口
	/**
	 * REGIST_URL is the path for sending a verification code and REGISTER_URL is the path for
	 * registering; the names are close, so check the path before using either.
	 */
	public static final String REGIST_URL = BASE_URL + "/login/getVerifyCode4CustLogin";  //发送验证码
	public static final String REGISTER_URL = BASE_URL + "/login/custRegist"; //注册接口
	/**
	 * A separate verification-code path under /sr/rent instead of /login, distinct from
	 * REGIST_URL.
	 */
	public static final String GET_VERIFY_CODE = BASE_URL + "/sr/rent/getVerifyCode";
	public static final String UPDATE_CUSTPWD_URL = BASE_URL + "/login/updateCustPwd"; //修改密码接口
	public static final String GET_PROPERTY_INFO_URL = BASE_URL + "/sr/getServiceCentre";  //获取物业公司信息
	public static final String NOTICE_GET_LIST_URL = BASE_URL + "/sr/notify/getNotifyList"; //获取通知列表
	public static final String ADINFO_BYADPLACE=BASE_URL+"/ad/getAdInfoByAdPlace";// 获取广告
	public static final String GETQUESINFO=BASE_URL+"/sr/notify/getQuesInfo";// 获取提问信息
	/**
	 * COMMENT_LIST, GETPUBCOMMENTLIST and GET_COMMENT_LIST all have comment-list notes but point
	 * to three different paths (notify, service item, bbs), so pick by path, not by name.
	 */
	public static final String COMMENT_LIST=BASE_URL+"/sr/notify/getCommentList";// 获取评论列表
	public static final String GETSURVEYINFO=BASE_URL+"/sr/survey/getSurveyInfo";// 获取问卷调查
	public static final String COMMITANSWER=BASE_URL+"/sr/notify/commitAnswer";// 提交问卷调查
	public static final String GETPUBCOMMENTLIST=BASE_URL+"/sr/getSrItemCommentList";// 获取评论列表
	public static final String COMMIT_BBS=BASE_URL+"/inf/bbs/commitBbsPost";// 发布BBS
	public static final String GET_BBS_LIST=BASE_URL+"/inf/bbs/getBbsSectionList";// 获取BBS列表
	public static final String GET_BBS_DATA_LIST=BASE_URL+"/inf/bbs/getBbsPostList";// 获取BBS数据列表
	public static final String GET_COMMENT_LIST=BASE_URL+"/inf/bbs/getCommentList";// 获取回帖列表
	public final static String DO_COMMENT_BBS_POST =BASE_URL + "/inf/bbs/doCommentBbsPost"; //回帖
	public static final String PUBLISH_COMMENT=BASE_URL+"/sr/notify/commitComment";// 提交评论
	public static final String INITORDERINFO=BASE_URL+"/order/initOrderInfo";// 生成 临时订单
	/**
	 * Sits under /ar/ while the order fields around it use /order/, so a change to the order
	 * prefix has to handle this one separately.
	 */
	public static final String CREATE_ORDER=BASE_URL+"/ar/createOrder";//生成订单
	public static final String EVALUATEORDER=BASE_URL+"/order/evaluateOrder";//评价订单
	public static final String GETORDERLIST=BASE_URL+"/order/getOrderList";//获取订单列表
	public static final String CANCELORDER=BASE_URL+"/order/cancelOrder";//取消订单
	public static final String REMOVEORDER=BASE_URL+"/order/removeOrder";//删除订单
	public static final String COMMITORDER=BASE_URL+"/order/commitOrder";//预约、提交订单
	public static final String ORDERSHOWFOLLOW=BASE_URL+"/order/orderShowFollow";//显示订单跟踪
	public static final String COMMITSRREQMSG=BASE_URL+"/order/commitSrReqMsg";//发送订单信息
	public static final String PRAISE = BASE_URL + "/sr/praise/apply"; //领导表扬
	public static final String UPDATE_MY_INFO = BASE_URL + "/user/updateRegInfo"; //更新个人资料
	public static final String GETECRECORDLIST=BASE_URL+"/user/ec/getEcRecordList";// 获取抵用券列表
	public static final String INITPERPAYPAGE=BASE_URL+"/sr/fee/initPerPayPage";// 预缴费
	public static final String COMMITFITMENT=BASE_URL+"/sr/fitment/commitFitment";// 提交装修申请
	public static final String GETFITPATROLLIST=BASE_URL+"/sr/fitment/getFitPatrolList";// 获取 装修巡查列表
	public static final String GETFITMENTINFOBYASSET=BASE_URL+"/sr/fitment/getFitmentInfoByAsset";// 获取 指定房产的 装修登记信息
	public static final String GETACCEPTINFOBYASSET=BASE_URL+"/sr/accept/getAcceptInfoByAsset";// 获取 指定房产的 验收信息
	public static final String XINGJI_COMMENT=BASE_URL+"/sr/getSrItemScore";// 服务星级评分
	public static final String FEEDBACK=BASE_URL+"/user/feedBack";// 意见反馈
	public static final String COMMITINVITEINFO=BASE_URL+"/user/commitInviteInfo";// 邀请码提交
	public static final String GETORDERSTATUS=BASE_URL+"/user/getOrderStatus";//查询订单状态
	public static final String EXPRESS=BASE_URL+"/sr/express/getMyExpress";//物流记录
	public static final String GETUSERINVITEINFO=BASE_URL+"/user/getUserInviteInfo";// 获取邀请信息
	public static final String BUY_WATER_INIT_URL = BASE_URL + "/sr/water/initOrderWaterInfo"; //初始化购水
	public static final String SEND_WATER_SERVICE_URL = BASE_URL + "/sr/water/sendWater"; //送水
	public static final String GET_WATER_COMMENT_LIST_URL = BASE_URL + "/sr/water/getWaterCommentList"; //送水评论列表
	public static final String SEND_WATER_INIT_URL = BASE_URL + "/sr/water/initSendWater"; //初始化送水
	public static final String GET_WATER_CARD_BRAND_LIST_URL = BASE_URL + "/sr/water/getBrandListAndCard"; //品牌列表和卡
	public static final String SERVICE_SELECT = BASE_URL + "/sr/chooseSrItem";  //服务选择
	/**
	 * REGISTER and AUTHCUSTOMER are plain code strings, not URLs; they do not use BASE_URL, and
	 * REGISTER is easy to confuse with REGISTER_URL.
	 */
	public static final String REGISTER = "011";  //注册
	public static final String AUTHCUSTOMER = "001";  //绑定租客
	public static final String GET_ORDER_DETAILS = BASE_URL + "/order/getOrderDetailInfo"; //获取订单详情
	/**
	 * Has its own path ending in 2, so it is a second endpoint and not another name for
	 * GET_ORDER_DETAILS.
	 */
	public static final String GET_ORDER_DETAILS2 = BASE_URL + "/order/getOrderDetailInfo2";
	public static final String PUBLISH_HOUSE_PROBLEM=BASE_URL+"/sr/accept/addRoomProblem";// 发布 户内巡查上报请求
	public static final String GET_LIST_INSPECT_HOUSE_PROBLEM=BASE_URL+"/sr/accept/getRoomProblemList";// 获取列表 户内巡查问题
	public final static String GET_HOUSE_PROBLEM_DATA =BASE_URL + "/sr/accept/getRoomProblemInfo"; //获取房屋巡查问题详情
	public final static String PASS_HOUSE_PROBLEM_DATA =BASE_URL + "/sr/accept/acceptRoomProblem"; //验收房屋巡查问题
	public final static String DELETE_HOUSE_PROBLEM_TYPE =BASE_URL + "/sr/accept/delRoomProblem"; // 删除房屋巡查问题
	/**
	 * Same path as COMPLAINT_TYPEL above; editing one without the other makes them diverge.
	 */
	public static final String SELECT_HOUSE_PROBLEM_TYPE =BASE_URL +"/public/getDictItemList";  //选择房屋问题分类
	public static final String GET_PARAMS_VALUE =BASE_URL +"/public/getParamsValue";
	public static final String RENT_HOUSE_LIST=BASE_URL+"/sr/rent/getRentRoomList";//出租房列表
 	/**
 	 * Parking counterpart of RENT_HOUSE_LIST: same /sr/rent prefix, ending in getRentCpList
 	 * instead of getRentRoomList.
 	 */
 	public static final String RENT_PARKING_LIST = BASE_URL+ "/sr/rent/getRentCpList";
 	public static final String LOGOUT_URL = BASE_URL + "/user/logout";  //退出接口
 	public static final String USER_CERTIFICATION_ASSETS_LIST_URL = BASE_URL + "/user/asset/getAuthAssetList"; //用户认证资产列表
 	public static final String USER_DELETE_CERTIFICATION_URL = BASE_URL + "/user/asset/delAuthAsset"; //用户删除认证
 	public static final String USE_PAY_COUPON_CARD_URL = BASE_URL + "/order/useEcRecodeInOrder"; //用户使用缴费卡
 	/**
 	 * Although it deals with assets, it sits under /login/ like the other login endpoints, not
 	 * under /user/asset/.
 	 */
 	public static final String BINDING_ASSTES_URL = BASE_URL + "/login/custAuth"; //用户绑定新房产
 	public static final String QUERY_PROVINCES_LIST_URL = BASE_URL + "/user/addr/getProvinceList"; //查询配送省份列表
	public static final String QUERY_CITY_LIST_URL = BASE_URL + "/user/addr/getCityList"; //查询所在市列表
	public static final String QUERY_AREA_LIST_URL = BASE_URL + "/user/addr/getAreaList"; //查询市所在地区列表
	public static final String MODIFY_SHIP_ADDRESS_URL = BASE_URL + "/user/addr/modifyAddr"; //修改配送地址
	public static final String GET_SHIP_ADDRESS_LIST_URL = BASE_URL + "/user/addr/getAddrList"; //配送地址列表
	public static final String GET_SHIP_ADDRESS_INFO_URL = BASE_URL + "/user/addr/getAddrInfo"; //配送地址详情
	public static final String DELETE_SHIP_ADDRESS_URL = BASE_URL + "/user/addr/delAddr"; //删除配送地址
	public static final String ADD_SHIP_ADDRESS_URL = BASE_URL + "/user/addr/addAddr"; //添加配送地址
	
	/**
	 * The three ...ByMe paths of the next lines cover the user's own listings, with
	 * getRentRoomByMe for rooms and getRentCpByMe for parking.
	 */
	public static final String MY_HOUSE_RELEASE_LIST = BASE_URL + "/sr/rent/getRentRoomByMe";  //我出租的房间列表
	public static final String UPDATE_RENT_STATUS = BASE_URL + "/sr/rent/updateRentStatus";  //修改出租信息状态
	public static final String MY_PAKRING_RELEASE_LIST = BASE_URL +"/sr/rent/getRentCpByMe";  // 我出租的停车位
	public static final String PARKING_DETAILS = BASE_URL +"/sr/rent/getRentCpInfo";  // 获取停车位详情
 	public static final String HOUSE_DETAILS = BASE_URL +"/sr/rent/getRentRoomInfo";  // 获取房屋详情
	public static final String HOUSE_RELEASE= BASE_URL +"/sr/rent/publishRentInfo";  //发布房屋出租信息
	public static final String UPDATE_LIST_ASSOCIATION_HOUSEHOLD = BASE_URL +"/user/asset/authCustModify";  //修改关联居户
	/**
	 * GAT_LIST_ASSOCIATION_HOUSEHOLD and GET_ASSOCIATION_RESIDENTS_URL hold the identical path, so
	 * either name reaches the same endpoint; change both together.
	 */
	public static final String GAT_LIST_ASSOCIATION_HOUSEHOLD = BASE_URL +"/user/asset/getAuthCustList";  //获取关联居户列表
	public static final String GET_ASSOCIATION_RESIDENTS_URL = BASE_URL +"/user/asset/getAuthCustList";  //获取关联居户列表
 	public static final String ADD_LIST_ASSOCIATION_HOUSEHOLD = BASE_URL +"/user/asset/authCustAdd";  //增加关联居户
 	public static final String GAT_DATA_ASSOCIATION_HOUSEHOLD = BASE_URL +"/user/asset/getAuthCustInfo";  //获取关联居户详情
 	public static final String DELETE_LIST_ASSOCIATION_HOUSEHOLD = BASE_URL +"/user/asset/authCustDel";  //删除关联居户
  	public static final String ET_USER_INFGO = BASE_URL +"/login/getCustInfo";  //获取用户详细信息
	
	/**
	 * GET_CITY_AREA_LIST_URL and GET_CITY_LIST_URL use /login/ paths, separate from the
	 * /user/addr/ city and area paths of QUERY_CITY_LIST_URL and QUERY_AREA_LIST_URL above.
	 */
	public static final String GET_CITY_AREA_LIST_URL = BASE_URL + "/login/getAreaList"; // 获取城市地区信息
	
	public static final String GET_CITY_LIST_URL = BASE_URL + "/login/getCityList"; // 获取城市信息

	public static final String PAY_CALLBACK_URL = BASE_URL + "/order/payCallback"; //支付回调接口

	public static final String SELECT_COMMUNITY_URL = BASE_URL + "/login/chooseXq"; //选择小区接口

	public static final String GET_COMMUNITY_LIST_URL = BASE_URL + "/login/getXqList"; // 获取小区列表

	public static final String GET_HISTORY_ACCESS_COMMUNITY_LIST_URL = BASE_URL + "/index/getVisitXqList";

	/**
	 * These four paths come in pairs: getBdUnitListByXq and getCpAreaListByXq are keyed by
	 * community, then getRoomListByUnit and getCpListByCpArea by the chosen unit or car area.
	 */
	public static final String GET_BUILDING_UNIT_LIST_URL = BASE_URL + "/login/getBdUnitListByXq"; //获取相关楼栋列表方法
	public static final String GET_ROOM_LIST_URL = BASE_URL + "/login/getRoomListByUnit"; //获取楼栋房号列表
	public static final String GET_STALL_AREA_LIST_URL = BASE_URL + "/login/getCpAreaListByXq"; //获取相关车区列表方法
	public static final String GET_STALL_LIST_URL = BASE_URL + "/login/getCpListByCpArea"; //获取车区车库列表方法

	public static final String GET_ASSTES_INFO_URL = BASE_URL + "/login/getAssetInfo"; // 获取房产信息基础接口

	public static final String GET_ASSETS_HOLDER_MOBILE_URL = BASE_URL + "/login/getAssetHolderMobile"; // 获取房产业主联系方式基础接口

	/**
	 * Looks fees up by asset, while QUERY_FEE_TYPE_URL below uses getFeeListByFeeType; the names
	 * are close but the paths differ.
	 */
	public static final String QUERY_FEE_TYPE_ALL_URL = BASE_URL + "/sr/fee/getFeeListByAsset"; //查询缴费类型列表和查询欠费
	
	public static final String GET_ENERGY_CONSUMPTION_INFO_URL = BASE_URL + "/sr/energy/getEnergyInfo"; //查询能源消耗
	
	public static final String PERPARE_PAY_LIST_URL = BASE_URL + "/sr/fee/perpayList"; //预缴费列表

	public static final String QUERY_FEE_TYPE_URL = BASE_URL + "/sr/fee/getFeeListByFeeType"; //查询缴费列表
	
	/**
	 * Carries no note; its path sits under /sr/fee with the other fee endpoints.
	 */
	public static final String QUERY_PAYMENT_HISTORY_URL = BASE_URL + "/sr/fee/getRecHisList"; 
	
	public static final String GET_ASSETS_TOTEL_FEE_URL = BASE_URL + "/sr/fee/getTotelFeeByAsset"; //查询房产总费用
	
}
