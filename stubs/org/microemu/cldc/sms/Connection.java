/*
 * Billing stand-in: MicroEmulator's Connector opens "sms://..." through this class. There is no
 * SMS gateway here, so send always refuses with an IOException and the game stays unpaid.
 * Only test code sets paid, to let a test reach the paid path.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;
import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {
    /** Set by tests only. */
    public static boolean paid = false;

    public javax.microedition.io.Connection open(String name) throws IOException {
        return this;
    }

    public Message newMessage(String type) {
        return new Text();
    }

    /** A text message that keeps its address and body. */
    static class Text implements TextMessage {
        String address;
        String payload;

        public void setAddress(String addr) {
            address = addr;
        }

        public void setPayloadText(String data) {
            payload = data;
        }
    }

    public void send(Message msg) throws IOException {
        if (!paid) {
            throw new IOException("SMS refused: no billing service");
        }
    }

    public void close() {
    }
}
