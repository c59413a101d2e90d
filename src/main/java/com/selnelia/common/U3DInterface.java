/*
 * Sends messages from Java to Unity through UnityPlayer.UnitySendMessage, logging each one through
 * CommonBaseActivity.Print first. The Call overloads can target any method, on the SDKInterface
 * object by default. SendMessage always calls OnMessage on that object, with the type's ordinal as
 * a prefix.
 */
package com.selnelia.common;

import com.unity3d.player.UnityPlayer;

public class U3DInterface {
    public static final String u3dObjName = "SDKInterface";
    public static final String callBackMethodName = "OnMessage";

    public static void Call(String obj, String method, String msg) {
        CommonBaseActivity.Print("U3DInterface.Call: " + obj + ", " + method + ", " + msg);
        UnityPlayer.UnitySendMessage(obj, method, msg);
    }

    public static void Call(String method, String msg) {
        CommonBaseActivity.Print("U3DInterface.Call: " + method + ", " + msg);
        UnityPlayer.UnitySendMessage(u3dObjName, method, msg);
    }

    /**
     * 向U3D发送消息
     *
     * @param msgType 消息类型
     * @param msg     发送内容
     */
    public static void SendMessage(MessageType msgType, String msg) {
        CommonBaseActivity.Print("U3DInterface.SendMessage-----" + 
            "mstType: " + msgType.ordinal() + "; " +
            "msg: " + msg);

        // Format is ordinal, semicolon, text: ON_SHARE_RESULT with "1" becomes "7;1", and a null
        // message becomes "7;null".
        UnityPlayer.UnitySendMessage(U3DInterface.u3dObjName, U3DInterface.callBackMethodName,
            msgType.ordinal() + ";" + msg);
    }
}
