package com.coder.kzxt;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.util.function.BooleanSupplier;

/** For the tests: signs a user in as the sign-in screen would, and waits for replies from other threads. */
public class Waits {

    /**
     * Writes the same user_info keys PublicUtils reads. balance is a parameter so tests can try
     * "", "null" or an amount.
     */
    public static void signIn(Context context, String balance) {
        context.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit().putString("isLogin", "1")
                .putString("uid", "42").putString("oauth_token", "tok").putString("oauth_token_secret", "sec")
                .putString("uname", "张老师").putString("balance", balance).commit();
    }

    /**
     * Polls up to 400 × 25 ms, about 10 s. It runs main-looper tasks between tries so replies
     * posted there land, then fails if the condition is still false.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
