package com.baidu.aip.face.turnstile.view;

import android.content.Context;

import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * A message in an alert of the given SweetAlertDialog type, closed by its confirm button.
 */
public class MessageDlg extends SweetAlertDialog {
    public MessageDlg(Context context, String msg, int type) {
        super(context, type);
        setTitleText(msg);
        setConfirmText("确定");
    }
}
