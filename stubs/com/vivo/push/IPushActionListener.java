/*
 * Stand-in for the vivo push SDK: not the maker's code; see makerpush.MakerPush.
 */
package com.vivo.push;

public interface IPushActionListener {
    void onStateChanged(int state);
}
