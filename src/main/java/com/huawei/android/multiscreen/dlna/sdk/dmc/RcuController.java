/*
 * Sends text and key input to a remote device and reads back its text and cursor state, each
 * through the native DlnaUniswitch singleton with the device id fixed at construction. Blank text
 * is padded with a marker on the way out, and getRemoteText strips the marker's length from the
 * end on the way back.
 */
package com.huawei.android.multiscreen.dlna.sdk.dmc;

import com.huawei.android.multiscreen.dlna.sdk.common.ECursorStatus;
import com.huawei.android.multiscreen.dlna.sdk.common.ESendTextType;
import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaUniswitch;

public class RcuController implements IRcuController {

    public static final String white_space = "&nbsp";
    public static final int cursor_non_input = 0;
    public static final int cursor_input = 1;
    private DlnaUniswitch instance = DlnaUniswitch.getInstance();
    private int deviceId;

    /**
     * 构造方法
     */
    public RcuController(int deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public boolean sendText(ESendTextType type, String text) {
        if (text == null) {
            text = "";
        }
        // Empty or whitespace-only text is sent with the marker appended, so a blank string never
        // reaches the device as is, e.g. "  " becomes "  &nbsp".
        if ((text.length() > 0 && text.trim().isEmpty()) || text.length() == 0) {
            text += white_space;
        }
        return instance.ruiRcuCPApiSendText(deviceId, cursor_non_input, type.getValue(), text) == 0;
    }

    @Override
    public boolean sendKey(String keyCode) {
        // Null, empty or whitespace-only key codes are refused without calling the native layer;
        // otherwise success means the native call returned 0.
        if (keyCode == null || (keyCode.length() > 0 && keyCode.trim().isEmpty()) || keyCode.length() == 0) {
            return false;
        }
        return instance.ruiRcuCPApiSendKey(deviceId, cursor_non_input, keyCode) == 0;
    }

    @Override
    public String getRemoteText() {
        String str = instance.ruiRcuCPApiGetRemoteText(deviceId, cursor_non_input);
        if (str == null) {
            return null;
        }
        // If the marker occurs anywhere, the last five characters (the marker's length) are cut,
        // matching the suffix sendText adds, e.g. "  &nbsp" comes back as "  ".
        if (str.indexOf(white_space) > -1) {
            str = str.substring(0, str.length() - white_space.length());
        }
        return str;
    }

    @Override
    public ECursorStatus getRemoteCursorStatus() {
        ECursorStatus result = null;
        int i = instance.ruiRcuCPApiGetRemoteCursorStatus(deviceId, cursor_non_input);
        // The native code 0 maps to NONETEXT, 1 to TEXT, and any other value, such as -1, to
        // INVALID.
        switch (i) {
            case cursor_non_input:
                result = ECursorStatus.NONETEXT;
                break;
            case cursor_input:
                result = ECursorStatus.TEXT;
                break;
            default:
                result = ECursorStatus.INVALID;
                break;
        }
        return result;
    }

}
