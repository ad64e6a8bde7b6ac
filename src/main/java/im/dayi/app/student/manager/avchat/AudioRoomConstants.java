/*
 * Holds a single public string constant, so callers share one literal rather than repeating it.
 */
package im.dayi.app.student.manager.avchat;

public class AudioRoomConstants {
    public static final String CREATE_AUDIO_ROOM = "CreateAudioRoom";
}
