/*
 * Checks that TextInputHandler refuses a control character: handleChar returns false for a newline
 * and sends nothing, while 'a' returns true and reaches the sender's string method as "a".
 */
package com.bellatra.android.apps.tvremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bellatra.android.apps.tvremote.protocol.DummySender;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TextInputHandlerTest {

    @Test
    public void aControlCharacterIsRefusedAndNotSent() {
        List<String> sent = new ArrayList<>();
        // Only string() is overridden, so the list records exactly what the handler sends as text.
        TextInputHandler input = new TextInputHandler(null, new DummySender() {
            @Override
            public void string(String string) {
                sent.add(string);
            }
        });
        assertFalse(input.handleChar('\n'));
        assertTrue(input.handleChar('a'));
        assertEquals(Arrays.asList("a"), sent);
    }
}
