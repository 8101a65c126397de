package com.vivo.push;

/** Stand-in for the vivo push SDK's action listener (see PushClient): the state, 0 on success. */
public interface IPushActionListener {

    void a(int state);
}
