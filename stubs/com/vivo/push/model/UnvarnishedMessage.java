/*
 * Stand-in for the vivo push SDK: not the maker's code; see makerpush.MakerPush.
 */
package com.vivo.push.model;

/** A pass-through (data) message. */
public class UnvarnishedMessage {
    private final String content;

    public UnvarnishedMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
