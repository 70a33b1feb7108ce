/*
 * Holds an account id and agent id pair and writes it out as [accountId, agentId]. It reports
 * itself usable only when both ids are positive.
 */
package com.briraren.apm.android.harvest.bean;

import com.briraren.apm.android.harvest.type.HarvestBean;
import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;

public class DataToken extends HarvestBean {

    private int accountId;
    private int agentId;

    public DataToken(int accountId, int agentId) {
        this.accountId = accountId;
        this.agentId = agentId;
    }

    public DataToken() {
    }

    /**
     * Zeroing both ids makes isValid return false until new ids are set.
     */
    public void reset() {
        this.accountId = 0;
        this.agentId = 0;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public JsonArray asJsonArray() {
        JsonArray jsonArray = new JsonArray();
        jsonArray.add(new JsonPrimitive(accountId));
        jsonArray.add(new JsonPrimitive(agentId));
        return jsonArray;
    }

    public int getAccountId() {
        return accountId;
    }

    public void setAgentId(int agentId) {
        this.agentId = agentId;
    }

    public int getAgentId() {
        return agentId;
    }

    /**
     * Both ids must be strictly positive. (12, 7) is valid, while (12, 0) or (-1, 7) is not, and
     * neither is a token built with the no-arg constructor.
     */
    public boolean isValid() {
        return this.accountId > 0 && this.agentId > 0;
    }

    @Override
    public String toString() {
        return "DataToken{" +
                "accountId=" + accountId +
                ", agentId=" + agentId +
                '}';
    }
}
