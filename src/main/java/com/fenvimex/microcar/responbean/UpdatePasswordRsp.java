/*
 * Public fields for a password-update reply: success flag, status code and message text.
 */
package com.fenvimex.microcar.responbean;

public class UpdatePasswordRsp {
    public String MsgCode;
    public boolean IsOk;
    public String MsgContent;
}
