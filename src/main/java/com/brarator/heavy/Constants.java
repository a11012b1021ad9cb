/*
 * Holds the app's shared string constants: the server and version-file endpoints the web activity
 * uses, preference keys, and the JavaScript bridge name along with the method and action names
 * traded with the page's H5 code.
 */
package com.brarator.heavy;

public class Constants {

    //    --------------------生产信息------------
    public static final String BASE_URL = "https://iot.example:7443/iotsso";
    public static final String APP_VERSIONINFO = "https://updates.example/app/versionInfo.xml";

    /*--------------------------------------------sharepe------------------------------------------------------*/
    public static final String SHARE_KEY_NOTIFI_STATUS = "notifyStatus";
    public static final String SHARE_KEY_ISFIRST = "isfirst";


    /*--------------------------------------------------jsbrige----------------------------------------------*/
    /*jsbrige**/
    public static final String JS_BRIGENAME = "citicHeavy";

    /*H5文件中的==》调用app的方法名*/
    public static final String JS_METHED_GET_NOTIFISTATUS="getNotifySetting";//获取消息状态方法
    public static final String JS_METHED_REGISTARTIONID="registartionId";//获取推送注册ID
    /**
     * When this arrives as an action, the activity sends the stored notification payload once and
     * then clears it. The same name also carries fresh push extras to the page.
     */
    public static final String JS_METHED_CALLMEMESSAGE="callMeMessage";//消息点击后 携带参数请求app调用H5

    /*button action**/
    public static final String JS_ACTION_SCREENLANDSCAPE = "screenLandscape";
    /**
     * Only ever sent back to the page after a rotation or a back press. The activity never matches
     * it as an incoming action.
     */
    public static final String JS_ACTION_SCREENPORTRAIT = "screenPortrait";
    public static final String JS_ACTION_CLEARCOOKIES = "clearCookies";
    public static final String JS_ACTION_SET_NOTIFISTATUS = "setNotifySetting";//设置消息状态


}
