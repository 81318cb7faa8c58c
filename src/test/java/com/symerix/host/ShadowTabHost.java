/*
 * Host support for Robolectric (there is no phone here), not app code.
 * 空影子：盖住 Robolectric 自带的 TabHost 假实现，让框架里真的 TabHost 代码运行
 * (它经 LocalActivityManager 起每个标签的 Activity，并把其窗口放进 tabcontent)。
 */
package com.symerix.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Extending ShadowViewGroup keeps the view-group shadow's behaviour, and it declares no method
 * that would replace TabHost's own code.
 */
@Implements(TabHost.class)
public class ShadowTabHost extends ShadowViewGroup {
}
