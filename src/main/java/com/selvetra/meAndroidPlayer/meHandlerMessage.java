/*
 * Holds a title and a message text in two public, mutable fields, both set once by the
 * constructor.
 */
package com.selvetra.meAndroidPlayer;

/**
 * Payload of a message to MeAndroidPlayerActivity's handler; the handler reads message.
 */
public class meHandlerMessage {
    public String title;
    public String message;

    public meHandlerMessage(String title, String message) {
        this.title = title;
        this.message = message;
    }
}
