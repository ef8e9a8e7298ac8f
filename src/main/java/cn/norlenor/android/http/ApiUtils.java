/*
 * Holds the server API names as string constants and, on construction, builds a lookup from each
 * name to an ApiVO that records the name and a boolean flag. The three init methods fill the map
 * in turn through addApis, and callers get an entry back with getApis. Four names are registered
 * with the flag set to true: the goods category, address area, express units and data-check APIs.
 */
package cn.norlenor.android.http;

import java.util.HashMap;

/**
 * Each ApiUtils instance builds its own map in the constructor; the constants are shared statics.
 */
public class ApiUtils {
    public static final String API_PDC_DELETEIMAGE = "sale_deleteImage";
    public static final String API_SYS_SERVICETEL = "other_servicetel";
    public static final String API_REFER_IMAGE = "sale_referImages";


    public static final String API_SYSTEM_MSG_LIST = "chat_sysItems";
    public static final String API_SYSTEM_MSG_CONTENT = "chat_syscontent";

    public static final String API_PDC_CHATTREE = "chat_tree";
    public static final String API_FEEDBACK_SURVEY = "chat_outline";
    public static final String API_CHAT_LIST = "chat_items";
    public static final String API_PDC_FEEDBACK = "chat_publish";

    public static final String API_PDC_CATEGORY = "goods_category";
    public static final String API_PDC_FACADE = "goods_facade";
    public static final String API_PDC_ITEMS = "goods_items";
    public static final String API_PDC_DETAIL = "goods_detail";

    public static final String API_PDC_TYPELIST = "sale_typeList";
    public static final String API_PDC_ONSALE = "sale_onsale";
    public static final String API_PDC_WARRANTY_AMOUNT = "order_warranty";

    public static final String API_SYS_EXPRESS_INFO = "express_units";
    public static final String API_SYS_DATACHECK = "other_watchdata";
    public static final String API_SYS_FEEDBACK = "other_feedback";

    //user
    public static final String API_USER_HEAD = "account_head";
    public static final String API_USER_LOGIN = "account_login";
    public static final String API_USER_LOGOUT = "account_logout";
    public static final String API_USER_REGISTER = "account_register";
    public static final String API_USER_AUTO_LOGIN = "account_loginauto";
    public static final String API_USER_CHECK_USERNAME = "account_isexists";
    public static final String API_USER_RESET_PWD = "account_pwdreset";
    public static final String API_USER_MODIFY = "account_modify";

    public static final String API_USER_ADDRESS_AREA = "user_addrarea";
    public static final String API_USER_ADDREDIT = "user_addredit";
    public static final String API_USER_ADDRLIST = "user_addrlist";
    public static final String API_USER_ADDRDEL = "user_addrdel";

    public static final String API_USER_SUBMIT_ORDER = "order_submit";
    public static final String API_SYS_SALE_POSTADDR = "sale_postaddr";
    public static final String API_USER_ORDER_POST = "order_post";
    public static final String API_USER_ORDER_RECEIVE = "order_receive";
    public static final String API_USER_PUB_PUBLISH = "sale_publish";
    public static final String API_USER_ADD_PDCINFO = "sale_submit";
    public static final String API_USER_PUB_DETAIL = "sale_detail";
    public static final String API_USER_ADD_EXPRESSINFO = "sale_post";


    public static final String API_USER_SET_DEFADDR = "user_addrselect";
    public static final String API_USER_GET_DEFADDR = "user_addrget";
    public static final String API_USER_ORDERLIST = "order_items";
    public static final String API_USER_ORDER_DETAIL = "order_detail";
    public static final String API_USER_ORDER_PAY = "order_pay";
    public static final String API_USER_ORDER_CANCEL = "order_cancel";

    public static final String API_USER_FAVLIST = "fav_items";
    public static final String API_USER_FAVDEL = "fav_del";
    public static final String API_USER_FAVADD = "fav_add";

    public static final String API_USER_PUBLISH_LIST = "sale_items";
    /**
     * Same string as API_USER_HEAD, so both constants name one API and one map entry.
     */
    public static final String API_USER_ACCOUNT_HEAD = "account_head";

    public static final String API_SYS_EXPRESS_QUERY = "express_query";

    public static final String API_USER_REPAIRINFO = "user_repairinfo";


    /**
     * Keyed by API name; the value's own name always equals its key because addApis builds both
     * from the same string.
     */
    public HashMap<String, ApiVO> apiMap;

    /**
     * The map is filled before the constructor returns, so getApis works right away.
     */
    public ApiUtils() {
        apiMap = new HashMap<>();
        initApis();
    }

    /**
     * Returns null for any name that was never registered, so callers must handle a missing entry.
     */
    public ApiVO getApis(String api_name) {
        return apiMap.containsKey(api_name) ? apiMap.get(api_name) : null;
    }


    /**
     * Wraps the name and flag in a new ApiVO; registering a name a second time replaces the
     * earlier entry.
     */
    private void addApis(String api_name, boolean bData) {
        ApiVO vo = new ApiVO(api_name, bData);
        apiMap.put(api_name, vo);
    }


    /**
     * Product, account and system APIs are added in that order; since the names differ across the
     * groups, the order does not change the result.
     */
    private void initApis() {

        initProductApis();
        initAccountApis();
        initSystemApis();
    }


    private void initProductApis() {
        addApis(ApiUtils.API_PDC_FACADE, false);
        // The only product API registered with the flag set to true.
        addApis(ApiUtils.API_PDC_CATEGORY, true);
        addApis(ApiUtils.API_PDC_DETAIL, false);
        addApis(ApiUtils.API_PDC_ITEMS, false);
        addApis(ApiUtils.API_PDC_TYPELIST, false);
        addApis(ApiUtils.API_PDC_FEEDBACK, false);
        addApis(ApiUtils.API_PDC_ONSALE, false);
        addApis(ApiUtils.API_PDC_DELETEIMAGE, false);
        addApis(ApiUtils.API_PDC_CHATTREE, false);
        addApis(ApiUtils.API_PDC_WARRANTY_AMOUNT, false);
    }

    private void initAccountApis() {
        addApis(ApiUtils.API_USER_AUTO_LOGIN, false);
        addApis(ApiUtils.API_USER_CHECK_USERNAME, false);
        // API_USER_HEAD and API_USER_ACCOUNT_HEAD share one value, so the later call overwrites
        // this entry with an equal one.
        addApis(ApiUtils.API_USER_HEAD, false);
        addApis(ApiUtils.API_USER_LOGIN, false);
        addApis(ApiUtils.API_USER_LOGOUT, false);
        addApis(ApiUtils.API_USER_MODIFY, false);
        addApis(ApiUtils.API_USER_REGISTER, false);
        addApis(ApiUtils.API_USER_RESET_PWD, false);
        // The only account API registered with the flag set to true.
        addApis(ApiUtils.API_USER_ADDRESS_AREA, true);
        addApis(ApiUtils.API_USER_ADDREDIT, false);
        addApis(ApiUtils.API_USER_ADDRLIST, false);
        addApis(ApiUtils.API_USER_ADDRDEL, false);
        addApis(ApiUtils.API_USER_SET_DEFADDR, false);
        addApis(ApiUtils.API_USER_GET_DEFADDR, false);
        addApis(ApiUtils.API_USER_ORDERLIST, false);
        addApis(ApiUtils.API_USER_SUBMIT_ORDER, false);
        addApis(ApiUtils.API_USER_ORDER_DETAIL, false);
        addApis(ApiUtils.API_USER_ORDER_PAY, false);
        addApis(ApiUtils.API_USER_ORDER_CANCEL, false);
        addApis(ApiUtils.API_USER_ORDER_RECEIVE, false);
        addApis(ApiUtils.API_USER_ORDER_POST, false);
        addApis(ApiUtils.API_USER_FAVLIST, false);
        addApis(ApiUtils.API_USER_FAVDEL, false);
        addApis(ApiUtils.API_USER_FAVADD, false);
        addApis(ApiUtils.API_USER_ACCOUNT_HEAD, false);
        addApis(ApiUtils.API_USER_REPAIRINFO, false);
        addApis(ApiUtils.API_USER_PUBLISH_LIST, false);
        addApis(ApiUtils.API_USER_ADD_PDCINFO, false);
        addApis(ApiUtils.API_USER_PUB_DETAIL, false);
        addApis(ApiUtils.API_USER_ADD_EXPRESSINFO, false);
        addApis(ApiUtils.API_USER_PUB_PUBLISH, false);

    }

    private void initSystemApis() {
        addApis(ApiUtils.API_SYSTEM_MSG_LIST, false);
        addApis(ApiUtils.API_SYSTEM_MSG_CONTENT, false);
        addApis(ApiUtils.API_FEEDBACK_SURVEY, false);
        addApis(ApiUtils.API_CHAT_LIST, false);
        addApis(ApiUtils.API_REFER_IMAGE, false);
        addApis(ApiUtils.API_SYS_FEEDBACK, false);
        addApis(ApiUtils.API_SYS_SERVICETEL, false);
        // Express units and data check are the only system APIs registered with the flag set to
        // true.
        addApis(ApiUtils.API_SYS_EXPRESS_INFO, true);
        addApis(ApiUtils.API_SYS_DATACHECK, true);
        addApis(ApiUtils.API_SYS_EXPRESS_QUERY, false);
        addApis(ApiUtils.API_SYS_SALE_POSTADDR, false);
    }


}
