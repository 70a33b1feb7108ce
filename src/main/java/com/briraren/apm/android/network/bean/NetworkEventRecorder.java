/*
 * Turns raw socket and DNS callbacks, identified by an integer type code, into updates on the
 * shared records in NetworkEventStore. Code 1 creates or reuses a socket record keyed by fd. The
 * codes for connect, SSL, poll-out, poll-in, send and receive then fill in its timings and
 * address, and they ignore an fd that has no record. A DNS callback builds a new DnsEvent, stores
 * it by host and passes it to HarvestReporter. It skips this when the address list is empty or
 * matches the agent's own server URL or a known IP-lookup URL. Both entry points are synchronized
 * on the class, so events are applied one at a time.
 */
package com.briraren.apm.android.network.bean;

import com.briraren.apm.android.config.AgentConfiguration;
import com.briraren.apm.android.harvest.HarvestReporter;
import com.briraren.apm.android.util.logging.Logger;
import com.briraren.apm.android.util.logging.LoggerFactory;
import java.util.regex.Pattern;

public class NetworkEventRecorder {
    private static Logger logger = LoggerFactory.getLogger();

    private static final String ipAddressPattern =
            "\\b((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\b";

    /**
     * Labels a recordEvent type code for logs. Code 2, which recordEvent accepts as socket quit,
     * has no label and yields unknown type.
     */
    public static String describeEventType(int type) {
        switch (type) {
            case 1:
                return "socket created";
            case 3:
                return "socket connected";
            case 4:
                return "socket ssl";
            case 5:
                return "socket pollout";
            case 6:
                return "socket pollin";
            case 7:
                return "DNS event";
            case 8:
                return "socket send over";
            case 9:
                return "socket received";
            default:
                return "unknown type";
        }
    }

    /**
     * record event and update data store as per the event
     *
     * @param fd          -socket fd
     * @param type        -event type
     * @param time        -current event time
     * @param timeElapsed -current event time elapsed
     * @param retValue    -return value
     * @param errorCode   -error code if socket error
     * @param host        -host of a DNS event
     * @param address     -host,ip addr,dest_list,ip:port hold on event type
     * @param desc        -description of a DNS event
     * @param port        -port, -1 if unknown
     */
    public static synchronized void recordEvent(final int fd, int type, double time,
                                                int timeElapsed, final int retValue,
                                                final int errorCode, final String host,
                                                final String address, final String desc, final int port) {
        HttpsSocketEvent socketEvent = null;
        switch (type) {
            //socket(2)
            case 1:
                // A record left on the same fd from an earlier socket is reused and reset, so no
                // timing carries over.
                socketEvent = NetworkEventStore.getSocketEvent(fd);
                if (socketEvent == null) {
                    socketEvent = new HttpsSocketEvent();
                }
                socketEvent.reset();
                socketEvent.setFd(fd);
                socketEvent.setSocketCreateTime(time);
                logger.debug("NetworkEventStore socket created, fd:" + fd + ", time:" + time);
                NetworkEventStore.addSocketEvent(socketEvent);
                break;
            case 2:
                // socket quit
                break;
            // connect(2)
            case 3:
                // 网络地址与对应fd进行绑定
                socketEvent = NetworkEventStore.getSocketEvent(fd);
                if (socketEvent != null) {
                    // The address is bound to the fd only if it is a numeric IPv4 address not
                    // found inside the agent's server URL. Otherwise the record is dropped, so
                    // later events on this fd find nothing and are ignored.
                    if (!AgentConfiguration.getInstance().getServerUrl().contains(address)
                            && Pattern.matches(ipAddressPattern, address)) {
                        NetworkEventStore.putFdByAddress(address, fd);
                    } else {
                        // 向服务器连接数据或地址不是IP格式，该Event不做处理
                        NetworkEventStore.removeSocketEvent(fd);
                        logger.debug("remove the HttpSocketEvent with address:"+address);
                        return;
                    }
                    socketEvent.setIpAddress(address);
                    socketEvent.setPort(port);
                    socketEvent.setReported(false);
                    socketEvent.setFinished(false);
                    socketEvent.setConnectStartTime(time);
                    logger.debug("NetworkEventStore socket connected, fd:" + fd +
                            ",address = " + address + ", timeElapsed:" + timeElapsed);
                    // With a positive elapsed time, that value and the error code are taken as the
                    // handshake result. Because the handshake time is then non-zero, the poll-out
                    // case will not overwrite it.
                    if (timeElapsed > 0) {
                        socketEvent.setTcpHandshakePeriod(timeElapsed);
                        socketEvent.setConnectErrorCode(errorCode);
                    }
                }
                break;
            //ssl handshake(3)
            case 4:
                socketEvent = NetworkEventStore.getSocketEvent(fd);
                if (socketEvent != null) {
                    // Elapsed times accumulate, so several SSL events on one fd report their
                    // total.
                    socketEvent.setSslHandshakePeriod(socketEvent.getSslHandshakePeriod() + timeElapsed);
                }
                break;
            //poll out
            case 5:
                //其中，第一次是建立连接成功时的https监控到，即表示tcp三次握手结束
                socketEvent = NetworkEventStore.getSocketEvent(fd);
                if (socketEvent == null || socketEvent.getTcpHandshakePeriod() != 0) {
                    return;
                }

                // Measured from socket creation, not connect start, and scaled by one million:
                // created at 10.00 and polled out at 10.05 gives 50000.
                socketEvent.setTcpHandshakePeriod((int) ((time - socketEvent.getSocketCreateTime()) * 1000 * 1000));
                if (port != -1) {
                    socketEvent.setPort(port);
                }

                if (socketEvent.getIpAddress() == null || socketEvent.getIpAddress().isEmpty()) {
                    // Returning here still keeps the handshake time and port just set, but binds
                    // no address to the fd.
                    if (address.equals("")) {
                        return;
                    }
                    socketEvent.setIpAddress(address);
                    NetworkEventStore.putFdByAddress(socketEvent.getIpAddress(), fd);
                }
                break;
            //poll in
            case 6:
                socketEvent = NetworkEventStore.getSocketEvent(fd);
                if (socketEvent != null) {
                    // Time since creation, scaled by one million, less the handshake time: created
                    // at 10.00, handshake 50000 and poll-in at 10.20 give 200000 - 50000 = 150000.
                    // This overwrites any earlier value, unlike the receive case.
                    socketEvent.setFirstPacketPeriod((int) ((time - socketEvent.getSocketCreateTime()) * 1000 * 1000 - socketEvent.getTcpHandshakePeriod()));
                }
                break;
            // dns event(4)
            case 7:
                recordDnsEvent(host, address, desc, time, timeElapsed, port, errorCode, retValue);
                break;
            // send over event
            case 8:
                socketEvent = NetworkEventStore.getSocketEvent(fd);
                if (socketEvent != null) {
                    socketEvent.setWriteOverTime(time);   //send 结束时候的时间
                }
                break;
            // receviced event
            case 9:
                // Sets the first-packet time only for a receive that returned data and only while
                // none is recorded. The value is the gap since the send finished, scaled by one
                // million, plus the event's own elapsed time.
                if (retValue > 0) {     // receive数据
                    socketEvent = NetworkEventStore.getSocketEvent(fd);
                    if (socketEvent != null && socketEvent.getFirstPacketPeriod() == 0) {
                        socketEvent.setFirstPacketPeriod((int) ((time - socketEvent.getWriteOverTime()) * 1000 * 1000 + timeElapsed));
                        // The address is rebound to this fd only if some fd is already bound to
                        // it, so the mapping moves to the latest socket but is never created here.
                        if (NetworkEventStore.getFdByAddress(socketEvent.getIpAddress()) == null) {
                            break;
                        }
                        NetworkEventStore.putFdByAddress(socketEvent.getIpAddress(), socketEvent.getFd());
                    }
                }
                break;
            default:
                logger.warn("Unsupport this event type currently!");
        }
    }


    public static synchronized void recordDnsEvent(final String host, final String ipV4Addresses, String desc,
                                                   final double time, final int timeElapsed, int port, final int errorNumber, final int retValue) {
        // With no addresses, nothing is stored or reported.
        if (ipV4Addresses == null || ipV4Addresses.isEmpty()) {
            return;
        }

        // 判断是否需要忽略这个dns事件
        if (shouldIgnoreDns(host, ipV4Addresses)) {
            logger.debug("dns event ignore the url: " + host + " @ " + ipV4Addresses);
            return ;
        }

        DnsEvent dns = new DnsEvent();
        dns.setHost(host);
        dns.setDestIpList(ipV4Addresses);
        dns.setDescription(desc);
        dns.setTimeStamp(time);
        dns.setDnsConsumeTime(timeElapsed);
        dns.setErrorNumber(errorNumber);
        dns.setRetValue(retValue);

        // Stored by host, so a later lookup of the same host replaces this one in the store.
        NetworkEventStore.addDnsEvent(dns);

        HarvestReporter.report(dns);
        logger.debug("NetworkEventStore DNS event" + dns);
    }


    /**
     * 判断是否是忽略的对应dns
     *
     * @param host          主机地址
     * @param destIpAddress Ip地址（可能会有多个，用分号分开 = ";"）
     * @return 需要忽略时返回true
     */
    public static boolean shouldIgnoreDns(String host, String destIpAddress) {

        String singleUrlStr = AgentConfiguration.getInstance().getServerUrl();
        // These are substring tests on the server URL, so a host appearing anywhere in it matches.
        // An empty host matches every string, and a null host throws.
        if (singleUrlStr.contains(host)) {
            return true;
        }

        // 只要有其中一项包含了host的dns解析会被忽略
        if (singleUrlStr.contains(destIpAddress)) {
            return true;
        }

        // Each lookup URL is tested both ways: the URL containing the host or the address list,
        // and the address list containing the URL. A multi-address list is compared only as a
        // whole string, not address by address.
        for (String url : NetworkEventStore.ipQueryUrls) {
            if (url.contains(host)) {
                return true;
            }

            if (url.contains(destIpAddress)) {
                return true;
            }

            // 主体地址包含响应地址值
            if (destIpAddress != null) {
                if (destIpAddress.contains(url)) {
                    return true;
                }

                if (url.contains(destIpAddress)) {
                    return true;
                }
            }

        }
        return false;
    }
}
