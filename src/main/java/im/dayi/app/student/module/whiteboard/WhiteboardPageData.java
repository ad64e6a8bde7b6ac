/*
 * Plain beans for one whiteboard page. Each private field has a getter and setter pair, which
 * fastjson uses to fill the field from the JSON key of the same name. A page nests a background
 * image and a teacher state, which holds an ordered list of history items, each with a style,
 * point pairs and optional text.
 */
package im.dayi.app.student.module.whiteboard;

import java.util.List;

/**
 * One page of the room's history as the whiteboard server sends it (parsed by fastjson): the
 * background picture and the teacher's drawing history.
 */
public class WhiteboardPageData {

    /**
     * fastjson matches these field names to the JSON keys bgImg and teacher. A key that is absent
     * leaves the field null.
     */
    private BgImg bgImg;
    private TeacherState teacher;

    public BgImg getBgImg() {
        return bgImg;
    }

    public void setBgImg(BgImg bgImg) {
        this.bgImg = bgImg;
    }

    public TeacherState getTeacher() {
        return teacher;
    }

    public void setTeacher(TeacherState teacher) {
        this.teacher = teacher;
    }

    /**
     * Holds the background picture's source string, its rotation and its size as sent by the
     * server. Numeric keys left out of the JSON stay 0.
     */
    public static class BgImg {
        private String src;
        private int rotate;
        private int width;
        private int height;

        public String getSrc() {
            return src;
        }

        public void setSrc(String src) {
            this.src = src;
        }

        public int getRotate() {
            return rotate;
        }

        public void setRotate(int rotate) {
            this.rotate = rotate;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }
    }

    /**
     * Wraps the list of history items. The list keeps the order of the JSON array, and a missing
     * key leaves it null.
     */
    public static class TeacherState {
        private List<HistoryItem> history;

        public List<HistoryItem> getHistory() {
            return history;
        }

        public void setHistory(List<HistoryItem> history) {
            this.history = history;
        }

        /**
         * One stroke or canvas action. points holds [x, y] pairs; exdata holds the text of a text
         * stroke.
         */
        public static class HistoryItem {
            /**
             * Holds the tool, color and width used to draw the item.
             */
            private ItemStyle style;
            private String exdata;
            /**
             * Each inner list is meant to hold two Integers. fastjson leaves the list null when
             * the key is missing.
             */
            private List<List<Integer>> points;

            public ItemStyle getStyle() {
                return style;
            }

            public void setStyle(ItemStyle style) {
                this.style = style;
            }

            public String getExdata() {
                return exdata;
            }

            public void setExdata(String exdata) {
                this.exdata = exdata;
            }

            public List<List<Integer>> getPoints() {
                return points;
            }

            public void setPoints(List<List<Integer>> points) {
                this.points = points;
            }

            /**
             * tool is a CanvasView.ToolType name or a canvas event name; color is "rgb(r, g, b)".
             */
            public static class ItemStyle {
                private String tool;
                private String color;
                /**
                 * The stroke width as an int; it stays 0 when the JSON omits it.
                 */
                private int width;

                public String getTool() {
                    return tool;
                }

                public void setTool(String tool) {
                    this.tool = tool;
                }

                public String getColor() {
                    return color;
                }

                public void setColor(String color) {
                    this.color = color;
                }

                public int getWidth() {
                    return width;
                }

                public void setWidth(int width) {
                    this.width = width;
                }
            }
        }
    }
}
