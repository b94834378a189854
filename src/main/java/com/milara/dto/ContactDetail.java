/*
 * Plain holder for a user id, a creation time and three contact strings.
 */
package com.milara.dto;

import java.util.Date;

public class ContactDetail {

    public int userId;
    public Date timeCreated;
    public String contact1;
    public String contact2;
    public String contact3;
}
