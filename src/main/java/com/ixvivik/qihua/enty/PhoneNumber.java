/*
 * Serializable phone number with a selection flag, both required by its single constructor.
 */
package com.ixvivik.qihua.enty;

import java.io.Serializable;

public class PhoneNumber implements Serializable {

    private static final long serialVersionUID = 1646928714513325587L;

    public PhoneNumber(String number,boolean select) {
        this.number = number;
        this.isSelect = select;
    }

    public String number;
    public boolean isSelect;

}
