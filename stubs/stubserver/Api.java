// Stands in for the app's backend (stubserver): the endpoint handlers, computed from the Store.
package stubserver;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import stubserver.MasterServer.Handler;
import stubserver.MasterServer.Reply;
import stubserver.MasterServer.Req;
import stubserver.MasterServer.Upload;

/** One method per endpoint; a refusal is thrown as {@link Fail} and answered with success=false. */
class Api {

    /** Answer to a missing, stale or foreign token; the app shows it through UiHelper.showForceLogoutDialog. */
    static final String TOKEN_INVALID = "登录已失效，请重新登录";

    static final int PAGE_SIZE = 10;
    static final long SMS_VALID_MS = 5 * 60_000L;
    static final long MONEY_PWD_CHANGE_MS = 10 * 60_000L;

    static class Fail extends RuntimeException {
        Fail(String message) {
            super(message);
        }
    }

    private final Store store;
    private final SecureRandom random = new SecureRandom();

    Api(Store store) {
        this.store = store;
    }

    void register(Map<String, Handler> r) {
        r.put("worker/login", this::login);
        r.put("worker/logout", this::logout);
        r.put("sms/send", this::sendSms);
        r.put("worker/register", this::register);
        r.put("worker/editPwd", this::editPwd);
        r.put("worker/safeCenter", this::safeCenter);
        r.put("worker/uploadHeadPic", this::uploadHeadPic);
        r.put("worker/index", this::index);
        r.put("app/version", this::version);
        r.put("feedback/submit", this::feedback);
        r.put("push/list", this::pushList);
        r.put("workType/list", this::workTypeList);
        r.put("worker/workType", this::getWorkType);
        r.put("worker/improve", this::improve);
        r.put("upload/certificate", this::uploadCertificate);
        r.put("upload/idCard", this::uploadIdCard);
        r.put("worker/certification", this::certification);
        r.put("order/pickList", req -> pickList(req, false));
        r.put("order/pickedList", req -> pickList(req, true));
        r.put("order/list", this::orderList);
        r.put("order/detail", this::orderDetail);
        r.put("order/update", this::updateOrder);
        r.put("order/grab", this::grab);
        r.put("order/grabCancel", this::grabCancel);
        r.put("refund/detail", this::refundDetail);
        r.put("refund/decision", this::refundDecision);
        r.put("refund/list", this::refundDetail);
        r.put("worker/achievement", this::achievement);
        r.put("case/list", this::caseList);
        r.put("case/upload", this::serviceInfo);
        r.put("upload/case", this::caseUpload);
        r.put("case/delete", this::deleteCase);
        r.put("guarantee/cut", this::guaranteeCut);
        r.put("guarantee/orderNo", this::guaranteeNo);
        r.put("guarantee/alipay", req -> guaranteePay(req, "alipay"));
        r.put("guarantee/wxpay", req -> guaranteePay(req, "wxpay"));
        r.put("guarantee/refund", this::guaranteeRefund);
        r.put("money/balance", this::balance);
        r.put("money/bills", this::bills);
        r.put("money/withdraw", this::withdraw);
        r.put("bankCard/list", this::bankCardList);
        r.put("bankCard/bankName", this::bankName);
        r.put("bankCard/bind", this::bindBankCard);
        r.put("bankCard/unbind", this::unbindBankCard);
        r.put("moneyPwd/set", this::setMoneyPwd);
        r.put("moneyPwd/check", this::checkMoneyPwd);
        r.put("moneyPwd/sendSms", this::sendMoneySms);
        r.put("moneyPwd/checkSms", this::checkMoneySms);
    }

    // ---------------------------------------------------------------- account

    private Reply login(Req req) {
        Store.Worker w = store.workerByTel(str(req, "loginName"));
        // the app sends the password under an empty field name
        if (w == null || !Store.sha256(str(req, "")).equals(w.pwdHash)) {
            throw new Fail("手机号或密码错误");
        }
        w.token = UUID.randomUUID().toString().replace("-", "");
        return ok("登录成功", userInfo(w, true));
    }

    private Reply logout(Req req) {
        Store.Worker w = auth(req);
        w.token = null;
        return ok("退出登录成功", null);
    }

    private Reply sendSms(Req req) {
        String tel = mobile(req, "loginName");
        store.smsCodes.put(tel, newCode(tel));
        return ok("验证码已发送", null);
    }

    private Reply register(Req req) {
        String tel = mobile(req, "loginName");
        String pwd = password(req, "pwd");
        if (store.workerByTel(tel) != null) {
            throw new Fail("该手机号已注册");
        }
        useCode(store.smsCodes, tel, str(req, "verifyCode"));
        Store.Worker w = new Store.Worker();
        w.id = store.newId();
        w.tel = tel;
        w.pwdHash = Store.sha256(pwd);
        w.userName = "师傅" + tel.substring(7);
        w.userPic = "worker" + w.id + ".jpg";
        store.workers.add(w);
        return ok("注册成功", userInfo(w, false));
    }

    private Reply editPwd(Req req) {
        String tel = mobile(req, "tel");
        String pwd = password(req, "pwd");
        Store.Worker w = store.workerByTel(tel);
        if (w == null) {
            throw new Fail("该手机号尚未注册");
        }
        useCode(store.smsCodes, tel, str(req, "verifyCode"));
        w.pwdHash = Store.sha256(pwd);
        w.token = null;
        return ok("密码重置成功", null);
    }

    private Reply safeCenter(Req req) {
        return ok("查询成功", userInfo(auth(req), false));
    }

    private Reply uploadHeadPic(Req req) {
        Store.Worker w = auth(req);
        // kept under the worker's one avatar name, which the app holds since login
        store.files.put("head/" + w.userPic, image(upload(req).data));
        return ok("头像上传成功", imgurl(w.userPic));
    }

    private Reply index(Req req) {
        Map<String, Object> home = new LinkedHashMap<>();
        List<Object> banners = new ArrayList<>();
        for (Store.Banner b : store.banners) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("name", b.name);
            m.put("url", req.base + "page/" + b.page);
            m.put("pic", b.pic);
            banners.add(m);
        }
        home.put("bannerList", banners);
        List<Object> notes = new ArrayList<>();
        for (String title : store.notes) {
            notes.add(Collections.singletonMap("title", title));
        }
        home.put("noteList", notes);
        if (req.params.containsKey("userId")) {
            // orders still to work on, newest first
            List<Object> list = new ArrayList<>();
            for (Store.Order o : newestFirst(store.orders)) {
                if (o.workerId == num(req, "userId") && ((o.status >= 1 && o.status <= 6) || o.isRefund == 1)) {
                    list.add(missionInfo(o));
                }
            }
            home.put("orderList", list);
        }
        return ok("查询成功", home);
    }

    private Reply version(Req req) {
        for (Store.Version v : store.versions) {
            if (v.id == num(req, "id")) {
                Map<String, Object> info = new LinkedHashMap<>();
                info.put("version", v.version);
                info.put("url", req.base + "download/" + v.file);
                info.put("compel", v.compel);
                return ok("查询成功", Collections.singletonMap("version", info));
            }
        }
        throw new Fail("没有该应用的版本信息");
    }

    private Reply feedback(Req req) {
        if (store.worker(num(req, "userId")) == null) {
            throw new Fail("用户不存在");
        }
        String comment = str(req, "comment").trim();
        if (comment.isEmpty()) {
            throw new Fail("请输入评论");
        }
        Store.Feedback f = new Store.Feedback();
        f.userId = num(req, "userId");
        f.comment = comment;
        store.feedbacks.add(f);
        return ok("反馈成功", null);
    }

    private Reply pushList(Req req) {
        Store.Worker w = auth(req);
        List<Store.Message> mine = new ArrayList<>();
        for (Store.Message m : store.messages) {
            if (m.workerId == 0 || m.workerId == w.id) {
                mine.add(m);
            }
        }
        Collections.sort(mine, (a, b) -> Double.compare(a.hoursAgo, b.hoursAgo));
        List<Object> list = new ArrayList<>();
        for (Store.Message m : mine) {
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("type", m.type);
            info.put("title", m.title);
            info.put("details", m.details);
            info.put("url", m.url);
            info.put("pushTime", m.pushTime);
            list.add(info);
        }
        return ok("查询成功", page(list, num(req, "pageNum")));
    }

    // ---------------------------------------------------------------- professions and certification

    private Reply workTypeList(Req req) {
        List<Object> list = new ArrayList<>();
        for (Store.WorkType t : store.workTypes) {
            list.add(workTypeInfo(t));
        }
        return ok("查询成功", Collections.singletonMap("list", list));
    }

    private Reply getWorkType(Req req) {
        Store.Worker w = auth(req);
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("address", w.address);
        info.put("cityName", w.cityName);
        info.put("price", w.price);
        List<Object> works = new ArrayList<>();
        for (Store.UserWork uw : w.works) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("workTypeId", uw.workTypeId);
            m.put("workType", uw.workType);
            works.add(m);
        }
        info.put("userWorkTypeList", works);
        info.put("userWorkPiclist", new ArrayList<>(w.certPics));
        return ok("查询成功", info);
    }

    /** First profile and later edits; the app sends no token here, only the user id. */
    private Reply improve(Req req) {
        Store.Worker w = store.worker(num(req, "userId"));
        if (w == null) {
            throw new Fail("用户不存在");
        }
        String address = str(req, "address").trim();
        if (address.isEmpty()) {
            throw new Fail("请填写您的地址");
        }
        BigDecimal price = amount(str(req, "price"), "请输入正确的工价");
        String[] slots = {"mainWork", "secondWork", "thirdWork"};
        List<Store.UserWork> works = new ArrayList<>();
        int needed = 0;
        for (int i = 0; i < slots.length; i++) {
            int id = num(req, slots[i]);
            if (id == 0) {
                if (i == 0) {
                    throw new Fail("您尚未选择主要工种");
                }
                continue;
            }
            Store.WorkType t = store.workType(id);
            if (t == null) {
                throw new Fail("工种不存在");
            }
            for (Store.UserWork uw : works) {
                if (uw.workTypeId == id) {
                    throw new Fail("不能选择相同的工种");
                }
            }
            Store.UserWork uw = new Store.UserWork();
            uw.workTypeId = id;
            uw.workType = i == 0 ? 0 : 1;
            works.add(uw);
            if (t.isNeedCertificate == 0) {
                needed++;
            }
        }
        List<String> pics = new ArrayList<>();
        for (String name : str(req, "imgsUrl").split(",")) {
            if (name.trim().isEmpty()) {
                continue;
            }
            if (!store.files.containsKey("certificate/" + name.trim())) {
                throw new Fail("证书图片不存在，请重新上传");
            }
            pics.add(name.trim());
        }
        if (pics.size() < needed) {
            throw new Fail("您有证书未上传");
        }
        w.address = address;
        w.price = Store.money(price);
        w.cityName = str(req, "cityName");
        w.works = works;
        w.certPics = pics;
        w.isImprove = 1;
        return ok("工种信息提交成功", null);
    }

    private Reply uploadCertificate(Req req) {
        return ok("上传成功", imgurl(storeFile(req, "certificate")));
    }

    private Reply uploadIdCard(Req req) {
        auth(req);
        return ok("上传成功", imgurl(storeFile(req, "idcard")));
    }

    private Reply certification(Req req) {
        Store.Worker w = auth(req);
        if (w.isValidate == 1) {
            throw new Fail("您已通过实名认证");
        }
        if (w.isValidate == 2) {
            throw new Fail("实名认证审核中，请耐心等待");
        }
        String front = str(req, "frontUrl");
        String back = str(req, "backUrl");
        if (!store.files.containsKey("idcard/" + front) || !store.files.containsKey("idcard/" + back)) {
            throw new Fail("请先上传身份证正反面照片");
        }
        w.isValidate = 2;
        return ok("实名认证已提交，请等待审核", null);
    }

    // ---------------------------------------------------------------- orders

    // The tab lists take "page" and answer the page's items as a plain array.

    private Reply pickList(Req req, boolean grabbed) {
        Store.Worker w = auth(req);
        List<Object> list = new ArrayList<>();
        for (Store.Order o : newestFirst(store.orders)) {
            if (isOpen(o) && (store.grab(o.id, w.id) != null) == grabbed) {
                list.add(pickInfo(o));
            }
        }
        return ok("查询成功", page(list, num(req, "page")).get("list"));
    }

    private Reply orderList(Req req) {
        Store.Worker w = auth(req);
        int source = num(req, "source");
        List<Object> list = new ArrayList<>();
        for (Store.Order o : newestFirst(store.orders)) {
            if (o.workerId == w.id && o.source == source) {
                list.add(missionInfo(o));
            }
        }
        return ok("查询成功", page(list, num(req, "page")).get("list"));
    }

    private Reply orderDetail(Req req) {
        Store.Worker w = auth(req);
        Store.Order o = store.order(num(req, "orderId"));
        if (o == null || (o.workerId != w.id && !isOpen(o))) {
            throw new Fail("订单不存在或不属于您");
        }
        Map<String, Object> order = missionInfo(o);
        if (isOpen(o)) {
            order.put("tel", ""); // not visible before the order is given to the master
        }
        Store.Grab g = store.grab(o.id, w.id);
        Map<String, Object> detail = new LinkedHashMap<>();
        detail.put("shopName", o.shopName);
        detail.put("shopTel", o.shopTel);
        detail.put("grabPrice", g == null ? "" : g.price);
        detail.put("order", order);
        return ok("查询成功", detail);
    }

    /**
     * The moves a master makes (MissionDetailActivity / MissionAdapter):
     * owner orders 1->2 accept, 2->3 arrived, 3->4 set price, 4->4 change price, 5->6 complete, 1/3/4->0 cancel;
     * shop orders 1->2 accept (optionally with a better price), 3->4 arrived, 4->5 start construction,
     * 5->6 complete, 1->0 cancel. The other moves (payment, acceptance) belong to owners and shops.
     */
    private Reply updateOrder(Req req) {
        Store.Worker w = auth(req);
        Store.Order o = store.order(num(req, "orderId"));
        if (o == null || o.workerId != w.id) {
            throw new Fail("订单不存在或不属于您");
        }
        if (o.isRefund == 1) {
            throw new Fail("订单退款处理中，暂不能操作");
        }
        int to = num(req, "status");
        int from = o.status;
        boolean allowed;
        if (o.source == 0) {
            allowed = (to == 0 && (from == 1 || from == 3 || from == 4))
                    || (to == from + 1 && (from == 1 || from == 2 || from == 3 || from == 5))
                    || (to == 4 && from == 4);
        } else {
            allowed = (to == 0 && from == 1)
                    || (to == from + 1 && (from == 1 || from == 3 || from == 4 || from == 5));
        }
        if (!allowed) {
            throw new Fail("订单当前状态不能进行该操作");
        }
        if (o.source == 0 && to == 4) {
            o.price = Store.money(amount(str(req, "orderPrice"), "请输入正确的金额"));
        }
        if (o.source == 1 && to == 2 && !str(req, "hopePrice").isEmpty()) {
            o.hopePrice = Store.money(amount(str(req, "hopePrice"), "请输入正确的金额"));
        }
        if (to == 6) {
            o.finishTime = Store.time(System.currentTimeMillis());
        }
        o.status = to;
        return ok(to == 0 ? "订单已取消" : "操作成功", null);
    }

    private Reply grab(Req req) {
        Store.Worker w = auth(req);
        Store.Order o = store.order(num(req, "orderId"));
        if (w.isValidate != 1) {
            throw new Fail("请先完成实名认证");
        }
        if (o == null || !isOpen(o)) {
            throw new Fail("该订单已被接单或已取消");
        }
        if (store.grab(o.id, w.id) != null) {
            throw new Fail("您已抢过该订单");
        }
        Store.Grab g = new Store.Grab();
        g.orderId = o.id;
        g.workerId = w.id;
        g.price = Store.money(amount(str(req, "price"), "请输入正确的报价"));
        store.grabs.add(g);
        return ok("抢单成功，当前" + store.grabCount(o.id) + "人抢单", null);
    }

    private Reply grabCancel(Req req) {
        Store.Worker w = auth(req);
        Store.Order o = store.order(num(req, "orderId"));
        Store.Grab g = o == null ? null : store.grab(o.id, w.id);
        if (g == null) {
            throw new Fail("您没有抢过该订单");
        }
        if (!isOpen(o)) {
            throw new Fail("该订单已派出，不能取消抢单");
        }
        store.grabs.remove(g);
        return ok("取消抢单成功", null);
    }

    /** The answer of refund/detail and refund/list. */
    private Reply refundDetail(Req req) {
        return ok("查询成功", refundInfo(refundOrder(req)));
    }

    /** status 2 agree (the order is cancelled and the payer refunded), 3 refuse with an optional remark. */
    private Reply refundDecision(Req req) {
        Store.Order o = refundOrder(req);
        int status = num(req, "status");
        if (status != 2 && status != 3) {
            throw new Fail("无效的处理结果");
        }
        if (o.isRefund != 1) {
            throw new Fail("该退款申请已处理");
        }
        Store.RefundRecord r = new Store.RefundRecord();
        r.orderId = o.id;
        r.status = status;
        r.userType = 2;
        r.remark = str(req, "remark").trim();
        r.createTime = Store.recordTime(System.currentTimeMillis());
        store.refunds.add(r);
        o.isRefund = 2;
        if (status == 2) {
            o.status = 0;
        }
        return ok(status == 2 ? "已同意退款" : "已拒绝退款", null);
    }

    private Reply achievement(Req req) {
        Store.Worker w = auth(req);
        int ordering = 0;
        int done = 0;
        BigDecimal sum = BigDecimal.ZERO;
        for (Store.Order o : store.orders) {
            if (o.workerId != w.id) {
                continue;
            }
            if (o.status >= 1 && o.status <= 6) {
                ordering++;
            } else if (o.status == 7) {
                done++;
                sum = sum.add(new BigDecimal(Store.orderAmount(o)));
            }
        }
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("score", score(w));
        info.put("partakeCount", done);
        info.put("sum", sum.doubleValue());
        info.put("orderingCount", ordering);
        return ok("查询成功", info);
    }

    // ---------------------------------------------------------------- cases

    private Reply caseList(Req req) {
        Store.Worker w = auth(req);
        List<Object> list = new ArrayList<>();
        for (Store.Case c : store.cases) {
            if (c.workerId == w.id) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("caseId", c.caseId);
                m.put("picUrl", c.picUrl);
                list.add(m);
            }
        }
        return ok("查询成功", Collections.singletonMap("caseList", list));
    }

    private Reply serviceInfo(Req req) {
        Store.Worker w = auth(req);
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("count", caseCount(w));
        info.put("serviceInfo", w.serviceInfo);
        return ok("查询成功", info);
    }

    private Reply caseUpload(Req req) {
        Store.Worker w = auth(req);
        String intro = str(req, "serviceInfo").trim();
        if (intro.isEmpty()) {
            throw new Fail("服务介绍不能为空");
        }
        List<Upload> uploads = req.files.containsKey("file") ? req.files.get("file") : new ArrayList<Upload>();
        if (caseCount(w) + uploads.size() > 6) {
            throw new Fail("案例图片最多6张");
        }
        w.serviceInfo = intro;
        for (Upload u : uploads) {
            Store.Case c = new Store.Case();
            c.caseId = store.newId();
            c.workerId = w.id;
            c.picUrl = storeUpload(u, "case");
            store.cases.add(c);
        }
        return ok("提交成功", null);
    }

    private Reply deleteCase(Req req) {
        Store.Worker w = auth(req);
        for (Store.Case c : store.cases) {
            if (c.caseId == num(req, "caseId") && c.workerId == w.id) {
                store.cases.remove(c);
                return ok("删除成功", null);
            }
        }
        throw new Fail("案例不存在");
    }

    // ---------------------------------------------------------------- guarantee master

    private Reply guaranteeCut(Req req) {
        Store.Worker w = auth(req);
        if (w.guarantee != 0) {
            throw new Fail("您已加入保障师傅");
        }
        w.guarantee = 2;
        w.cutMoney = 0f;
        return ok("已以订单扣点方式加入保障师傅", null);
    }

    private Reply guaranteeNo(Req req) {
        Store.Worker w = auth(req);
        if (w.guarantee != 0) {
            throw new Fail("您已加入保障师傅");
        }
        Store.GuaranteeOrder g = new Store.GuaranteeOrder();
        g.guaranteeNo = "BZ" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + store.newId();
        g.workerId = w.id;
        g.amount = store.guaranteeAmount;
        store.guaranteeOrders.add(g);
        return ok("下单成功", g.guaranteeNo);
    }

    /** The order string handed to the payment SDK; payment itself never completes here. */
    private Reply guaranteePay(Req req, String channel) {
        Store.Worker w = auth(req);
        Store.GuaranteeOrder found = null;
        for (Store.GuaranteeOrder g : store.guaranteeOrders) {
            if (g.guaranteeNo.equals(str(req, "guaranteeNo")) && g.workerId == w.id) {
                found = g;
            }
        }
        if (found == null) {
            throw new Fail("保证金订单不存在");
        }
        String orderStr = "channel=" + channel + "&out_trade_no=" + found.guaranteeNo
                + "&total_amount=" + found.amount + "&subject=保障师傅保证金&user_id=" + w.id;
        return ok("下单成功", Collections.singletonMap("orderStr", orderStr));
    }

    private Reply guaranteeRefund(Req req) {
        Store.Worker w = auth(req);
        if (w.guarantee == 0) {
            throw new Fail("您尚未加入保障师傅");
        }
        if ((w.guarantee == 2 || w.guarantee == 3) && w.cutMoney > 0) {
            // the points deducted from orders go back to the balance
            BigDecimal back = new BigDecimal(Float.toString(w.cutMoney));
            w.useBalance = Store.money(new BigDecimal(w.useBalance).add(back));
            Store.Bill b = addBill(w, 2, Store.money(back), "保证金退还", "");
            b.withdrawNo = "TK" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + b.id;
        }
        w.guarantee = 0;
        w.cutMoney = 0f;
        w.quitReason = str(req, "content");
        return ok("退款成功", null);
    }

    // ---------------------------------------------------------------- money

    private Reply balance(Req req) {
        return ok("查询成功", userInfo(auth(req), false));
    }

    private Reply bills(Req req) {
        Store.Worker w = auth(req);
        List<Store.Bill> mine = new ArrayList<>();
        for (Store.Bill b : store.bills) {
            if (b.workerId == w.id) {
                mine.add(b);
            }
        }
        Collections.sort(mine, (a, b) -> b.createTime.compareTo(a.createTime) != 0
                ? b.createTime.compareTo(a.createTime) : b.id - a.id);
        List<Object> list = new ArrayList<>();
        for (Store.Bill b : mine) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("status", b.status);
            m.put("money", b.money);
            m.put("payTel", b.payTel);
            m.put("rewardName", b.rewardName);
            m.put("createTime", b.createTime);
            m.put("payTime", b.payTime);
            m.put("confirmTime", b.confirmTime);
            m.put("withdrawNo", b.withdrawNo);
            list.add(m);
        }
        return ok("查询成功", page(list, num(req, "pageNum")));
    }

    private Reply withdraw(Req req) {
        Store.Worker w = auth(req);
        BigDecimal money = amount(str(req, "money"), "请输入正确的提现金额");
        BigDecimal balance = new BigDecimal(w.useBalance);
        if (money.compareTo(balance) > 0) {
            throw new Fail("您最多可提现" + w.useBalance);
        }
        Store.BankCard card = ownCard(w, num(req, "bankCardId"));
        checkMoneyPwd(w, str(req, "moneyPwd"));
        w.useBalance = Store.money(balance.subtract(money));
        String tail = card.cardNo.substring(card.cardNo.length() - 4);
        Store.Bill b = addBill(w, 0, Store.money(money), "", card.cardType + "(尾号" + tail + ")");
        b.withdrawNo = "TX" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + b.id;
        return ok("提现申请已提交", null);
    }

    private Reply bankCardList(Req req) {
        Store.Worker w = auth(req);
        List<Object> list = new ArrayList<>();
        for (Store.BankCard c : store.cardsOf(w.id)) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", c.id);
            m.put("cardType", c.cardType);
            m.put("cardNo", c.cardNo);
            list.add(m);
        }
        return ok("查询成功", Collections.singletonMap("bankCardList", list));
    }

    private Reply bankName(Req req) {
        String name = cardBank(str(req, "bankCard"));
        return ok("查询成功", Collections.singletonMap("bankName", name));
    }

    private Reply bindBankCard(Req req) {
        Store.Worker w = auth(req);
        if (w.isValidate != 1) {
            throw new Fail("请先实名认证");
        }
        String cardNo = str(req, "bankCard").trim();
        String name = cardBank(cardNo);
        if (!name.equals(str(req, "bankName"))) {
            throw new Fail("银行卡号与所属银行不符");
        }
        mobile(req, "tel");
        for (Store.BankCard c : store.bankCards) {
            if (c.cardNo.equals(cardNo)) {
                throw new Fail("该银行卡已绑定");
            }
        }
        Store.BankCard c = new Store.BankCard();
        c.id = store.newId();
        c.workerId = w.id;
        c.cardNo = cardNo;
        c.cardType = name;
        store.bankCards.add(c);
        return ok("银行卡绑定成功", null);
    }

    private Reply unbindBankCard(Req req) {
        Store.Worker w = auth(req);
        Store.BankCard card = ownCard(w, num(req, "bankCardId"));
        checkMoneyPwd(w, str(req, "moneyPwd"));
        store.bankCards.remove(card);
        return ok("银行卡解绑成功", null);
    }

    /** Allowed when none is set yet, or within minutes after the old password or an SMS code was checked. */
    private Reply setMoneyPwd(Req req) {
        Store.Worker w = auth(req);
        String pwd = str(req, "moneyPwd");
        if (w.moneyPwd != null && w.moneyPwdChangeUntil < System.currentTimeMillis()) {
            throw new Fail("请先验证原资金密码或手机验证码");
        }
        w.moneyPwd = pwd;
        w.moneyPwdChangeUntil = 0;
        return ok("资金密码设置成功", null);
    }

    private Reply checkMoneyPwd(Req req) {
        Store.Worker w = auth(req);
        checkMoneyPwd(w, str(req, "oldPwd"));
        w.moneyPwdChangeUntil = System.currentTimeMillis() + MONEY_PWD_CHANGE_MS;
        return ok("验证成功", null);
    }

    private Reply sendMoneySms(Req req) {
        String tel = mobile(req, "loginName");
        if (store.workerByTel(tel) == null) {
            throw new Fail("该手机号尚未注册");
        }
        store.moneySmsCodes.put(tel, newCode(tel));
        return ok("验证码已发送", null);
    }

    private Reply checkMoneySms(Req req) {
        String tel = mobile(req, "loginName");
        Store.Worker w = store.workerByTel(tel);
        if (w == null) {
            throw new Fail("该手机号尚未注册");
        }
        useCode(store.moneySmsCodes, tel, str(req, "verifyCode"));
        w.moneyPwdChangeUntil = System.currentTimeMillis() + MONEY_PWD_CHANGE_MS;
        return ok("验证成功", null);
    }

    // ---------------------------------------------------------------- helpers

    private static Reply ok(String message, Object model) {
        return new Reply(true, message, model);
    }

    private static String str(Req req, String name) {
        String value = req.params.get(name);
        return value == null ? "" : value;
    }

    private static int num(Req req, String name) {
        try {
            return Integer.parseInt(str(req, name).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String mobile(Req req, String name) {
        String tel = str(req, name).trim();
        if (!tel.matches("1\\d{10}")) {
            throw new Fail("请输入正确的手机号");
        }
        return tel;
    }

    private static String password(Req req, String name) {
        String pwd = str(req, name);
        if (pwd.length() < 6 || pwd.length() > 16) {
            throw new Fail("密码长度为6-16位");
        }
        return pwd;
    }

    private static BigDecimal amount(String text, String message) {
        try {
            BigDecimal value = new BigDecimal(text.trim());
            if (value.signum() <= 0) {
                throw new Fail(message);
            }
            return value;
        } catch (NumberFormatException e) {
            throw new Fail(message);
        }
    }

    /** The worker named by userId, if token is the one issued at its last login. */
    private Store.Worker auth(Req req) {
        Store.Worker w = store.worker(num(req, "userId"));
        String token = str(req, "token");
        if (w == null || w.token == null || !w.token.equals(token)) {
            throw new Fail(TOKEN_INVALID);
        }
        return w;
    }

    private Store.SmsCode newCode(String tel) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        // In this stub the verification code is only printed to the server console, while the
        // backend's sms/send endpoint sends it to the phone by SMS, so to finish registration, a
        // password reset or a money-password check you have to read the code from this output.
        System.out.println("[stubserver] SMS to " + tel + ": verification code " + code);
        return new Store.SmsCode(code, System.currentTimeMillis() + SMS_VALID_MS);
    }

    private static void useCode(Map<String, Store.SmsCode> codes, String tel, String code) {
        Store.SmsCode sent = codes.get(tel);
        if (sent == null || sent.expires < System.currentTimeMillis()) {
            throw new Fail("验证码已失效，请重新获取");
        }
        if (!sent.code.equals(code.trim())) {
            throw new Fail("验证码不正确");
        }
        codes.remove(tel);
    }

    private static void checkMoneyPwd(Store.Worker w, String md5) {
        if (w.moneyPwd == null) {
            throw new Fail("您尚未设置资金密码");
        }
        if (!w.moneyPwd.equalsIgnoreCase(md5)) {
            throw new Fail("资金密码不正确");
        }
    }

    private Store.BankCard ownCard(Store.Worker w, int id) {
        for (Store.BankCard c : store.cardsOf(w.id)) {
            if (c.id == id) {
                return c;
            }
        }
        throw new Fail("银行卡不存在");
    }

    private String cardBank(String cardNo) {
        String name = cardNo.matches("\\d{15,19}") ? store.bankNameOf(cardNo) : null;
        if (name == null) {
            throw new Fail("卡号不正确或不支持所属银行");
        }
        return name;
    }

    private Store.Bill addBill(Store.Worker w, int status, String money, String rewardName, String payTel) {
        Store.Bill b = new Store.Bill();
        b.id = store.newId();
        b.workerId = w.id;
        b.status = status;
        b.money = money;
        b.rewardName = rewardName;
        b.payTel = payTel;
        b.createTime = Store.time(System.currentTimeMillis());
        if (status != 0) {
            b.payTime = b.createTime;
            b.confirmTime = b.createTime;
        }
        store.bills.add(b);
        return b;
    }

    /** The one uploaded "file". */
    private static Upload upload(Req req) {
        List<Upload> uploads = req.files.get("file");
        if (uploads == null || uploads.isEmpty()) {
            throw new Fail("请选择要上传的图片");
        }
        return uploads.get(0);
    }

    /** Stores the one uploaded "file" under kind/ and returns its new name. */
    private String storeFile(Req req, String kind) {
        return storeUpload(upload(req), kind);
    }

    private String storeUpload(Upload u, String kind) {
        Store.Image image = image(u.data);
        String ext = u.fileName.lastIndexOf('.') >= 0 ? u.fileName.substring(u.fileName.lastIndexOf('.')).toLowerCase() : ".jpg";
        String name = kind + "_" + store.newId() + ext;
        store.files.put(kind + "/" + name, image);
        return name;
    }

    /** An uploaded image, its type told by its first bytes. */
    private static Store.Image image(byte[] data) {
        if (data.length == 0) {
            throw new Fail("图片内容为空");
        }
        boolean png = data.length > 3 && (data[0] & 0xff) == 0x89 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G';
        boolean gif = data.length > 2 && data[0] == 'G' && data[1] == 'I' && data[2] == 'F';
        return new Store.Image(data, png ? "image/png" : gif ? "image/gif" : "image/jpeg");
    }

    private static Map<String, Object> imgurl(String name) {
        return Collections.<String, Object>singletonMap("imgurl", name);
    }

    private int caseCount(Store.Worker w) {
        int n = 0;
        for (Store.Case c : store.cases) {
            if (c.workerId == w.id) {
                n++;
            }
        }
        return n;
    }

    private static boolean isOpen(Store.Order o) {
        return o.workerId == 0 && o.status == 1;
    }

    private static List<Store.Order> newestFirst(List<Store.Order> orders) {
        List<Store.Order> list = new ArrayList<>(orders);
        Collections.sort(list, (a, b) -> a.createHoursAgo != b.createHoursAgo
                ? Double.compare(a.createHoursAgo, b.createHoursAgo) : b.id - a.id);
        return list;
    }

    /** One page (1-based) of a list: pageNum echoes the page asked for, hasNextPage whether more follow. */
    private static Map<String, Object> page(List<Object> all, int pageNum) {
        int page = Math.max(pageNum, 1);
        int from = Math.min((page - 1) * PAGE_SIZE, all.size());
        int to = Math.min(from + PAGE_SIZE, all.size());
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("pageNum", page);
        m.put("hasNextPage", to < all.size());
        m.put("list", new ArrayList<>(all.subList(from, to)));
        return m;
    }

    private double score(Store.Worker w) {
        double total = 0;
        int n = 0;
        for (Store.Order o : store.orders) {
            if (o.workerId == w.id && o.status == 7 && o.score > 0) {
                total += o.score;
                n++;
            }
        }
        return n == 0 ? 0 : Math.round(total / n * 10) / 10.0;
    }

    private Map<String, Object> userInfo(Store.Worker w, boolean withToken) {
        BigDecimal use = new BigDecimal(w.useBalance);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("cutMoney", w.cutMoney);
        m.put("guarantee", w.guarantee);
        m.put("totalBalance", Store.money(use.add(store.pendingWithdrawals(w.id))));
        m.put("useBalance", Store.money(use));
        if (withToken) {
            m.put("token", w.token);
        }
        m.put("userId", w.id);
        m.put("isValidate", w.isValidate);
        m.put("isImprove", w.isImprove);
        m.put("tel", w.tel);
        m.put("userName", w.userName);
        m.put("userPic", w.userPic);
        m.put("hasMoneyPwd", w.moneyPwd == null ? 0 : 1);
        m.put("hasBankCard", store.cardsOf(w.id).size());
        return m;
    }

    private static Map<String, Object> workTypeInfo(Store.WorkType t) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("workTypeId", t.workTypeId);
        m.put("workTypeName", t.workTypeName);
        m.put("isNeedCertificate", t.isNeedCertificate);
        return m;
    }

    private static Map<String, Object> missionInfo(Store.Order o) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", o.id);
        m.put("status", o.status);
        m.put("source", o.source);
        m.put("isRefund", o.isRefund);
        m.put("orderNo", o.orderNo);
        m.put("orderTime", o.orderTime);
        m.put("createTime", o.createTime);
        m.put("finishTime", o.finishTime);
        m.put("linkman", o.linkman);
        m.put("tel", o.tel);
        m.put("address", o.address);
        m.put("demand", o.demand);
        m.put("demandPic", o.demandPic);
        m.put("price", o.price);
        m.put("hopePrice", o.hopePrice);
        m.put("userPic", o.userPic);
        return m;
    }

    private Map<String, Object> pickInfo(Store.Order o) {
        Store.WorkType t = store.workType(o.workTypeId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("orderId", o.id);
        m.put("grabCount", store.grabCount(o.id));
        m.put("source", o.source);
        m.put("createTime", o.createTime);
        m.put("sellerType", o.source == 1 ? "商家" : "业主");
        m.put("workTypeName", t == null ? "" : t.workTypeName);
        m.put("orderTime", o.orderTime);
        m.put("userPic", o.userPic);
        m.put("address", o.address);
        return m;
    }

    /** The worker's own order that has refund records. */
    private Store.Order refundOrder(Req req) {
        Store.Worker w = auth(req);
        Store.Order o = store.order(num(req, "orderId"));
        if (o == null || o.workerId != w.id) {
            throw new Fail("订单不存在或不属于您");
        }
        if (store.refundRecords(o.id).isEmpty()) {
            throw new Fail("该订单没有退款申请");
        }
        return o;
    }

    private Map<String, Object> refundInfo(Store.Order o) {
        List<Object> list = new ArrayList<>();
        Map<String, Object> apply = null;
        for (Store.RefundRecord r : store.refundRecords(o.id)) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("status", r.status);
            m.put("userType", r.userType);
            m.put("createTime", r.createTime);
            m.put("reason", r.reason);
            m.put("remark", r.remark);
            m.put("pic", r.pic);
            list.add(m);
            if (r.status == 1) {
                apply = m; // the latest application
            }
        }
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("orderNo", o.orderNo);
        info.put("price", Store.orderAmount(o));
        info.put("tel", o.source == 1 ? o.shopTel : o.tel);
        info.put("isRefund", o.isRefund);
        info.put("name", o.source == 1 ? o.shopName : o.linkman);
        info.put("userPic", o.userPic);
        info.put("record", apply);
        info.put("list", list);
        return info;
    }
}
