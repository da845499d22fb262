/*
 * A JSON null leaves TopIconInfoBean.text as a Java null instead of a string, while the image
 * column beside it is still read.
 */
package com.peltevo.duobao.beans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AbsJsonBeanTest {
    @Test
    public void aJsonNullLeavesAPlainColumnUnset() {
        TopIconInfoBean icon = new TopIconInfoBean("{\"text\":null,\"image\":\"a.png\"}");
        assertNull(icon.text);
        assertEquals("a.png", icon.image);
    }
}
