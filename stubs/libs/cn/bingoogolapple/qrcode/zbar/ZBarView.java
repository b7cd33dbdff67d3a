// Plain stand-in for BGA QRCode 1.3's ZBarView, which no registry serves: the camera scanner is a device, so this view shows nothing and scans nothing.
package cn.bingoogolapple.qrcode.zbar;

import android.content.Context;
import android.util.AttributeSet;

import cn.bingoogolapple.qrcode.core.QRCodeView;

/**
 * The ZBar scanner view named in the layout; all it does is in QRCodeView.
 */
public class ZBarView extends QRCodeView {
    public ZBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
