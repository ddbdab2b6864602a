package com.brivelin.jyyclient.ui;

import android.widget.PopupWindow;

/**
 * 附件来源选择弹窗（拍照、相册、云盘）。选择由BottomPop完成，这里只是调用方字段的类型。
 */
public class AttachmentSettingPopuWindow extends PopupWindow {
}
