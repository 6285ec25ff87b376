/*
 * Stand-in for the WMA (JSR 120) interface javax.wireless.messaging.MessageConnection, which no
 * registry serves. Only the members the game calls (close comes from Connection).
 */
package javax.wireless.messaging;

import java.io.IOException;
import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
    Message newMessage(String type);

    void send(Message msg) throws IOException;
}
