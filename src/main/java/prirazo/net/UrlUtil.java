/*
 * Holds server endpoint paths built on oa_port_pro. Each path begins with the port and context
 * segment rather than a host, so a host such as DEFAULT_IP or VPN_IP must be prefixed before use.
 */
package prirazo.net;

public class UrlUtil {
    public static String DEFAULT_IP = "http://192.168.20.200";
    public static String VPN_IP = "203.0.113.10";
    public static String oa_port_pro = ":8181/armedpolice/";

    /**
     * These finals are computed once at class load, so later changes to the non-final oa_port_pro
     * do not reach them.
     */
    public static final String verison = oa_port_pro + "sys/messageReceived/versionVerify.htm";//版本检测
    public static final String login = oa_port_pro + "sys/user/loginVerify.htm";//登陆
    public static final String exit = oa_port_pro + "sys/user/exitVerify.htm";//注销

    public static final String sendMsgByfiles = oa_port_pro + "sys/messageReceived/fileUpload.htm";//发送消息--包括图片和文件
    public static final String sendMsgNofiles = oa_port_pro + "sys/messageReceived/saveMessageReceived.htm";//发送消息--不符合文件上传条件的数据上传时用
    public static final String getMessage = oa_port_pro + "sys/messageReceived/getData.htm";//获取信息列表
    public static final String getConstacts = oa_port_pro + "sys/user/getAllUser.htm";//获取联系人列表
    public static final String getSigneds = oa_port_pro + "sys/dutyroster/getData.htm";//获取签到列表
}
