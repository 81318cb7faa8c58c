/*
 * Host support for Robolectric (there is no phone here), not app code.
 * 空影子：盖住 Robolectric 自带的 ActivityGroup 假实现，让真的 ActivityGroup 代码运行
 * (它把生命周期转给 LocalActivityManager)。继承 ShadowActivity，Activity 本身的影子照常工作。
 */
package com.symerix.host;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * ShadowTabActivity extends this class, so TabActivity gets the same pass-through to framework
 * code.
 */
@Implements(ActivityGroup.class)
public class ShadowActivityGroup extends ShadowActivity {
}
