/*
 * A plain data holder pairing an int id with a name, with a no-argument constructor for empty
 * instances and setters to fill them in.
 */
package im.dayi.app.student.base.idname;

import im.dayi.app.student.base.model.BaseModel;

/**
 * An id with its display name: grades, places, schools, teacher orders.
 */
public class IdNameModel extends BaseModel {

    private int id;
    private String name;

    public IdNameModel() {
    }

    public IdNameModel(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
