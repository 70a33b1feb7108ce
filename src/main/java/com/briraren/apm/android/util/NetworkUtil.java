/*
 * Two connectivity checks: one asks the Android connectivity service whether an active network is
 * available, the other opens a TCP socket to a host and port with a 5 s connect timeout and
 * reports whether it connected.
 */
package com.briraren.apm.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import com.briraren.apm.android.util.logging.Logger;
import com.briraren.apm.android.util.logging.LoggerFactory;

public class NetworkUtil {
    private static Logger logger = LoggerFactory.getLogger();

    /**
     * 是否可以联网
     * @return 是否联网
     */
    public static boolean isNetworkAvailable(Context context)
    {
        // A null context is reported as no network.
        if(context != null){
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            // getActiveNetworkInfo returns null when there is no default network, which falls
            // through to false.
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null)
            {
                if (info.isAvailable())
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 判断某个网络是否是通的（TCP层面）
     * @param address 地址
     * @return 是否是通的
     */
    public static boolean isHostReachable(String address)
    {
        String[] addressSplited = address.split(":");
        String ip = null;
        int port;
        int splitedLenth = addressSplited.length;
        if (splitedLenth == 1)
        {
            ip = addressSplited[0];
            port = 80;
        }
        else if (splitedLenth == 2)
        {
            ip = addressSplited[0];
            port = Integer.valueOf(addressSplited[1]);
        }
        else
        {
            logger.warn("address format error " + address);
            return false;
        }
        boolean reachable = true;
        Socket socket = new Socket();
        try
        {
            // Any IOException here, including a timeout after 5000 ms or an unresolvable host,
            // marks the host unreachable.
            socket.connect(new InetSocketAddress(ip, port), 5000);
        }
        catch (IOException e)
        {
            reachable = false;
            logger.error("connect to collector error ", e.getCause());
        }
        finally
        {
            try
            {
                socket.close();
            }
            catch (IOException e)
            {
                logger.error("connect to collector error ", e.getCause());
            }
        }
        return reachable;
    }
}
