/*
 * Builds every endpoint URL from one base chosen once, at class load. HOST is the llyz.backend
 * property plus "/appService/", or the default host when the property is unset. Each constant
 * below is HOST with the endpoint name appended, and SERVICE_HOST follows the same rule without
 * the "/appService" segment. Because all fields are static final, setting the property after the
 * class has loaded changes none of them.
 */
package com.dalvovan.llyz.constant;

/**
 * 接口地址
 */
public class API {

    /**
     * The backend setting: the system property "llyz.backend" (for example http://127.0.0.1:8080).
     * Unset, the app calls the hosts it names below.
     */
    public static final String BACKEND = System.getProperty("llyz.backend");

    public static final String HOST = BACKEND == null ? "http://app.example/appService/" : BACKEND + "/appService/";

    /** Host of the signed pages (SignatureUtil.buildUrlSignature). */
    public static final String SERVICE_HOST = BACKEND == null ? "http://m.service.example/" : BACKEND + "/";

    /**
     * Each name is appended exactly as written, case and spelling included, so the string after
     * HOST is the request path itself; changing a constant's value changes which path is called.
     */
    public static final String Levmessage = HOST + "Levmessage";
    public static final String aboutUs = HOST + "aboutUs";
    public static final String addCustomerSend = HOST + "addCustomerSend";
    public static final String addblack = HOST + "addblack";
    public static final String agentcourierlist = HOST + "agentcourierlist";
    public static final String agreement = HOST + "agreement";
    /**
     * agreement and agreementUI are two separate paths. Every field name here matches the string
     * it appends, so a field can be found by the path it calls.
     */
    public static final String agreementUI = HOST + "agreementUI";
    public static final String batchUpdateExpressCustomerSinceLift = HOST + "batchUpdateExpressCustomerSinceLift";
    public static final String bindagentcourier = HOST + "bindagentcourier";
    public static final String blacklist = HOST + "blacklist";
    public static final String companySkip = HOST + "companySkip";
    public static final String courierinfo = HOST + "courierinfo";
    public static final String customerServiceUI = HOST + "customerServiceUI";
    public static final String deleteExpress = HOST + "deleteExpress";
    public static final String deleteblack = HOST + "deleteblack";
    public static final String dynamicstatistical = HOST + "dynamicstatistical";
    public static final String expPageList = HOST + "expPageList";
    public static final String expree = HOST + "expree";
    public static final String getExpress = HOST + "getExpress";
    public static final String getExpressInfoByNo = HOST + "getExpressInfoByNo";
    public static final String getLoginCode = HOST + "getLoginCode";
    public static final String getMobileCheckCode = HOST + "getMobileCheckCode";
    public static final String getNewestVersionInfo = HOST + "getNewestVersionInfo";
    public static final String getOptionss = HOST + "getOptionss";
    public static final String getTotal = HOST + "getTotal";
    public static final String getdeptinfoList = HOST + "getdeptinfoList";
    public static final String instantMessageCount = HOST + "instantMessageCount";
    public static final String instantMessageInfo = HOST + "instantMessageInfo";
    public static final String instantMessageList = HOST + "instantMessageList";
    public static final String instantMessagePage = HOST + "instantMessagePage";
    public static final String login = HOST + "login";
    public static final String loginout = HOST + "loginout";
    public static final String messagePage = HOST + "messagePage";
    public static final String modPwd = HOST + "modPwd";
    public static final String notice = HOST + "notice";
    public static final String noticeInfo = HOST + "noticeInfo";
    public static final String perfectAgentInfo = HOST + "perfectAgentInfo";
    public static final String personMes = HOST + "personMes";
    public static final String queryExpressSendList = HOST + "queryExpressSendList";
    public static final String receiveadd = HOST + "receiveadd";
    public static final String receivelist = HOST + "receivelist";
    public static final String register = HOST + "register";
    public static final String relay = HOST + "relay";
    public static final String sendSMS = HOST + "sendSMS";
    public static final String sentexpress = HOST + "sentexpress";
    public static final String setExpress = HOST + "setExpress";
    public static final String statistics = HOST + "statistics";
    public static final String statusList = HOST + "statusList";
    public static final String submitRetrieve = HOST + "submitRetrieve";
}
