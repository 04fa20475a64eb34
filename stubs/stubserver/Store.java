// Stands in for the app's backend (stubserver): the in-memory data of the stand-in, seeded from seed.json.
package stubserver;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;

/** Everything the stand-in knows; all access goes through the server's one lock. */
class Store {

    static class WorkType {
        int workTypeId;
        String workTypeName;
        int isNeedCertificate; // 0 = certificate required, 1 = not
    }

    static class UserWork {
        int workTypeId;
        int workType; // 0 = main
    }

    static class Worker {
        int id;
        String tel;
        String pwdHash; // SHA-256 hex of the login password
        String userName = "";
        String userPic = "";
        int isValidate; // 0 not certified, 1 certified, 2 checking
        int isImprove;
        int guarantee; // 0 none, 1 deposit paid, 2 order deduction, 3 deduction complete
        float cutMoney;
        String useBalance = "0.00";
        String moneyPwd; // MD5 as the app sends it, null = not set
        String address = "";
        String cityName = "";
        String price = "";
        List<UserWork> works = new ArrayList<>();
        List<String> certPics = new ArrayList<>();
        String serviceInfo = "";
        String token;
        long moneyPwdChangeUntil; // set after the old fund password or the SMS code was checked
        String quitReason = ""; // what the worker wrote when leaving the guarantee
    }

    static class Order {
        int id;
        String orderNo;
        int source; // 0 owner, 1 shop
        int status;
        int isRefund; // 0 none, 1 waiting for the master, 2 decided
        int workerId; // 0 = open for grabbing
        int workTypeId;
        String linkman = "";
        String tel = "";
        String address = "";
        String demand = "";
        String demandPic = "";
        String price = "";
        String hopePrice = "";
        String shopName = "";
        String shopTel = "";
        String userPic = "";
        double score;
        double createHoursAgo;
        double orderInHours;
        double finishHoursAgo = -1;
        String createTime;
        String orderTime;
        String finishTime = "";
    }

    static class Grab {
        int orderId;
        int workerId;
        String price;
    }

    static class RefundRecord {
        int orderId;
        int status; // index of RefundDetailAdapter's tables
        int userType; // 1 shop, 2 worker / owner side
        String reason = "";
        String remark = "";
        String pic = "";
        double hoursAgo;
        String createTime;
    }

    static class Message {
        int workerId; // 0 = every worker
        int type; // 2 = system message
        String title;
        String details = "";
        String url = "";
        double hoursAgo;
        String pushTime;
    }

    static class Banner {
        String name;
        String pic;
        String page;
    }

    static class Bank {
        String prefix;
        String bankName;
    }

    static class BankCard {
        int id;
        int workerId;
        String cardNo;
        String cardType;
    }

    static class Bill {
        int id;
        int workerId;
        int status; // 0 withdrawing, 1 withdrawn, 2 income
        String money;
        String payTel = "";
        String rewardName = "";
        String withdrawNo = "";
        double hoursAgo;
        String createTime;
        String payTime = "";
        String confirmTime = "";
    }

    static class Case {
        int caseId;
        int workerId;
        String picUrl;
    }

    static class Version {
        int id;
        String version;
        String file;
        boolean compel;
    }

    static class SeedImage {
        String path; // kind/name, kind = head, shop, banner, demand, certificate, case
        String color;
    }

    static class GuaranteeOrder {
        String guaranteeNo;
        int workerId;
        String amount;
    }

    static class Feedback {
        int userId;
        String comment;
    }

    static class Image {
        final byte[] data;
        final String contentType;

        Image(byte[] data, String contentType) {
            this.data = data;
            this.contentType = contentType;
        }
    }

    static class SmsCode {
        final String code;
        final long expires;

        SmsCode(String code, long expires) {
            this.code = code;
            this.expires = expires;
        }
    }

    // seeded
    List<WorkType> workTypes = new ArrayList<>();
    List<Worker> workers = new ArrayList<>();
    List<Order> orders = new ArrayList<>();
    List<Grab> grabs = new ArrayList<>();
    List<RefundRecord> refunds = new ArrayList<>();
    List<Message> messages = new ArrayList<>();
    List<Banner> banners = new ArrayList<>();
    List<String> notes = new ArrayList<>();
    List<Bank> banks = new ArrayList<>();
    List<BankCard> bankCards = new ArrayList<>();
    List<Bill> bills = new ArrayList<>();
    List<Case> cases = new ArrayList<>();
    List<Version> versions = new ArrayList<>();
    List<SeedImage> images = new ArrayList<>();
    Map<String, String> pages = new LinkedHashMap<>();
    String guaranteeAmount = "5000.00";

    // runtime only
    transient List<GuaranteeOrder> guaranteeOrders = new ArrayList<>();
    transient List<Feedback> feedbacks = new ArrayList<>();
    transient Map<String, Image> files = new HashMap<>();
    transient Map<String, SmsCode> smsCodes = new HashMap<>();
    transient Map<String, SmsCode> moneySmsCodes = new HashMap<>();
    transient int nextId = 10000;

    static Store load() {
        InputStream in = Store.class.getResourceAsStream("/stubserver/seed.json");
        if (in == null) {
            throw new IllegalStateException("class-path resource /stubserver/seed.json is missing");
        }
        Store store;
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            store = new Gson().fromJson(reader, Store.class);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        store.init();
        return store;
    }

    private void init() {
        long now = System.currentTimeMillis();
        for (Order o : orders) {
            o.createTime = time(now - hours(o.createHoursAgo));
            o.orderTime = time(now + hours(o.orderInHours));
            o.finishTime = o.finishHoursAgo >= 0 ? time(now - hours(o.finishHoursAgo)) : "";
        }
        for (RefundRecord r : refunds) {
            r.createTime = recordTime(now - hours(r.hoursAgo));
        }
        for (Message m : messages) {
            m.pushTime = time(now - hours(m.hoursAgo));
        }
        for (Bill b : bills) {
            b.createTime = time(now - hours(b.hoursAgo));
            if (b.status != 0) {
                b.payTime = time(now - hours(b.hoursAgo) + 3600_000L);
                b.confirmTime = b.payTime;
            }
        }
        for (SeedImage image : images) {
            files.put(image.path, new Image(png(Color.decode(image.color)), "image/png"));
        }
    }

    int newId() {
        return nextId++;
    }

    Worker worker(int id) {
        for (Worker w : workers) {
            if (w.id == id) {
                return w;
            }
        }
        return null;
    }

    Worker workerByTel(String tel) {
        for (Worker w : workers) {
            if (w.tel.equals(tel)) {
                return w;
            }
        }
        return null;
    }

    Order order(int id) {
        for (Order o : orders) {
            if (o.id == id) {
                return o;
            }
        }
        return null;
    }

    WorkType workType(int id) {
        for (WorkType t : workTypes) {
            if (t.workTypeId == id) {
                return t;
            }
        }
        return null;
    }

    Grab grab(int orderId, int workerId) {
        for (Grab g : grabs) {
            if (g.orderId == orderId && g.workerId == workerId) {
                return g;
            }
        }
        return null;
    }

    int grabCount(int orderId) {
        int n = 0;
        for (Grab g : grabs) {
            if (g.orderId == orderId) {
                n++;
            }
        }
        return n;
    }

    List<RefundRecord> refundRecords(int orderId) {
        List<RefundRecord> list = new ArrayList<>();
        for (RefundRecord r : refunds) {
            if (r.orderId == orderId) {
                list.add(r);
            }
        }
        return list;
    }

    List<BankCard> cardsOf(int workerId) {
        List<BankCard> list = new ArrayList<>();
        for (BankCard c : bankCards) {
            if (c.workerId == workerId) {
                list.add(c);
            }
        }
        return list;
    }

    String bankNameOf(String cardNo) {
        Bank best = null;
        for (Bank b : banks) {
            if (cardNo.startsWith(b.prefix) && (best == null || b.prefix.length() > best.prefix.length())) {
                best = b;
            }
        }
        return best == null ? null : best.bankName;
    }

    /** Money still on its way out: withdrawals not yet paid. */
    BigDecimal pendingWithdrawals(int workerId) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Bill b : bills) {
            if (b.workerId == workerId && b.status == 0) {
                sum = sum.add(new BigDecimal(b.money));
            }
        }
        return sum;
    }

    static String orderAmount(Order o) {
        return o.source == 1 ? o.hopePrice : o.price;
    }

    static String money(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    static String sha256(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static long hours(double h) {
        return (long) (h * 3600_000L);
    }

    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    /** Refund records carry tenths of a second ("yyyy-MM-dd HH:mm:ss.S"), as RefundActivity parses them. */
    static String recordTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S").format(new Date(millis / 1000 * 1000));
    }

    private static byte[] png(Color color) {
        BufferedImage image = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
