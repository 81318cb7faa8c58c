/*
 * Host support for Robolectric (there is no phone here), not app code.
 * 空影子：盖住 Robolectric 自带的 TabActivity 假实现，让真的 TabActivity 代码运行
 * (它从布局里找 android.R.id.tabhost 并接上 LocalActivityManager)。
 */
package com.symerix.host;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;

/**
 * Extending ShadowActivityGroup rather than ShadowActivity keeps both the ActivityGroup
 * pass-through and the Activity shadow in effect for TabActivity.
 */
@Implements(TabActivity.class)
public class ShadowTabActivity extends ShadowActivityGroup {
}
