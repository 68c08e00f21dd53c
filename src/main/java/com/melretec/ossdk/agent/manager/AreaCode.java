/*
 * A plain holder, filled from the server config's phonecode list.
 */
package com.melretec.ossdk.agent.manager;

/**
 * A country and its telephone area code, e.g. "Singapore" and "+65".
 */
public class AreaCode {
    public String country;
    public String code;
}
