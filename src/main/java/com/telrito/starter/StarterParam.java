package com.telrito.starter;

import java.io.Serializable;

import com.telrito.security.StringCryptUtil;

/**
 * One configurable value of a starter module, as written in conf/starter.xml:
 * {@code <param key label desc type value/>}. Values of type "password" are stored encrypted.
 */
public class StarterParam implements Serializable {
    private static final long serialVersionUID = -5471290413260834137L;

    public static final String TYPE_PASSWORD = "password";

    private String key;
    private String label;
    private String desc;
    private String type;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isPassword() {
        return TYPE_PASSWORD.equalsIgnoreCase(type);
    }

    /** The decrypted value; a value that does not decrypt is taken as plain text. */
    public String getPassword() {
        return StringCryptUtil.tryDecode(value);
    }
}
