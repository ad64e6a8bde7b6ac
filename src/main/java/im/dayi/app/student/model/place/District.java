package im.dayi.app.student.model.place;

import im.dayi.app.student.base.idname.IdNameModel;

// 区县
public class District extends IdNameModel {
}
