/*
 * Checks that FontUtil.getZKTypeface gives a typeface for the application context, and null rather
 * than an exception when the context is null.
 */
package com.pribetia.studentres.utils;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FontUtilTest {

    @Test
    public void loadsTheBundledFontAndNothingWithoutAContext() {
        assertNotNull(FontUtil.getZKTypeface(RuntimeEnvironment.getApplication()));
        assertNull(FontUtil.getZKTypeface(null));
    }
}
