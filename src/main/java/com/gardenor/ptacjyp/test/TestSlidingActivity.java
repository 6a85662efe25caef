/*
 * Declares an activity that adds nothing to BaseActivity's inherited behavior.
 */
package com.gardenor.ptacjyp.test;

import net.duohuo.dhroid.activity.BaseActivity;

public class TestSlidingActivity extends BaseActivity {
}
