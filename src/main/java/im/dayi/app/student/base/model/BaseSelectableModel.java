/*
 * Serializable model base with a mutable selection flag, false until setIsSelected changes it.
 */
package im.dayi.app.student.base.model;

public class BaseSelectableModel extends BaseModel {

    protected boolean isSelected;

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean selected) {
        isSelected = selected;
    }
}
