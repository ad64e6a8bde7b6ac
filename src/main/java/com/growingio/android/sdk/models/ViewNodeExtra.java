/*
 * Holds a node type, a payload and a target view attached to a traversed view.
 */
package com.growingio.android.sdk.models;

import android.view.View;

import java.util.List;

public class ViewNodeExtra {

    public  static final  int NODE_TYPE_NORMAL = 0;//普通不做处理
    public  static final  int NODE_TYPE_IGNORED = 1;//不上报，用于点击Event冒泡和viewpager 边界点
    public  static final  int NODE_TYPE_BANNER = 2;// banner 类型需要再次遍历


    public int mNodeType = NODE_TYPE_NORMAL;
    public Object mExtra = null;
    public View mTargetView = null; //需要时赋值


    /**
     * Banner nodes wrap the index by the size of the List in mExtra; for example, 7 with 3 items
     * gives 1.
     */
    public int correctIndex(int originIndex){
        if (mNodeType == NODE_TYPE_BANNER){
          return   originIndex % ((List)mExtra).size();
        }
        return  originIndex;
    }
}
