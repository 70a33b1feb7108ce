/*
 * Serializable holder for a company's display name, which CompanyAdapter shows as a row.
 */
package com.hospital.webrtcclient.loginhomepage.model;

import java.io.Serializable;

public class CompanyInfo implements Serializable {
    private String name = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
