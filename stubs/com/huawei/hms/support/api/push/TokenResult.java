package com.huawei.hms.support.api.push;

/**
 * Stand-in for HMS push's token result (com.huawei.hms, not served).
 */
public class TokenResult {
    private final String token;

    public TokenResult(String token) {
        this.token = token;
    }
}
