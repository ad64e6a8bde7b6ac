/*
 * Holds one whiteboard page: an inflated page view and a board id. initData rebuilds the page's
 * drawing on a given canvas by setting the background picture and replaying the teacher's recorded
 * history in order. Redo, undo and clean entries run the matching canvas action. Each other entry
 * sets the stroke tool, feeds its points and then ends the stroke.
 */
package im.dayi.app.student.module.whiteboard;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import im.dayi.app.student.R;

import java.util.List;

public class WhiteboardPage {
    private Context context;
    public View pageView;

    public String boardId;

    public WhiteboardPage(Context context, String boardId) {
        this.context = context;
        this.boardId = boardId;
        pageView = createView();
    }

    public void initData(WhiteboardPageData pageData, CanvasView canvasView, CanvasPicView canvasPicView) {
        String imgUrl = pageData.getBgImg().getSrc();
        // The background picture is loaded only when its source is non-empty, along with its
        // rotation and size; otherwise the picture view is left untouched.
        if (!TextUtils.isEmpty(imgUrl)) {
            canvasPicView.setLoadPic(imgUrl, pageData.getBgImg().getRotate(), pageData.getBgImg().getWidth(), pageData.getBgImg().getHeight());
        }
        List<WhiteboardPageData.TeacherState.HistoryItem> dataList = pageData.getTeacher().getHistory();
        for (WhiteboardPageData.TeacherState.HistoryItem data : dataList) {
            WhiteboardPageData.TeacherState.HistoryItem.ItemStyle styleInfo = data.getStyle();
            String tool = styleInfo.getTool();
            // History entries whose tool string matches the redo, undo or clean markers carry no
            // stroke, so they skip color parsing and point replay.
            if (tool.equals(SocketListener.EventName.redoCanvas.getMo())) {
                canvasView.redo(false);
                continue;
            } else if (tool.equals(SocketListener.EventName.undoCanvas.getMo())) {
                canvasView.undo(false);
                continue;
            } else if(tool.equals(SocketListener.EventName.cleanCanvas.getMo())){
                canvasView.clean(false);
                continue;
            }
            int color = parseColor(styleInfo.getColor());
            int width = styleInfo.getWidth();
            String exData = data.getExdata();
            canvasView.setDrawTool(color, width, tool);
            // Each point is a list read at indexes 0 and 1 as x and y, so every point needs at
            // least two values. exData is passed with every point of the stroke.
            List<List<Integer>> listPoints = data.getPoints();
            for (int j = 0; j < listPoints.size(); j++) {
                canvasView.setCanvasXY(listPoints.get(j).get(0), listPoints.get(j).get(1), exData);
            }
            // Ends the current stroke, so the next history entry starts a separate one.
            canvasView.setOver();
        }
    }

    // Parses a color string of the form "rgb(r, g, b)"
    private int parseColor(String color) {
        // For example, "rgb(255, 0, 0)" gives "255, 0, 0", then three parts, then Color.rgb(255,
        // 0, 0). A string without the parentheses, or with fewer than three parts, throws.
        String rgbString = color.substring(color.indexOf("(") + 1, color.lastIndexOf(")"));
        String[] rgbs = rgbString.split(",");
        return Color.rgb(Integer.parseInt(rgbs[0].trim()), Integer.parseInt(rgbs[1].trim()), Integer.parseInt(rgbs[2].trim()));
    }


    private View createView() {
        View view = View.inflate(context, R.layout.whiteboard_page, null);
        return view;
    }

}
