/*
 * Serializable holder of one invited friend's portrait, nickname, date and status, with plain
 * accessors.
 */
package im.dayi.app.student.model;

import java.io.Serializable;

/**
 * A friend the user invited; status 0 means the account is not activated yet.
 */
public class InviteModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String portrait;
    private String nick;
    private String date;
    /**
     * A primitive int, so a record whose status was never set reads as 0, the not-activated value.
     */
    private int status;

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
