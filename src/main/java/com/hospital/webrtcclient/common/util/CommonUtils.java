/*
 * Static helpers shared across the app's screens. The only state is the click timestamp that every
 * caller of isFastClick shares. The window methods work in two layers: window flags
 * (setupActivity, setTranslucentStatus, showStatusBar) and the decor view's system UI flags
 * (setStatusBarLight, setFullScreen). The validators all build on isEmpty and precompiled
 * patterns. The bitmap helpers form a chain: captureView draws a view, compressBitmap or
 * bitmapToBytes encode it, and saveToFile or saveImageToGallery store the result.
 */
package com.hospital.webrtcclient.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.util.Base64;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Helpers shared by the screens: window setup, unit conversion, input checks, toasts, the
 * keyboard, head images and bitmap files.
 */
public class CommonUtils {
    /**
     * An 11-digit number starting with 1 and a second digit from 3 to 9, so "13812345678" matches
     * and "12812345678" does not.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    /**
     * Unlike ADDRESS, the domain needs at least one dot, so "a@b" fails here but passes as an
     * address.
     */
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    /** A meeting or terminal address: "number@domain". */
    private static final Pattern ADDRESS = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)*$");
    /** 6 to 16 letters and digits, with at least one of each. */
    private static final Pattern PASSWORD = Pattern.compile("^(?=.*\\d)(?=.*[A-Za-z])[A-Za-z\\d]{6,16}$");
    /**
     * One timestamp shared by every button that calls isFastClick, so a click on one button can
     * block a quick click on another.
     */
    private static long lastClickTime;

    /**
     * The window setup each screen runs before its content: a white status bar with dark icons,
     * matching the white title bars.
     */
    public static void setupActivity(Activity activity) {
        Window window = activity.getWindow();
        // The translucent flag has to be cleared and the system bar background flag set, or
        // setStatusBarColor has no visible effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.WHITE);
        setStatusBarLight(activity, true);
    }

    /** Lets the content draw behind the status bar. */
    public static void setTranslucentStatus(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    /** Dark status bar icons on a light bar, or light icons when light is false. */
    public static void setStatusBarLight(Activity activity, boolean light) {
        View decor = activity.getWindow().getDecorView();
        // Reads the current flags and changes only the light bit, so any other system UI flags
        // stay as they were.
        int flags = decor.getSystemUiVisibility();
        flags = light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(flags);
    }

    /**
     * Works on the window's full screen flag, which is separate from the system UI flags that
     * setFullScreen sets.
     */
    public static void showStatusBar(Activity activity, boolean show) {
        if (show) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /** Full screen hides the navigation bar too, until the user swipes it back. */
    public static void setFullScreen(Activity activity, boolean fullScreen) {
        View decor = activity.getWindow().getDecorView();
        // Replaces the whole system UI flag set, so it also drops the light status bar bit; call
        // setStatusBarLight again after leaving full screen if dark icons are wanted.
        decor.setSystemUiVisibility(fullScreen
                ? View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                : View.SYSTEM_UI_FLAG_VISIBLE);
    }

    public static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel; 10 dp at density 2.75 is 27.5, which becomes 28.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    public static int spToPx(Context context, float sp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics()));
    }

    /** True for null, "" and text of spaces only. */
    public static boolean isEmpty(CharSequence text) {
        // trim also strips control characters below a space, so a tab-only or newline-only text
        // counts as empty.
        return text == null || text.toString().trim().length() == 0;
    }

    /** True when the key is present with a value other than JSON null. */
    public static boolean hasKey(JSONObject json, String key) {
        // JSONObject.NULL counts as absent, so {"a":null} gives false for "a".
        return json != null && json.has(key) && !json.isNull(key);
    }

    public static void showToast(Context context, String message) {
        if (context == null || isEmpty(message)) {
            return;
        }
        // Uses the application context, so the toast holds no reference to an activity that may
        // close while it shows.
        Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    /** Returns whether a keyboard was showing and is now hidden. */
    public static boolean hideKeyboard(Context context, View view) {
        if (view == null) {
            return false;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Needs the view's window token; a view that is not attached gives a null token and
        // nothing is hidden.
        return imm != null && imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /** True when the focused view is a text field and the touch lands outside it. */
    public static boolean shouldHideSoftInput(View view, MotionEvent event) {
        if (!(view instanceof EditText)) {
            return false;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        float x = event.getRawX();
        float y = event.getRawY();
        // Compares screen coordinates on both sides; a touch exactly on an edge still counts as
        // inside.
        return x < location[0] || x > location[0] + view.getWidth()
                || y < location[1] || y > location[1] + view.getHeight();
    }

    public static void moveCursorToEnd(EditText editText) {
        editText.setSelection(editText.getText().length());
    }

    /** Password and pin fields take no spaces and no characters beyond ASCII. */
    public static void setupPasswordInput(EditText editText) {
        // Runs on every typed or pasted chunk; only characters from '!' to '~' survive, so space,
        // control characters and anything beyond ASCII are dropped.
        editText.setFilters(new InputFilter[]{(source, start, end, dest, dstart, dend) -> {
            StringBuilder kept = new StringBuilder();
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                if (c > ' ' && c < 127) {
                    kept.append(c);
                }
            }
            // Returning null accepts the input unchanged; otherwise the filtered text replaces it,
            // so pasting "ab c" inserts "abc".
            return kept.length() == end - start ? null : kept;
        }});
    }

    /** 1 for a mainland mobile number, 0 for an empty one, 2 for anything else. */
    public static int checkMobile(String mobile) {
        if (isEmpty(mobile)) {
            return 0;
        }
        // Trims first, so a number typed with surrounding spaces still counts as valid.
        return MOBILE.matcher(mobile.trim()).matches() ? 1 : 2;
    }

    public static boolean isValidPhone(String phone) {
        return checkMobile(phone) == 1;
    }

    public static boolean isValidEmail(String email) {
        return !isEmpty(email) && EMAIL.matcher(email.trim()).matches();
    }

    /** 1 for a phone number, 2 for an e-mail address, 0 for neither. */
    public static int getAccountType(String account) {
        // The phone check runs first; a text with '@' can never match the phone pattern, so the
        // order matters only for speed.
        if (isValidPhone(account)) {
            return 1;
        }
        return isValidEmail(account) ? 2 : 0;
    }

    public static boolean isPasswordValid(String password) {
        // Not trimmed: a leading or trailing space makes it invalid. "abc123" passes, while
        // "abcdef" fails for lack of a digit.
        return password != null && PASSWORD.matcher(password).matches();
    }

    /** A meeting or terminal address in the form "number@domain". */
    public static boolean isValidAddress(String address) {
        return address != null && ADDRESS.matcher(address.trim()).matches();
    }

    /** True when the previous accepted click was less than the given seconds ago. */
    public static boolean isFastClick(int seconds) {
        long now = System.currentTimeMillis();
        // With seconds = 1, a click 500 ms after the last accepted one returns true and leaves
        // lastClickTime unchanged, so blocked clicks do not extend the wait.
        if (now - lastClickTime < seconds * 1000L) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isTablet(Context context) {
        // LARGE and XLARGE screens both count as tablets.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Private deployments (environment 3) run the restricted feature set: the new usage guide and
     * no join-by-number entry.
     */
    public static boolean useNewGrasp(Context context) {
        return MyApplication.getInstance().environmentModel == 3;
    }

    /** Opens the dialer with the number filled in. */
    public static void callPhone(String number, Context context) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        // Needed so the dialer can start from a non-activity context; ACTION_DIAL only fills in
        // the number and needs no call permission.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** The call client's account of a user: the user id in lower case. */
    public static String formatUserId(String userId) {
        // Locale.US keeps lower-casing independent of the device language, for example the dotless
        // i rules of Turkish.
        return userId == null ? "" : userId.trim().toLowerCase(Locale.US);
    }

    /** The saved password is kept Base64-encoded so that the pref does not hold it as typed. */
    public static String encrypt(String text) {
        // NO_WRAP keeps the result on one line with no line breaks, so it can be stored and
        // compared as a plain string.
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * The reverse of encrypt. A text that is not Base64 makes Base64.decode throw
     * IllegalArgumentException.
     */
    public static String decrypt(String text) {
        return new String(Base64.decode(text, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }

    /** "key=value&key=value"; the callers hand in values already URL-encoded (the search keyword). */
    public static String toQueryString(JSONObject params) {
        StringBuilder query = new StringBuilder();
        Iterator<String> keys = params.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (query.length() > 0) {
                query.append('&');
            }
            // optString turns a JSON null into "null" and numbers into their text; an empty object
            // yields "".
            query.append(key).append('=').append(params.optString(key));
        }
        return query.toString();
    }

    /**
     * Loads a head image into image; while it loads, or when there is none, the text avatar shows
     * instead. The tag lets the loads be paused or cancelled together.
     */
    public static void loadHeadImage(String url, Object tag, final ImageView image, final TextView text) {
        // With no URL, the text avatar shows at once and Picasso is not called.
        if (isEmpty(url)) {
            image.setVisibility(View.GONE);
            if (text != null) {
                text.setVisibility(View.VISIBLE);
            }
            return;
        }
        // The callbacks swap which of the two views is visible once the load ends; text may be
        // null, and then only the image view changes.
        Picasso.get().load(url).tag(tag).into(image, new Callback() {
            @Override
            public void onSuccess() {
                image.setVisibility(View.VISIBLE);
                if (text != null) {
                    text.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Exception e) {
                image.setVisibility(View.GONE);
                if (text != null) {
                    text.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /** Draws the view as it is laid out now. */
    public static Bitmap captureView(View view) {
        // createBitmap throws on a zero width or height, so a view that has not been laid out yet
        // gives a blank 1 x 1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Lowers the JPEG quality until the picture fits in maxKb kilobytes. */
    public static Bitmap compressBitmap(Bitmap bitmap, int maxKb) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Steps of 10 down to quality 10. For example, 800 KB at 100 with maxKb 200 tries 90, 80
        // and so on until the size is at most 200 KB or quality reaches 10. Integer division lets
        // 200.9 KB pass as 200.
        while (out.size() / 1024 > maxKb && quality > 10) {
            out.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        byte[] bytes = out.toByteArray();
        // The result is decoded from the JPEG bytes: same pixel size, no alpha, and a new bitmap;
        // the input bitmap is left untouched.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static byte[] bitmapToBytes(Bitmap bitmap, boolean recycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, and the quality value does nothing for it.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        if (recycle) {
            // Recycling comes after compress has read the pixels; the caller must not use the
            // bitmap again.
            bitmap.recycle();
        }
        return out.toByteArray();
    }

    /** Writes the bytes to the app's files folder, under a time stamp when no name is given. */
    public static File saveToFile(byte[] data, String name) {
        Context context = MyApplication.getInstance();
        // Falls back to internal storage when external storage is not available, which makes this
        // return null.
        File dir = context.getExternalFilesDir(null);
        File file = new File(dir != null ? dir : context.getFilesDir(),
                isEmpty(name) ? System.currentTimeMillis() + ".png" : name);
        // An existing file with the same name is overwritten. On a write error the method returns
        // null instead of a partly written file.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file;
    }

    /** Adds the picture to the gallery and says whether that worked. */
    public static void saveImageToGallery(Context context, Bitmap bitmap, String title) {
        // insertImage returns null when the insert fails, and that null chooses the failure
        // message.
        String uri = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap,
                isEmpty(title) ? String.valueOf(System.currentTimeMillis()) : title, null);
        showToast(context, context.getString(uri != null ? R.string.str_save_success : R.string.str_save_fail));
    }
}
