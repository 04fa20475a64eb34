/*
 * Persists the logged-in worker's profile in one private SharedPreferences file and reads it back
 * through static getters, each with a default for a missing key. The file is fetched from the
 * application Context on every call, so MasterClientApplication must have run onCreate before any
 * method here is used.
 */
package com.jalsatro.masterclient.global;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalsatro.masterclient.model.LoginUserInfo;

/**
 * Description: 登录状态与用户信息，保存在SharedPreferences中
 */
public class UserSession {

    private static final String PREFS_NAME = "user_session";

    private static SharedPreferences prefs() {
        return MasterClientApplication.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Logging in stores the user's data; logging out (false, null) forgets all of it.
     */
    public static void setLoggedIn(boolean loggedIn, LoginUserInfo userInfo) {
        // Clearing first means a new login never keeps fields from an earlier user, and logging
        // out leaves only loggedIn=false in the file.
        SharedPreferences.Editor editor = prefs().edit().clear();
        if (loggedIn) {
            // With loggedIn true, userInfo must be non-null or this first getter throws
            // NullPointerException; the guarantee value is stored under the key sMaster, which
            // getSMaster and setSMaster read and write.
            editor.putInt("userId", userInfo.getUserId())
                    .putString("token", userInfo.getToken())
                    .putString("userName", userInfo.getUserName())
                    .putString("userPic", userInfo.getUserPic())
                    .putString("tel", userInfo.getTel())
                    .putInt("isValidate", userInfo.getIsValidate())
                    .putInt("isImprove", userInfo.getIsImprove())
                    .putInt("sMaster", userInfo.getGuarantee())
                    .putFloat("cutMoney", userInfo.getCutMoney());
        }
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after this already sees the new values.
        editor.putBoolean("loggedIn", loggedIn).apply();
    }

    public static boolean isLoggedIn() {
        return prefs().getBoolean("loggedIn", false);
    }

    public static int getUserId() {
        // Before any login or after logout, these getters return 0 or an empty string, never null.
        return prefs().getInt("userId", 0);
    }

    public static String getToken() {
        return prefs().getString("token", "");
    }

    public static String getUserName() {
        return prefs().getString("userName", "");
    }

    public static String getUserPic() {
        return prefs().getString("userPic", "");
    }

    public static String getTel() {
        return prefs().getString("tel", "");
    }

    /**
     * 0 not verified, 1 verified, 2 under review.
     */
    public static int getIsValidate() {
        return prefs().getInt("isValidate", 0);
    }

    public static boolean isImproved() {
        // Only the stored value 1 counts; 0, a missing key or any other number gives false.
        return prefs().getInt("isImprove", 0) == 1;
    }

    public static void setIsImprove(int isImprove) {
        // Changes one key without clearing, unlike setLoggedIn, so calling it while logged out
        // adds isImprove beside loggedIn=false.
        prefs().edit().putInt("isImprove", isImprove).apply();
    }

    /**
     * Guarantee-master state: 0 none, 1 paid, 2 paying by deduction, 3 deduction complete.
     */
    public static int getSMaster() {
        return prefs().getInt("sMaster", 0);
    }

    public static void setSMaster(int sMaster) {
        prefs().edit().putInt("sMaster", sMaster).apply();
    }

    public static float getCutMoney() {
        return prefs().getFloat("cutMoney", 0f);
    }
}
