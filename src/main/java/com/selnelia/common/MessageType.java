/*
 * Message kinds for Unity, sent as ordinals, so reordering changes their meaning.
 */
package com.selnelia.common;

public enum MessageType {
     ON_NOTIFICATION,
     ON_CHANGE_NET_STATE,
     ON_LOGIN,
     ON_GET_INFO,
     ON_LOGOUT,
     ON_CLICK_RETRY,
     ON_CHANGE_USER,
     ON_SHARE_RESULT,
     ON_OPEN_GAME_LINK,
}
