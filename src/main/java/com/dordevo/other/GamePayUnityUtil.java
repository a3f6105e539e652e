/*
 * Holds the fixed billing tables and result codes that the pay flow shares. The five String arrays
 * are parallel, with 11 entries each, so one billing index picks the same item's pay code, carrier
 * codes, price and item name. OtherPayUtil reads PAY_CODE_LIST and PAY_CODEY_LIST with the index
 * it is given.
 */
package com.dordevo.other;

public class GamePayUnityUtil{
	public static final String SDK_NAME = "dangle";

	/**
	 * These codes start every result string sent to Unity, followed by a comma and a detail, e.g.
	 * "0,<title>" on SDK success or "1,<responseCode>" on a doBilling failure.
	 */
	public static final String SUCCESS_CODE = "0";
	public static final String FAILED_CODE = "1";
	public static final String OTHER_CODE = "2";
	public static final int NEED_ONLINE = 1;  //是否需要联网判定
	public static final int NEED_MOREGAME = 0; //是否需要更多游戏
	public static final int NEED_DEBUG = 0;  //计费是否需要调试
	public static final int NEED_BIGPAY = 1;
	public static final int NEED_ORDER = 0;
	public static final int CHINA_MOBILE = 1;   //移动
	public static final int CHINA_UNICOM = 2;   //联通
	public static final int CHINA_TELECOM = 3;  //电信

	/* 当乐计费点 */
	public static final String[] PAY_CODE_LIST = {
		"2016_0_HGwTpizk",
		"2016_0_GViOrY1u",
		"2016_0_JlL4D9TK",
		"2016_0_ZPLX8Uw9",
		"2016_0_qsSUFgAV",
		"2016_0_6DPBF9lm",
		"2016_0_UlABII8O",
		"2016_0_k3oMwUxp",
		"2016_0_jpF94hLg",
		"2016_0_UwiNPa6v",
		"2016_0_O77vpeRj",
	};

	/**
	 * Indexes 4 to 6 share "000" here, while PAY_CODEL_LIST gives those indexes distinct codes.
	 */
	public static final String[] PAY_CODEY_LIST = {
		"001",
		"002",
		"003",
		"004",
		"000",
		"000",
		"000",
		"017",
		"018",
		"019",
		"020",
	};

	public static final String[] PAY_CODEL_LIST = {
		"001",
		"002",
		"003",
		"004",
		"026",
		"027",
		"028",
		"029",
		"030",
		"031",
		"032",

	};

	public static final String[] PAY_AMOUNT_LIST = {
		"5",//价格5元
		"10",//价格10元
		"15",//价格15元
		"20",//价格20元
		"88",//价格88元
		"188",//价格188元
		"388",//价格388元
		"10",//价格10元
		"15",//价格15元
		"30",//价格30元
		"1"//价格1元
	};

	public static final String[] PAY_CODED_LIST = {
		"TOOL1",//道具1
		"TOOL2",//道具2
		"TOOL3",//道具3
		"TOOL4",//道具4
		"TOOL5",//道具5
		"TOOL6",//道具6
		"TOOL7",//道具7
		"TOOL8",//道具8
		"TOOL9",//道具9
		"TOOL10",//道具10
		"TOOL11"//道具11
	};

}
