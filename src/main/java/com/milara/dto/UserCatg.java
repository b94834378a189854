/*
 * Plain mutable holder for an id, two Integer values named userI and catgI, and created and
 * updated Date stamps. No field is checked or defaulted, so anything never set reads as null. Each
 * Date is stored and returned as the same object it was given.
 */
package com.milara.dto;

import java.util.Date;

public class UserCatg {
    private Integer userCatgId;

    private Integer userI;

    private Integer catgI;

    private Date created;

    private Date updated;


    public Integer getUserCatgId() {
        return userCatgId;
    }

    public void setUserCatgId(Integer userCatgId) {
        this.userCatgId = userCatgId;
    }

    public Integer getUserI() {
        return userI;
    }

    public void setUserI(Integer userI) {
        this.userI = userI;
    }

    public Integer getCatgI() {
        return catgI;
    }

    public void setCatgI(Integer catgI) {
        this.catgI = catgI;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public Date getUpdated() {
        return updated;
    }

    public void setUpdated(Date updated) {
        this.updated = updated;
    }


}
