/*
 * Holds share data (title, description, link, icon, channels and callback settings) as public
 * fields, with no behavior.
 */
package im.dayi.app.student.model;

import java.util.List;

public class ShareWebModel {
    public String CallBackMethod;
    public boolean NeedCallBack; //与callback一起使用
    public List<String> channels;
    public String title;
    public String description;
    public String link;
    public String icon;
}
