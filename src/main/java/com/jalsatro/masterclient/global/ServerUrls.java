/*
 * Builds every backend endpoint by appending a path to one base address, grouped by feature:
 * account, professions and certification, orders, cases, guarantee, money and images. All values
 * are static final Strings computed once when the class loads, so setting the system property
 * after that changes none of them.
 */
package com.jalsatro.masterclient.global;

/**
 * Addresses of the backend. The base comes from the setting "masterclient.server.url".
 */
public class ServerUrls {

    /**
     * Falls back to a fixed local address when the property is unset. The base must end in a
     * slash, because every path below is appended without a leading one; a base lacking it would
     * run host and path together.
     */
    public static final String BASE_URL = System.getProperty("masterclient.server.url", "http://127.0.0.1:8686/");

    // account
    public static final String LOGIN_URL = BASE_URL + "worker/login";
    public static final String LOGOUT_URL = BASE_URL + "worker/logout";
    public static final String SEND_SMS_URL = BASE_URL + "sms/send";
    public static final String REGISTER_URL = BASE_URL + "worker/register";
    public static final String EDIT_PWD_URL = BASE_URL + "worker/editPwd";
    public static final String SAFE_CENTER_URL = BASE_URL + "worker/safeCenter";
    public static final String UPLOAD_HEAD_PIC_URL = BASE_URL + "worker/uploadHeadPic";
    public static final String WORKER_INDEX_URL = BASE_URL + "worker/index";
    public static final String VERSION_URL = BASE_URL + "app/version";
    public static final String FEEDBACK_SUBMIT_URL = BASE_URL + "feedback/submit";
    public static final String PUSH_LIST_URL = BASE_URL + "push/list";

    // professions and certification
    public static final String WORK_TYPE_LIST_URL = BASE_URL + "workType/list";
    public static final String GET_WORK_TYPE_URL = BASE_URL + "worker/workType";
    public static final String FIRST_IMPROVE_URL = BASE_URL + "worker/improve";
    public static final String UPLOAD_VALIDATE_URL = BASE_URL + "upload/certificate";
    /**
     * Despite its generic name, UPLOAD_URL goes to upload/idCard; certificates, head pictures and
     * case pictures each have their own upload path.
     */
    public static final String UPLOAD_URL = BASE_URL + "upload/idCard";
    public static final String CERTIFICATION_URL = BASE_URL + "worker/certification";

    // orders
    public static final String PICK_LIST_URL = BASE_URL + "order/pickList";
    public static final String PICKED_LIST_URL = BASE_URL + "order/pickedList";
    public static final String ORDER_LIST_URL = BASE_URL + "order/list";
    public static final String ORDER_DETAIL_URL = BASE_URL + "order/detail";
    public static final String UPDATE_ORDER_URL = BASE_URL + "order/update";
    public static final String GRAB_ORDER_URL = BASE_URL + "order/grab";
    public static final String GRAB_CANCEL_URL = BASE_URL + "order/grabCancel";
    public static final String REFUND_DETAIL_URL = BASE_URL + "refund/detail";
    public static final String REFUND_DECISION_URL = BASE_URL + "refund/decision";
    public static final String REFUND_LIST_URL = BASE_URL + "refund/list";
    public static final String ACHIEVEMENT_URL = BASE_URL + "worker/achievement";

    // cases
    public static final String CASE_LIST_URL = BASE_URL + "case/list";
    public static final String CASE_UPLOAD_URL = BASE_URL + "case/upload";
    public static final String CASE_PIC_UPLOAD_URL = BASE_URL + "upload/case";
    public static final String DEL_CASE_URL = BASE_URL + "case/delete";

    // guarantee master
    public static final String GUARANTEE_CUT_URL = BASE_URL + "guarantee/cut";
    public static final String GUARANTEE_NO_URL = BASE_URL + "guarantee/orderNo";
    public static final String GUARANTEE_ALIPAY_URL = BASE_URL + "guarantee/alipay";
    public static final String GUARANTEE_WXPAY_URL = BASE_URL + "guarantee/wxpay";
    public static final String GUARANTEE_REFUND_URL = BASE_URL + "guarantee/refund";

    // money
    public static final String GET_BALANCE_URL = BASE_URL + "money/balance";
    /**
     * The withdraw list is served from money/bills, while the withdraw request itself goes to
     * money/withdraw.
     */
    public static final String WITHDRAW_LIST_URL = BASE_URL + "money/bills";
    public static final String WITHDRAW_APPLY_URL = BASE_URL + "money/withdraw";
    public static final String BANK_CARD_LIST_URL = BASE_URL + "bankCard/list";
    public static final String BANK_NAME_URL = BASE_URL + "bankCard/bankName";
    /**
     * Named CHECK but points at bankCard/bind, the counterpart of bankCard/unbind in
     * UN_BUNDLING_URL.
     */
    public static final String CHECK_BANK_CARD_URL = BASE_URL + "bankCard/bind";
    public static final String UN_BUNDLING_URL = BASE_URL + "bankCard/unbind";
    public static final String SET_MONEY_PWD_URL = BASE_URL + "moneyPwd/set";
    public static final String CHECK_MONEY_PWD_URL = BASE_URL + "moneyPwd/check";
    public static final String SEND_MONEY_SMS_URL = BASE_URL + "moneyPwd/sendSms";
    public static final String CHECK_MONEY_SMS_URL = BASE_URL + "moneyPwd/checkSms";

    // images
    public static final String WORKER_HEAD_IMG_URL = BASE_URL + "img/head/";
    public static final String SHOP_LOGO_URL = BASE_URL + "img/shop/";
    public static final String BANNER_IMG_URL = BASE_URL + "img/banner/";
    public static final String ORDER_DEMAND_IMG_URL = BASE_URL + "img/demand/";
    public static final String CERTIFICATE_IMG_URL = BASE_URL + "img/certificate/";
    public static final String WORKER_CASE_IMG_URL = BASE_URL + "img/case/";
}
