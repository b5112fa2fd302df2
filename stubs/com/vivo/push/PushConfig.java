/*
 * Stand-in for the vivo push SDK: not the maker's code; see makerpush.MakerPush.
 */
package com.vivo.push;

public class PushConfig {

    public static class Builder {
        public PushConfig build() {
            return new PushConfig();
        }
    }
}
