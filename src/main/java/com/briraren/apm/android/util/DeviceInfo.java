/*
 * Collects device, network and process facts as plain values; many methods read an Android system
 * service, a Build field or a /proc file, catch failures and fall back to "unknown", "", "-" or
 * -1. Two static fields hold state shared across calls: the cached device identifier that getImei
 * fills, and the model override that setModel sets. getDeviceUniqueId chains several helpers:
 * getImei (itself falling back to getAndroidId, getSerial and a stored UUID), then getMacAddress,
 * then getSubscriberId, and hashes whichever value it picks through Md5Util. measureCpuUsage
 * combines two samples each of getProcessCpuTime and getTotalCpuTime taken 360 ms apart.
 */
package com.briraren.apm.android.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Debug;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;

import com.briraren.apm.android.Agent;
import com.briraren.apm.android.util.logging.Logger;
import com.briraren.apm.android.util.logging.LoggerFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Locale;
import java.util.UUID;

public class DeviceInfo {
    public static final String NET_WIFI = "wifi";
    public static final String NET_2G = "2G";
    public static final String NET_3G = "3G";
    public static final String NET_4G = "4G";
    public static final String NET_UNKNOWN = "Unknown";
    public static final String NET_NONE = "none";
    private static final Logger logger = LoggerFactory.getLogger();
    /**
     * Cached identifier: once getImei has a value it returns it without querying again; setImei
     * replaces it, and setting null makes the next getImei recompute it.
     */
    private static String imei;
    /**
     * Override for getModel; while null, the Build.MODEL value is reported.
     */
    private static String customModel;

    public static String getModel() {
        if (customModel == null) {
            return Build.MODEL;
        } else {
            return customModel;
        }
    }

    /**
     * Buckets a telephony subtype into "2G", "3G" or "4G"; any subtype not listed, including newer
     * ones, yields "Unknown".
     */
    private static String toNetworkGeneration(int networkType) {
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NET_2G;

            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case 15 /* NETWORK:HSPA_PLUS */:
                return NET_3G;

            case TelephonyManager.NETWORK_TYPE_LTE:
                return NET_4G;
        }
        return NET_UNKNOWN;
    }

    /**
     * Tries sources in order until one gives a non-empty value: the telephony device id, the
     * Android ID, Build.SERIAL, a value stored under "BrirarenImei"/"imei", and finally a new
     * random UUID that is then stored, so later runs reuse it.
     */
    public static String getImei(Context context) {
        if (imei != null) {
            return imei;
        }

        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            imei = tm.getDeviceId();
            // sanitize turns null into "", so the empty check below also covers a missing device
            // id.
            imei = sanitize(imei);

        } catch (Exception e) {
            imei = null;
        }

        try {
            // An empty id or a run of fifteen zeros counts as missing; getAndroidId and getSerial
            // never return null, so only "" has to be checked between them.
            if (imei == null || imei.equals("") || ("000000000000000".equals(imei))) {
                imei = getAndroidId(context);
                if (imei.equals("")) {
                    imei = getSerial(context);
                }
            }
        } catch (Exception e) {
            imei = null;
        }

        if (imei == null || imei.equals("")) {
            // The value found so far, null or "", is passed as the default, so a missing stored
            // entry leaves it empty and the UUID branch runs.
            imei = SharedPrefsUtil.getString2("BrirarenImei", "imei", imei);
            if (imei == null || imei.equals("")) {
                imei = UUID.randomUUID().toString();
                SharedPrefsUtil.putString2("BrirarenImei", "imei", imei);
            }

        }

        return imei;
    }

    /**
     * Turns each byte into two lowercase hex digits and then puts colons between the pairs, e.g.
     * {0x0A, 0xBC, 0x01} becomes "0a:bc:01".
     */
    private static String toMacString(byte[] byteMac) {
        StringBuffer strBuff = new StringBuffer(byteMac.length);
        for (byte b : byteMac) {
            String hexString = Integer.toHexString(0x00ff & b);
            if (hexString.length() == 1) {
                strBuff.append("0");
            }
            strBuff.append(hexString);
        }
        StringBuffer sb = new StringBuffer(strBuff);
        // Inserting grows the buffer as the loop runs, so every third index lands in front of a
        // pair: "0abc01" becomes ":0a:bc:01", and substring(1) drops the leading colon.
        for (int i = 0; i < sb.length(); i++) {
            if (i % 3 == 0) {
                sb.insert(i, ":");
            }
        }
        return sb.toString().substring(1);
    }

    public static void report(Object str, String key) {
    }

    public static void setImei(String imei) {
        DeviceInfo.imei = imei;
    }

    /**
     * Prints characters 8 to 15 of the fixed argument followed by the last 12 characters of a
     * fresh random UUID.
     */
    public static void main(String[] args) {
        System.out.println(DeviceInfo.combineWithUuid("572C5040D50ECE542B6C54B69C50A2D87A82C1F5716A71D66FBCC01EDBCE3F34"));
    }

    /**
     * Counts Ethernet, WiMAX and dummy connections as well as Wi-Fi, so getNetworkType reports all
     * of them as "wifi".
     */
    private static boolean isWifiOrEthernet(NetworkInfo networkInfo) {
        int type = networkInfo.getType();
        switch (type) {
            case (ConnectivityManager.TYPE_ETHERNET):
            case (ConnectivityManager.TYPE_WIFI):
            case (ConnectivityManager.TYPE_WIMAX):
            case (ConnectivityManager.TYPE_DUMMY):
                return true;
        }
        return false;
    }

    /**
     * Any of the mobile connection types, including DUN, HIPRI, MMS and SUPL, leads getNetworkType
     * to look at the radio subtype.
     */
    private static boolean isMobileData(NetworkInfo networkInfo) {
        int type = networkInfo.getType();
        switch (type) {
            case (ConnectivityManager.TYPE_MOBILE):
            case (ConnectivityManager.TYPE_MOBILE_DUN):
            case (ConnectivityManager.TYPE_MOBILE_HIPRI):
            case (ConnectivityManager.TYPE_MOBILE_MMS):
            case (ConnectivityManager.TYPE_MOBILE_SUPL):
                return true;
        }
        return false;
    }

    /**
     * 监测CPU使用率
     *
     * @return double
     */
    public static double measureCpuUsage() {
        // Takes the process and total CPU tick counters before and after the pause; the result is
        // the process's share of all ticks in that window.
        long appTime1 = getProcessCpuTime();
        long sysTime1 = getTotalCpuTime();

        try {
            // An interruption only prints the stack trace, so the window can be shorter than 360
            // ms but the second samples are still taken.
            Thread.sleep(360);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        long appTime2 = getProcessCpuTime();
        long sysTime2 = getTotalCpuTime();

        logger.debug("appTime1: " + appTime1);
        logger.debug("sysTime1: " + sysTime1);

        logger.debug("appTime2: " + appTime2);
        logger.debug("sysTime2: " + sysTime2);

        // If either total read failed (0) the result is 0.0; otherwise, e.g. 9 process ticks over
        // 36 total ticks gives 9 * 100.0 / 36 = 25.0.
        return (sysTime1 == 0 || sysTime2 == 0) ? 0.0 : Math.abs((appTime2 - appTime1) * 100.0 / (sysTime2 - sysTime1));
    }

    /**
     * Returns "" instead of null, which getImei relies on when it checks for an empty value.
     */
    public static String getAndroidId(Context context) {
        String androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidID == null ? "" : androidID;
    }

    public static void setModel(String model) {
        customModel = model;
    }

    /**
     * Returns "primary,secondary", e.g. "armeabi-v7a,armeabi"; when CPU_ABI2 cannot be read by
     * reflection the secondary part stays "" and the result ends in a comma.
     */
    public static String getCpuAbi() {
        String cpuAbi2 = "";
        if (Build.VERSION.SDK_INT >= 8) {
            try {
                Field field = Build.class.getDeclaredField("CPU_ABI2");
                cpuAbi2 = (String) field.get(null);
            } catch (Exception e) {
            }

        }

        String cpuAbi = Build.CPU_ABI;
        return cpuAbi + "," + cpuAbi2;
    }

    /**
     * Returns "" when Build.SERIAL is null.
     */
    public static String getSerial(Context context) {
        String serial = Build.SERIAL;
        return serial == null ? "" : serial;
    }

    /**
     * Hashes the current time, the prefix and one random digit 0–9, and keeps 16 characters
     * starting at offset 8 of the Md5Util result; any failure gives "".
     */
    public static String makeUniqueId(String preStr) {
        String uniqueIdStr = null;
        try {
            int randomNum = RandomSource.getRandom().nextInt(10);
            String resultStr = System.currentTimeMillis() + preStr + randomNum;
            uniqueIdStr = String.valueOf(Md5Util.md5(resultStr).toCharArray(), 8, 16);
        } catch (Exception e) {
        }

        if (TextUtils.isEmpty(uniqueIdStr)) {
            uniqueIdStr = "";
        }

        return uniqueIdStr;
    }

    /**
     * Keeps every whitespace-separated token of the first /proc/cpuinfo line after the first two,
     * each followed by a space, e.g. "Processor : AArch64 rev 4" gives "AArch64 rev 4 ".
     */
    public static String getCpuInfo() {
        String cpuInfo = "";
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/cpuinfo")), 8192);
            String firstLine = reader.readLine();
            reader.close();
            String[] parts = firstLine.split("\\s+");
            for (int i = 2; i < parts.length; i++) {
                cpuInfo += parts[i] + " ";
            }
        } catch (IOException e) {
        }

        return cpuInfo;
    }

    /**
     * Returns the trimmed subscriber id, or "" when it is missing, cannot be read or is fifteen
     * zeros.
     */
    public static String getSubscriberId(Context context) {
        String imsi = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imsi = tm.getSubscriberId();
            if (imsi != null) {
                imsi = imsi.trim();
            }
        } catch (Exception e) {
        }

        if (TextUtils.isEmpty(imsi) || ("000000000000000".equals(imsi))) {
            imsi = "";
        }

        return imsi;
    }

    /**
     * Needs an input of at least 16 characters and always yields 20: characters 8 to 15 of the
     * input plus the last 12 characters of a random UUID.
     */
    public static String combineWithUuid(String str) {
        String uuid = UUID.randomUUID().toString();
        return (str.substring(8, 16) + uuid.substring(uuid.length() - 12, uuid.length()));
    }

    public static String randomUuid() {
        return UUID.randomUUID().toString();
    }

    /**
     * Any failure or an empty name ends as "unknown"; otherwise the name is cut at commas and
     * passed through classifyOperator.
     */
    public static String getOperatorName(Context context) {
        String operator = null;
        try {
            TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
            operator = telephonyManager.getNetworkOperatorName();
        } catch (Exception e) {
            logger.warn("Cannot determine phone state. Enable android.permission.READ_PHONE_STATE in your manifest.");
            operator = "unknown";
        }

        if (operator == null || operator.length() <= 0) {
            operator = "unknown";
            return operator;
        }

        // The first part wins unless it is empty, so ",Name" picks "Name"; a value with no comma
        // is kept whole.
        String opertors[] = operator.split(",");
        if (opertors != null && opertors.length > 0 && opertors[0] != null && opertors[0].length() > 0) {
            operator = opertors[0];
        } else if (opertors != null && opertors.length > 1 && opertors[1] != null && opertors[1].length() > 0) {
            operator = opertors[1];
        } else {
            operator = "unknown";
        }

        operator = classifyOperator(operator);

        return operator;
    }

    /**
     * Maps null to ""; for a non-null value, a very long string is cut to its first 900
     * characters, then every backslash and pipe is removed.
     */
    private static String sanitize(String string) {
        if (string == null) {
            return "";
        } else {
            int length = string.length();

            return ((length > 901) ? string.substring(0, 900) : string).replace("\\", "").replace("|",
                    "");
        }
    }

    /**
     * 当前时间戳加上 10~109 的随机数，取前 15 位
     */
    public static String generateTimestampId() {
        String uniqueIdStr = null;
        try {
            int randomNum = RandomSource.getRandom().nextInt(100) + 10;
            String time = Long.toString(System.currentTimeMillis() + randomNum);
            // Keeps at most the first 15 digits of the millisecond timestamp plus 10–109; a
            // current 13-digit timestamp is kept whole.
            uniqueIdStr = String.valueOf(time.toCharArray(), 0, Math.min(15, time.length()));
        } catch (Exception e) {
        }

        if (TextUtils.isEmpty(uniqueIdStr)) {
            uniqueIdStr = "";
        }

        return uniqueIdStr;
    }

    /**
     * Returns "Unknown" only when the lookup throws; otherwise whatever the telephony service
     * returns is passed through.
     */
    public static String getPhoneNumber(Context context) {
        String phoneNumber = "Unknown";
        try {
            TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
            phoneNumber = telephonyManager.getLine1Number();
        } catch (Throwable e) {
            logger.warn("Cannot determine phone state. Enable android.permission.READ_PHONE_STATE in your manifest.");
        }
        return phoneNumber;
    }

    /**
     * Checks a fixed list of carrier labels by substring and returns the label of the first match,
     * so a name that contains labels from two branches gets the earlier one; no match gives
     * "unknown".
     */
    private static String classifyOperator(String net) {
        String operatorName = "unknown";
        if (net == null) {
            return operatorName;
        }
        if (net.contains("中国电信") || net.contains("电信")) {
            operatorName = "中国电信";
        } else if (net.contains("中国联通") || net.contains("联通")) {
            operatorName = "中国联通";
        } else if (net.contains("CHN-UNICOM")) {
            operatorName = "CHN-UNICOM";
        } else if (net.contains("中国移动") || net.contains("移动")) {
            operatorName = "中国移动";
        } else if (net.contains("CHINA MOBILE")) {
            operatorName = "CHINA MOBILE";
        } else if (net.contains("教育网")) {
            operatorName = "教育网";
        } else if (net.contains("铁通")) {
            operatorName = "铁通";
        } else if (net.contains("网通")) {
            operatorName = "网通";
        }
        return operatorName;
    }

    /**
     * Returns "none" when there is no connected network, "wifi" or a generation string for the
     * known types, and "Unknown" for other types or when permission is denied.
     */
    public static String getNetworkType(Context context) {
        //获取当前的网络状态
        String ret = DeviceInfo.NET_UNKNOWN;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            NetworkInfo n = cm.getActiveNetworkInfo();
            if (n == null || !n.isConnected()) {
                ret = DeviceInfo.NET_NONE;
            } else if (isWifiOrEthernet(n)) {
                ret = DeviceInfo.NET_WIFI;
            } else if (isMobileData(n)) {
                ret = toNetworkGeneration(n.getSubtype());
            }
        } catch (SecurityException e) {
            logger.warn("Cannot determine network state. Enable android.permission.ACCESS_NETWORK_STATE in your manifest.");
        }
        return ret;
    }

    /**
     * Rooted if any check passes; the checks run cheapest first, so the su process is spawned only
     * when the build tags and file checks find nothing.
     */
    public static boolean isDeviceRooted() {
        return isTestKeysBuild() || hasSuBinary() || hasSuCommand();
    }

    private static boolean isTestKeysBuild() {
        String tags = Build.TAGS;
        return tags != null && tags.contains("test-keys");
    }

    private static boolean hasSuCommand() {
        Process process = null;
        try {
            // Treats any output line from "which su" as found; a failed exec gives false, and the
            // finally block destroys the process in both cases.
            process = Runtime.getRuntime().exec(new String[]{"/system/xbin/which", "su"});
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = in.readLine();
            in.close();
            return line != null;
        } catch (Throwable t) {
            return false;
        } finally {
            if (process != null) process.destroy();
        }
    }

    private static boolean hasSuBinary() {
        try {
            // Stops at the first path that exists; any exception, such as a denied file check,
            // ends the scan with false.
            for (String suPath : new String[]{"/system/app/Superuser.apk", "/sbin/su", "/system/bin/su",
                    "/system/xbin/su", "/data/local/xbin/su",
                    "/data/local/bin/su", "/system/sd/xbin/su",
                    "/system/bin/failsafe/su", "/data/local/su"
            }){
                if (new File(suPath).exists()) {
                    return true;
                }
            }
        } catch (Exception e) {}

        return false;
    }

    /**
     * Walks every interface address that is neither loopback nor link-local and appends that
     * interface's hardware address plus ";", so an interface with several such addresses appears
     * once per address.
     */
    private static String getMacAddresses() {
        StringBuffer stringBuffer = new StringBuffer();
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en
                    .hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr
                        .hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && !inetAddress
                            .isLinkLocalAddress()) {

                        NetworkInterface byInetAddress = NetworkInterface
                                .getByInetAddress(inetAddress);
                        if (byInetAddress.getHardwareAddress() != null) {
                            stringBuffer.append(toMacString(byInetAddress.getHardwareAddress()));
                            stringBuffer.append(";");
                        }
                    }
                }
            }
        } catch (Exception e) {
            logger.debug("get mac address error!");
            // Any exception discards the partial list and returns null, which getMacAddress
            // replaces with an all-zero address.
            return null;
        }

        return stringBuffer.toString();
    }

    /**
     * Never returns null or "": with no usable address it gives a fixed placeholder, which is 18
     * characters long.
     */
    public static String getMacAddress(Context context) {
        String ret = getMacAddresses();
        if (ret == null || ret.length() == 0) {
            ret = "00:00:00:00:00:00;";
        }
        return ret;
    }

    /**
     * 监测系统内存使用率（百分比）
     *
     * @return double
     */
    public static double getMemoryUsagePercent(Context context) {
        ActivityManager am = getActivityManager(context);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        if (mi.totalMem > 0) {
            // Formatting with Locale.US forces a '.' decimal separator so Double.valueOf can parse
            // it; e.g. 1.5 GB available of 4 GB total gives 100 - 37.5 = 62.5.
            return Double.valueOf(String.format(Locale.US, "%.3f", 100.0 - mi.availMem * 1.0 / mi.totalMem * 100.0));
        }
        return 0.0;
    }

    /**
     * 统计进程CPU使用时间
     *
     * @return long
     */
    private static long getProcessCpuTime() {
        // Reads /proc/<pid>/stat and adds the four CPU-time fields at indexes 13 to 16 (user,
        // system and children's user and system time in clock ticks); a failed read gives 0.
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/" + android.os.Process.myPid() + "/stat")),
                    1000);
            String load = reader.readLine();
            reader.close();

            String[] cpuInfos = load.split(" ");
            if (cpuInfos != null && cpuInfos.length >= 16) {
                return Long.parseLong(cpuInfos[13]) + Long.parseLong(cpuInfos[14]) + Long.parseLong(cpuInfos[15]) + Long.parseLong(cpuInfos[16]);
            }
        } catch (IOException ex) {
        }

        return 0;
    }

    /**
     * 获取系统总CPU使用时间
     *
     * @return long
     */
    private static long getTotalCpuTime() {
        // Reads the first "cpu" line of /proc/stat; the two spaces after "cpu" make split(" ")
        // produce an empty token at index 1, so the counters start at index 2.
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/stat")),
                    1000);
            String load = reader.readLine();
            logger.debug("/proc/stat: " + load);
            reader.close();
            String[] cpuInfos = load.split(" ");

            if (cpuInfos != null && cpuInfos.length >= 8) {
                // Adds the user, nice, system, idle, iowait, irq and softirq counters to get the
                // total ticks used by measureCpuUsage.
                return Long.parseLong(cpuInfos[2]) + Long.parseLong(cpuInfos[3]) + Long.parseLong(cpuInfos[4])
                        + Long.parseLong(cpuInfos[6]) + Long.parseLong(cpuInfos[5]) + Long.parseLong(cpuInfos[7])
                        + Long.parseLong(cpuInfos[8]);
            }
        } catch (IOException ex) {
        }

        return 0;
    }

    /**
     * Wi-Fi reports "wifi"; other connections report the trimmed extra info of the network; no
     * active network, missing extra info or an exception gives "unknown".
     */
    public static String getApn(Context context) {
        String apn = "unknown";
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
            if (activeNetInfo != null) {
                if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    apn = DeviceInfo.NET_WIFI;
                } else {
                    String extraInfo = activeNetInfo.getExtraInfo();
                    if (extraInfo != null) {
                        apn = extraInfo.trim();
                    }
                }
            }
        } catch (Exception e) {
            logger.warn("Cannot read ACCESSPOINT. Enable android.permission.ACCESS_NETWORK_STATE in your manifest.");
            apn = "unknown";
        }
        return apn;
    }

    /**
     * 获取设备屏幕分辨率
     */
    public static String getScreenResolution(Context context) {
        try {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            int width = dm.widthPixels;
            int height = dm.heightPixels;
            if (height > width) {
                // Three XOR assignments swap the two values without a temporary, so the larger
                // side always comes first: 1080 by 2340 becomes "2340*1080" in either orientation.
                width ^= height;
                height ^= width;
                width ^= height;
            }
            return width + "*" + height;
        } catch (Exception e) {
            return "Unknown";
        }
    }

    public static int getBatteryLevel(Context context) {
        int batteryLevel = -1;

        try {
            // Registering a null receiver for the sticky battery broadcast just returns the last
            // such intent without keeping a registration.
            Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

            // The raw level extra is returned without dividing by the scale extra; -1 means the
            // level was absent or the lookup failed.
            batteryLevel = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        } catch (Exception e) {
            logger.warn("Failed to obtain battery information, error:" + e.getMessage());
        }

        return batteryLevel;

    }

    /**
     * Returns the total PSS of this process as a formatted size.
     *
     * @param context
     * @return formatted process PSS, or "-" when an exception occurs
     */
    public static String getProcessMemory(Context context) {
        try {
            ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            Debug.MemoryInfo memInfo = mActivityManager.getProcessMemoryInfo(new int[]{android.os.Process.myPid()})[0];
        /* Memory usage of application */
            long memoryUsage = 0l;
            // Total PSS is reported in kilobytes, so it is multiplied by 1024 to get bytes for
            // formatting, e.g. 51200 KB becomes 52428800 bytes.
            memoryUsage = memInfo.getTotalPss() * 1024L;
            return Formatter.formatFileSize(context, memoryUsage);

        } catch (Exception e) {
            logger.warn("Failed to obtain memory information, error:" + e.getMessage());
            return "-";
        }
    }

    private static ActivityManager getActivityManager(Context context) {
        return (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    /**
     * 获取设备内存总量
     */
    public static String getTotalMemory(Context context) {
        ActivityManager am = getActivityManager(context);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        return Formatter.formatFileSize(context, mi.totalMem);
    }

    /**
     * 获取设备可用内存大小
     */
    public static String getAvailableMemory(Context context) {

        ActivityManager am = getActivityManager(context);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();

        am.getMemoryInfo(mi);
        return Formatter.formatFileSize(context, mi.availMem);
    }

    /**
     * Sums free space over every volume path that StorageManager lists through reflection; if a
     * step throws, the bytes already summed are still formatted and returned, and 0 if nothing was
     * summed.
     */
    public static String getAvailableStorage(Context context) {
        long availTotal = 0;
        try {
            StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            Method getVolumePaths = StorageManager.class.getMethod("getVolumePaths");
            String[] paths = (String[]) getVolumePaths.invoke(sm);

            for (int i = 0; i < paths.length; i++) {
                String path = paths[i];
                StatFs statFs = new StatFs(path);
                long blockSize = 0;
                long availableBlocks = 0;
                // From API 18 the long getters are used, so block counts and sizes are not limited
                // to int range.
                if (Build.VERSION.SDK_INT >= 18) {
                    blockSize = statFs.getBlockSizeLong();
                    availableBlocks = statFs.getAvailableBlocksLong();
                } else {
                    blockSize = statFs.getBlockSize();
                    availableBlocks = statFs.getAvailableBlocks();
                }
                availTotal += availableBlocks * blockSize;
            }
        } catch (Exception e) {
        }
        logger.info("Available Total Volumne(Internal && External) " + availTotal);
        return Formatter.formatFileSize(context, availTotal);
    }

    /**
     * 获取设备屏幕方向
     */
    public static String getOrientation(Context context) {
        // Any orientation other than landscape or portrait gives "".
        int orientation = context.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return "landscape";
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            return "portrait";
        }
        return "";
    }

    /**
     * 获取当前是否支持gps定位
     */
    public static boolean isGpsEnabled(Context context) {
        // 获取位置管理服务
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // GPS state is read only when the fine-location permission is granted to the package name
        // taken from Agent.getApplicationInformation().getBuild(); otherwise the answer is false.
        if (context.getPackageManager().checkPermission("android.permission.ACCESS_FINE_LOCATION", Agent.getApplicationInformation().getBuild()) == PackageManager.PERMISSION_GRANTED)
            return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        return false;
    }

    /**
     * 获取设备唯一标识
     */
    public static String getDeviceUniqueId(Context context) {
        // Each branch hashes its source with Md5Util and keeps 18 characters starting at offset 7,
        // so the id has the same length whichever source was used; a failure anywhere leaves "".
        String uniqueIdStr = null;
        try {
            String tmDevice = DeviceInfo.getImei(context);
            // An identifier of six characters or fewer is not used, and the MAC address is tried
            // next.
            if(tmDevice != null && tmDevice.length() > 6) {
                // 有imei，则将其作为deviceId
                uniqueIdStr = String.valueOf(Md5Util.md5(tmDevice).toCharArray(), 7, 18);
            }else {
                // 获取Mac地址
                String macAddress = DeviceInfo.getMacAddress(context);
                // Nine characters are the least the MAC branch accepts; the placeholder from
                // getMacAddress is longer, so it is hashed as well.
                if (macAddress != null && macAddress.length() >= 9){
                    // 有Mac地址，则将其作为deviceID
                    uniqueIdStr = String.valueOf(Md5Util.md5(macAddress).toCharArray(), 7, 18);
                }else {
                    // 获取SubscriberId
                    String SubscriberId = DeviceInfo.getSubscriberId(context);
                    if(SubscriberId != null && SubscriberId.length() != 0){
                        // 有SubscriberId，则将其作为deviceId
                        uniqueIdStr = String.valueOf(Md5Util.md5(SubscriberId).toCharArray(), 7, 18);
                    }else{
                        // 根据手机厂商信息和当前时间来生成唯一标识
                        String resultStr = Build.MODEL + String.valueOf(System.currentTimeMillis());
                        // The last branch includes the current time, so it yields a different id
                        // on each call.
                        uniqueIdStr = String.valueOf(Md5Util.md5(resultStr).toCharArray(), 7, 18);
                    }
                }

            }


        } catch (Exception e) {
        }

        if (TextUtils.isEmpty(uniqueIdStr)) {
            uniqueIdStr = "";
        }

        return uniqueIdStr;
    }

}
