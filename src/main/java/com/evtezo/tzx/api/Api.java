/*
 * Holds the server address and the query strings that name each remote action. A request URL is
 * API_URL followed by one of these strings, as in API_URL + LOGIN, which HttpUtils passes to
 * ActionUtils. Each action string picks a route through its _R, _M, _C and _A parameters, and the
 * _C value groups the actions into the modules marked by the section headers.
 */
package com.evtezo.tzx.api;

public class Api {

    /**
     * Every other URL here is built from this value, so changing the host changes all requests at
     * once.
     */
    public static final String BASE_URL = "http://www.app-host.example";
    /**
     * Ends in the question mark, so each constant below starts directly with its first parameter
     * and appending one forms the whole query string.
     */
    public static final String API_URL = BASE_URL + "/dxxt/api.php?";

    /**
     * The two upload actions use the App route with the Common module and User controller, unlike
     * the JDI module actions below.
     */
    public static final String UPLOAD_IMAGE = "_R=App&_M=Common&_C=User&_A=uploadImage";

    public static final String UPLOAD_FILE = "_R=App&_M=Common&_C=User&_A=uploadFile";
    // ##########################个人模块##########################
    // 登录
    public static final String LOGIN = "_R=Modules&_M=JDI&_C=Person&_A=login";

    // 自动登录
    public static final String VERIFY = "_R=Modules&_M=JDI&_C=Person&_A=verifyPhoneLogin";

    // 激活用户
    public static final String ACTIVE = "_R=Modules&_M=JDI&_C=Person&_A=active";

    // 修改密码
    public static final String UPDATE_PASSWORD = "_R=Modules&_M=JDI&_C=Person&_A=updatePassword";

    // 修改昵称个人宣言
    public static final String UPDATE = "_R=Modules&_M=JDI&_C=Person&_A=updateInfo";

    // 获取朋友圈或公告的新消息
    public static final String NEW_CIECLE_NOTICE = "_R=Modules&_M=JDI&_C=Person&_A=newMsg";

    // 获取某用户信息
    public static final String GET_USER_BY_ID = "_R=Modules&_M=JDI&_C=Person&_A=getUserById";

    // 修改头像
    public static final String UPDATE_USER_HEAD = "_R=Modules&_M=JDI&_C=Person&_A=setLogo";

    // ########################用户社区模块########################
    // 发布朋友圈动态
    public static final String PUBLISH = "_R=Modules&_M=JDI&_C=Quan&_A=addQuan";

    // 获取朋友圈动态
    public static final String CIRCLE = "_R=Modules&_M=JDI&_C=Quan&_A=lists";

    // 获取好友的朋友圈动态
    public static final String FRIEND_CIRCLE = "_R=Modules&_M=JDI&_C=Quan&_A=friendLists";

    // 根据ID获取发布内容
    public static final String GET_CIRCLE = "_R=Modules&_M=JDI&_C=Quan&_A=getQuanById";

    // ########################评论模块##########################
    // 获取对应Quan评论列表
    public static final String COMMENT = "_R=Modules&_M=JDI&_C=Comment&_A=lists";
    // 发布评论
    public static final String ADD_COMMENT = "_R=Modules&_M=JDI&_C=Comment&_A=addComment";
    // 根据ID获取评论
    public static final String GET_COMMENT = "_R=Modules&_M=JDI&_C=Comment&_A=getCommentById";

    // ########################朋友模块##########################
    // 申请用户为好友
    public static final String ADD_FRIEND = "_R=Modules&_M=JDI&_C=Friend&_A=applyFriend";

    // 获取我的好友
    public static final String FRIEND = "_R=Modules&_M=JDI&_C=Friend&_A=myFriends";

    // 查找好友
    public static final String SEARCH_FRIEND = "_R=Modules&_M=JDI&_C=Friend&_A=search";

    // 同意好友申请
    public static final String CONCERN = "_R=Modules&_M=JDI&_C=Friend&_A=concern";

    // 删除好友
    public static final String DELETE_FRIEND = "_R=Modules&_M=JDI&_C=Friend&_A=deleteFriend";

    // #########################公告模块##########################
    // 获取多种公告
    public static final String NOTICE = "_R=Modules&_M=JDI&_C=GongGao&_A=lists";
    // 获取更多动态分类
    public static final String LABEL = "_R=Modules&_M=JDI&_C=GongGao&_A=getLabel";
    // 根据Label获取新闻
    public static final String MORE = "_R=Modules&_M=JDI&_C=GongGao&_A=news";
    // 根据id获取新闻
    public static final String GET_MORE = "_R=Modules&_M=JDI&_C=GongGao&_A=getNewsById";

    // 根据id获取公告
    public static final String GET_NOTICE = "_R=Modules&_M=JDI&_C=GongGao&_A=getNoticeById";


    // #########################消息模块###########################
    public static final String MESSAGE = "_R=Modules&_M=JDI&_C=Notice&_A=get_notices";
    // 获取消息未读
    public static final String GET_UNREAD = "_R=Modules&_M=JDI&_C=Notice&_A=getUnReadNotice";

    // 删除消息
    public static final String DELETE_MESSAGE = "_R=Modules&_M=JDI&_C=Notice&_A=deleteNotice";

    // #########################历史消息模块###########################
    public static final String HISTORY = "_R=Modules&_M=JDI&_C=Person&_A=publish";


    // #########################课程表模块###########################
    public static final String COURSE = "_R=Modules&_M=JDI&_C=Class&_A=getCourse";
    /**
     * Sits in the course section but calls the Person controller, like LOGIN and HISTORY.
     */
    public static final String SCHOOL = "_R=Modules&_M=JDI&_C=Person&_A=school";

    public static final String DELETE_COURSE = "_R=Modules&_M=JDI&_C=Class&_A=deleteCousrse";

    // #########################查询公告模块###########################
    public static final String SEARCH_NOTICE = "_R=Modules&_M=JDI&_C=GongGao&_A=search";


}
