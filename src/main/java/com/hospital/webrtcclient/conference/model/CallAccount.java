/*
 * Holds one call account's settings and registration state as a serializable bean. Every field
 * gets a default at declaration, so an instance can be read straight after construction and
 * returns no null strings. Each value is read or changed only through its own getter or setter.
 * Nothing validates input or ties fields together, so registered, registerTime and expires change
 * only when a caller sets each of them.
 */
package com.hospital.webrtcclient.conference.model;

import java.io.Serializable;

public class CallAccount implements Serializable {
    private String userName = "";
    private String domain = "";
    private String proxy = "";
    private boolean enabled = false;
    /**
     * TLS, SRTP, auto-register and keep-alive all start false. allowIncoming is the only flag that
     * starts true.
     */
    private boolean tlsEnabled = false;
    private boolean autoRegister = false;
    private String displayName = "";
    private String outboundProxy = "";
    /**
     * Port starts at 0, and setPort stores any int without checks, including negative values and
     * values above 65535.
     */
    private int port = 0;
    private boolean keepAlive = false;

    /**
     * Defaults to "sip". setProtocol stores whatever string it gets, null included, so getProtocol
     * may return null afterwards.
     */
    private String protocol = "sip";
    /**
     * Starts at -1 so that an expiry that was never set differs from a stored 0. setExpires takes
     * any int, so a caller may also store -1 itself.
     */
    private int expires = -1;
    /**
     * registered and registerTime are separate fields. setRegistered(false) leaves registerTime at
     * its last value, and setRegisterTime does not mark the account registered.
     */
    private boolean registered = false;
    private boolean srtp = false;
    private boolean allowIncoming = true;
    private long registerTime = 0L;
    private String note = "";

    public String getProtocol() {
        return protocol;
    }

    public void setExpires(int expires) {
        this.expires = expires;
    }

    public void setRegisterTime(long registerTime) {
        this.registerTime = registerTime;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public void setRegistered(boolean registered) {
        this.registered = registered;
    }

    public int getExpires() {
        return expires;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setSrtp(boolean srtp) {
        this.srtp = srtp;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setAllowIncoming(boolean allowIncoming) {
        this.allowIncoming = allowIncoming;
    }

    public boolean isRegistered() {
        return registered;
    }

    public void setProxy(String proxy) {
        this.proxy = proxy;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isSrtp() {
        return srtp;
    }

    public long getRegisterTime() {
        return registerTime;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setTlsEnabled(boolean tlsEnabled) {
        this.tlsEnabled = tlsEnabled;
    }

    public String getUserName() {
        return userName;
    }

    public void setOutboundProxy(String outboundProxy) {
        this.outboundProxy = outboundProxy;
    }

    public void setAutoRegister(boolean autoRegister) {
        this.autoRegister = autoRegister;
    }

    public String getDomain() {
        return domain;
    }

    public void setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }

    public String getProxy() {
        return proxy;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isAutoRegister() {
        return autoRegister;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getOutboundProxy() {
        return outboundProxy;
    }

    public int getPort() {
        return port;
    }

    public boolean isKeepAlive() {
        return keepAlive;
    }

    public boolean isAllowIncoming() {
        return allowIncoming;
    }
}
