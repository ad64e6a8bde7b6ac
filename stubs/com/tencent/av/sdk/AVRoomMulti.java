// Stand-in for the Tencent AV multi-user room types (not served by any registry): the room
// callbacks the app implements and the enter parameters it builds.
package com.tencent.av.sdk;

public class AVRoomMulti {

    private AVRoomMulti() {
    }

    public abstract static class Delegate {
        public abstract void onEnterRoomComplete(int result);

        public abstract void onExitRoomComplete(int result);

        public abstract void onEndpointsUpdateInfo(int eventid, String[] identifierList);

        public abstract void OnPrivilegeDiffNotify(int privilege);
    }

    /**
     * The stand-in enters no server room, so the values are not kept.
     */
    public static class EnterRoomParam {
        public EnterRoomParam(int roomId, long authBits, byte[] authBuffer, String controlRole,
                              int audioCategory, boolean autoCreateRoom) {
        }
    }
}
