package im.dayi.app.student.model;

import java.io.Serializable;

/**
 * A payment order; infoUrl holds the signed order string the pay service takes.
 */
public class Order implements Serializable {

    private static final long serialVersionUID = 1L;

    private String infoUrl;

    public String getInfoUrl() {
        return infoUrl;
    }

    public void setInfoUrl(String infoUrl) {
        this.infoUrl = infoUrl;
    }
}
