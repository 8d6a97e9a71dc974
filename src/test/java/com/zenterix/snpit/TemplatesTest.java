/*
 * Tests saved page templates. saveUserTemplates stores a JSON value under a key, and
 * getUserTemplates returns it as javascript:callback(value). The value is kept when delete is
 * false and removed when delete is absent, so a third read gives null.
 */
package com.zenterix.snpit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.PageWebView.class)
public class TemplatesTest {

    @Test
    public void templateIsKeptUntilTakenAndThenNull() throws Exception {
        MainActivity activity = Host.start();
        Host.call(activity, "saveUserTemplates", "{\"key\":\"order\",\"value\":{\"qty\":2}}");

        Host.call(activity, "getUserTemplates", "{\"key\":\"order\",\"callback\":\"fill\",\"delete\":false}");
        assertEquals("javascript:fill({\"qty\":2})", Host.lastUrl(activity));
        Host.call(activity, "getUserTemplates", "{\"key\":\"order\",\"callback\":\"fill\"}");
        assertEquals("javascript:fill({\"qty\":2})", Host.lastUrl(activity));
        Host.call(activity, "getUserTemplates", "{\"key\":\"order\",\"callback\":\"fill\"}");
        assertEquals("javascript:fill(null)", Host.lastUrl(activity));
    }
}
