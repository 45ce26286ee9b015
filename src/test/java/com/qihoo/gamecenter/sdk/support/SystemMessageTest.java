/*
 * Checks that SystemMessage.parseJson reads status, params and defaults, that toString writes JSON
 * which parses back into an equal message, and how equality behaves for unread and blank messages.
 */
package com.qihoo.gamecenter.sdk.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SystemMessageTest {

    @Test
    public void parsedAndWrittenBack() throws Exception {
        SystemMessage message = new SystemMessage();
        message.parseJson(new JSONObject("{\"id\":\"m1\",\"title\":\"Event\",\"status\":3,\"params\":{\"gift\":\"g7\",\"\":\"x\"}}"));
        // Status 3 marks the message read, and a missing url field becomes an empty string.
        assertTrue(message.read);
        assertEquals("g7", message.getParam("gift"));
        assertNull(message.getParam("none"));
        assertEquals("", message.url);

        SystemMessage copy = new SystemMessage();
        // The round trip through toString must keep the title and the params map.
        copy.parseJson(new JSONObject(message.toString()));
        assertEquals("Event", copy.title);
        assertEquals("g7", copy.getParam("gift"));
        assertEquals(message, copy);

        SystemMessage unread = new SystemMessage();
        unread.parseJson(new JSONObject("{\"id\":\"m2\"}"));
        assertFalse(unread.read);
        // Without a status field the message is unread and its status defaults to 2.
        assertEquals(2, unread.status);
        assertFalse(unread.equals(message));
        // Two blank messages are not equal to each other.
        assertFalse(new SystemMessage().equals(new SystemMessage()));
    }
}
