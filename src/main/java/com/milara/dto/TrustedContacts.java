/*
 * Constant holder that names a "contacts" table and its columns; ContactsEntry inherits _ID and
 * _COUNT from BaseColumns alongside the names defined here.
 */
package com.milara.dto;

import android.provider.BaseColumns;

public final class TrustedContacts {
    
    public TrustedContacts() {}
    
    /**
     * Abstract and made only of constants, so it is used through static access rather than as an
     * instance.
     */
    public static abstract class ContactsEntry implements BaseColumns {
        
        /**
         * The table name is "contacts", while the other constants name its columns.
         */
        public static final String TABLE_USER_TRUSTED_CONTACTS = "contacts";
        public static final String USER_ID = "userId";
        public static final String USER_EMAIL = "userEmail";
        public static final String TRUSTED_CONTACT1 = "contact1";
        public static final String TRUSTED_CONTACT2 = "contact2";
        public static final String TRUSTED_CONTACT3 = "contact3";
        
    }
    
}
