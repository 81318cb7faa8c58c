/*
 * Host support for Robolectric (there is no phone here), not app code.
 * 空影子：盖住 Robolectric 自带的 TabHost.TabSpec 假实现，让真的 TabSpec 代码运行
 * (setContent(Intent) 由此交给 LocalActivityManager 起 Activity)。
 */
package com.symerix.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

@Implements(TabHost.TabSpec.class)
public class ShadowTabSpec {
}
