/*
 * Extends EnsTSubGroupContactInfo with its own sub-group and contact indices, contact id, type and
 * aliases, all assigned at once by the constructor and printed by toString.
 */
package com.dream.api.bean;

import android.dsp.ensT.bean.EnsTSubGroupContactInfo;

public class EnsTSubGroupContact extends EnsTSubGroupContactInfo {
    public String subGroupAlias;
    public int subGroupIndex;
    public int contactIndex;
    public String contactAlias;
    public String contactId;
    public int contacttype;

    @Override
    public String toString() {
        return "EnsTSubGroupContact [subGroupIndex=" + subGroupIndex + ", contactIndex=" + contactIndex + ", contactId=" +
                contactId + ", contacttype=" + contacttype + ", subGroupAlias=" + subGroupAlias + ", contactAlias=" + contactAlias + "]";
    }

    /**
     * The parameter order differs from the field order: indices first, then id and type, with both
     * aliases last. Any of them may be null, since nothing is checked.
     */
    public EnsTSubGroupContact(int subGroupIndex, int contactIndex, String contactId, int contacttype, String subGroupAlias, String contactAlias) {
        super();
        this.subGroupIndex = subGroupIndex;
        this.contactIndex = contactIndex;
        this.contactId = contactId;
        this.contacttype = contacttype;
        this.subGroupAlias = subGroupAlias;
        this.contactAlias = contactAlias;
    }
}
