/*
 * Renders a whiteboard as a transparent SurfaceView layered on top, driven by pointer-style calls:
 * setCanvasDown starts a shape from the current tool, setCanvasMove extends and repaints it, and
 * setCanvasUp or setOver commits it to the shape history. Committed shapes live in one list whose
 * first drawnCount entries are visible, while later entries are kept for redo and discarded when
 * new drawing starts. Clearing appends a marker shape and records the position after it in
 * clearPoints, so painting starts after the latest active clear instead of deleting history. undo,
 * redo and clean move drawnCount and clearCount together and repaint only while the surface
 * exists.
 */
package im.dayi.app.student.module.whiteboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import im.dayi.app.student.module.whiteboard.shape.ArrowLine;
import im.dayi.app.student.module.whiteboard.shape.BaseShape;
import im.dayi.app.student.module.whiteboard.shape.Circle;
import im.dayi.app.student.module.whiteboard.shape.DashedLine;
import im.dayi.app.student.module.whiteboard.shape.DoubleArrowLine;
import im.dayi.app.student.module.whiteboard.shape.EraserPath;
import im.dayi.app.student.module.whiteboard.shape.Line;
import im.dayi.app.student.module.whiteboard.shape.NoopShape;
import im.dayi.app.student.module.whiteboard.shape.Oval;
import im.dayi.app.student.module.whiteboard.shape.PenPath;
import im.dayi.app.student.module.whiteboard.shape.Rectangle;
import im.dayi.app.student.module.whiteboard.shape.TextShape;
import im.dayi.app.student.module.whiteboard.shape.TriangleShape;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CanvasView extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Shape being drawn; it is painted on top of the history but joins shapes only when committed.
     */
    private BaseShape currentShape = null;
    private int strokeColor = Color.BLACK;
    private int strokeWidth = 2;
    private ToolType toolType = ToolType.pencil;

    /**
     * Last canvas returned by lockCanvas; it stays set after posting, and setCanvasMove repaints
     * only when it is non-null.
     */
    private Canvas canvas;

    private SurfaceHolder surfaceHolder;

    // 保存的所有图形
    private List<BaseShape> shapes = new CopyOnWriteArrayList<>();
    // 每次clear后的shape个数
    private List<Integer> clearPoints = new ArrayList<>();

    // 真实看到的shape个数
    private int drawnCount = 0;
    /**
     * Number of clears currently in effect; clearPoints.get(clearCount - 1) is where painting
     * starts, and any clearPoints entries past clearCount belong to undone clears. Entries of
     * shapes at index drawnCount and beyond are undone shapes held for redo.
     */
    private int clearCount = 0;

    // surface是否创建
    private boolean surfaceReady = false;
    // 是否是画图中
    private boolean drawing = false;

    public CanvasView(Context context) {
        this(context, null);
    }

    /**
     * Registers for surface lifecycle callbacks and makes the surface translucent and on top, so
     * only strokes cover what lies beneath.
     */
    public CanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
        setZOrderOnTop(true);
    }

    /**
     * Repaints the visible history plus the in-progress shape, from the start index of the latest
     * active clear (or 0 with no clear) up to drawnCount; e.g. clearPoints [4] and drawnCount 6
     * paint indices 4 and 5. If lockCanvas returns null it returns without posting.
     */
    public void draw() {

        try {
            canvas = surfaceHolder.lockCanvas();
            if (null == canvas) {

                Log.i("aa", " reutan l");
                return;
            }
            // Wipe the previous frame to transparent; without this, undone or cleared shapes would
            // stay visible.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            if (null != shapes && shapes.size() > 0) {
                if (clearCount > 0) {
                    int start = clearPoints.get(clearCount - 1);  // 最后一个clear 的 index
                    for (; start < drawnCount; start++) {
                        shapes.get(start).draw(canvas);
                    }
                } else {
                    for (int i = 0; i < drawnCount; i++) {
                        shapes.get(i).draw(canvas);
                    }
                }
            }

            if (null != currentShape) {
                currentShape.draw(canvas);
            }
        } finally {
            if (null != canvas) {
                surfaceHolder.unlockCanvasAndPost(canvas);
            }
        }
    }

    /**
     * Starts a new shape. If the previous stroke never got an up, that shape is committed first so
     * it is not lost. The redo tail is dropped before the new shape is created, so redo cannot
     * bring back shapes undone before this stroke.
     */
    public void setCanvasDown(int x, int y, int strokeColor, int strokeWidth, String stringType) {
        // 如果没有抬起 自动保存当前shape
        if (drawing) {
            Log.i("aa", "没有抬起 自动保存");
            if (null != shapes) {
                shapes.add(currentShape);
                ++drawnCount;
                currentShape = null;
            }
        } else {
            drawing = true;
        }
        applyStyle(strokeColor, strokeWidth, stringType);
        while (drawnCount != shapes.size()) {
            shapes.remove(shapes.size() - 1);
        }
        initTooType(toolType);
        // The first point of a stroke is passed with code 1; setCanvasMove passes 2 and
        // setCanvasXY passes 3.
        currentShape.move(x, y, 1);
        Log.i("aa", "按下" + x + "y  " + y);
    }

    /**
     * Extends the current shape; text shapes are not moved here.
     */
    public void setCanvasMove(int x, int y) {

        if (currentShape != null) {
            if (!toolType.toString().equals(ToolType.text.toString())) {
                currentShape.move(x, y, 2);
                if (canvas != null) {
                    draw();
                }
            }
        }
    }

    /**
     * Finishes a stroke. For the text tool, content is applied and repainted unless it is the
     * literal string "null". The shape is committed only if a down started it, so a repeated up
     * adds nothing.
     */
    public void setCanvasUp(int x, int y, String content) {
        //保存修改内容
        if (toolType.toString().equals(ToolType.text.toString())) {
            if (!content.equals("null")) {
                currentShape.text = content;
                draw();
            }
        }
        if (drawing) {
            if (null != shapes) {
                shapes.add(currentShape);
                ++drawnCount;
                currentShape = null;
            }
            drawing = false;
        }
        Log.i("aa", " 抬起x" + x + "  y " + y);
    }

    /**
     * Maps command codes to history actions, each repainting: 18 undo, 19 redo, 20 clear; any
     * other code is ignored.
     */
    public void setdoCanvas(int action) {
        switch (action) {
            case 18:
                undo(true);
                break;
            case 20:
                clean(true);
                break;
            case 19:
                redo(true);
                break;
        }

    }

    /**
     * Changes style and tool and replaces any in-progress shape with a fresh one, without marking
     * a stroke as started.
     */
    public void setDrawTool(int strokeColor, int strokeWidth, String stringType) {
        applyStyle(strokeColor, strokeWidth, stringType);
        initTooType(toolType);
    }

    /**
     * Feeds a point into the current shape with code 3, setting its text first for the text tool,
     * after discarding the redo tail. Nothing is committed here; setOver does that.
     */
    public void setCanvasXY(int x, int y, String content) {
        while (drawnCount != shapes.size()) {
            shapes.remove(shapes.size() - 1);
        }
        if (null != currentShape && toolType.toString().equals(ToolType.text.toString())) {
            currentShape.text = content;
        }
        if (null != currentShape) {
            currentShape.move(x, y, 3);
        }
    }

    /**
     * Commits the current shape without checking whether a stroke was started, then repaints if
     * the surface exists.
     */
    public void setOver() {
        if (null != shapes) {
            shapes.add(currentShape);
            ++drawnCount;
            currentShape = null;
        }
        if (surfaceReady) {
            draw();
        }
    }

    /**
     * Stores color and width (the comparisons only skip equal assignments) and resolves the tool
     * name. The values affect the next shape built by initTooType, not the current one.
     */
    private void applyStyle(int strokeColor, int strokeWidth, String stringType) {
        if (this.strokeColor != strokeColor) {

            this.strokeColor = strokeColor;
        }
        if (this.strokeWidth != strokeWidth) {
            this.strokeWidth = strokeWidth;
        }
        setTypeTool(stringType);
    }

    /**
     * Clears by appending a history entry rather than deleting shapes, so undo can restore them.
     * Trace: with 3 visible shapes and no clears, clearCount becomes 1, a NoopShape is added at
     * index 3, drawnCount becomes 4 and clearPoints becomes [4], so painting starts at index 4 and
     * shows nothing.
     */
    public void clean(boolean redraw) {
        ++clearCount;
        while (drawnCount != shapes.size()) {
            shapes.remove(shapes.size() - 1);
        }
        // Drop clear points of undone clears, keeping clearCount - 1 entries so the new one lands
        // at index clearCount - 1.
        while (clearPoints.size() >= clearCount) {
            clearPoints.remove(clearPoints.size() - 1);
        }
        NoopShape shape = new NoopShape();
        // selected marks this entry as a clear marker, which undo and redo test to adjust
        // clearCount.
        shape.selected = true;
        shapes.add(shape);
        ++drawnCount;
        clearPoints.add(drawnCount);
        Log.i("aa", "清楚 count = " + drawnCount + "buf数量" + clearPoints.size() + "----" + String.valueOf(clearPoints.get(0)));
        Log.i("aa", "前进" + drawnCount + "总大小" + shapes.size() + "大小" + clearCount + "integer");

        // Only wipes the surface; the in-progress shape is not repainted here.
        if (redraw && surfaceReady) {
            if (shapes != null && shapes.size() > 0) {
                Canvas canvas1 = surfaceHolder.lockCanvas();
                canvas1.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                surfaceHolder.unlockCanvasAndPost(canvas1);
            }
        }
    }

    /**
     * Re-shows the next held shape. Stepping over a clear marker re-activates that clear: after
     * undoing the clear traced in clean, drawnCount goes 3 to 4, clearCount 0 to 1, and painting
     * starts at clearPoints.get(0) = 4.
     */
    public void redo(boolean redraw) {
        boolean hasShapes = shapes != null && shapes.size() > 0;
        if (hasShapes && drawnCount < shapes.size()) {
            // 如果要前进的对象是NoopShape  说明有被删除的
            if (shapes.get(drawnCount).selected) {
                ++clearCount;
            }
            ++drawnCount;
            // Repaints the same range as draw but without the in-progress shape.
            if (redraw && surfaceReady) {
                canvas = surfaceHolder.lockCanvas();
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                if (clearCount > 0) {
                    int start = clearPoints.get(clearCount - 1);  // 最后一个clear 的 index
                    for (; start < drawnCount; start++) {
                        shapes.get(start).draw(canvas);
                    }
                    Log.i("aa", "前进" + drawnCount + "总大小" + shapes.size() + "大小" + clearCount + "integer" + String.valueOf(clearPoints.get(clearCount - 1)));
                } else {
                    for (int i = 0; i < drawnCount; i++) {
                        shapes.get(i).draw(canvas);
                    }
                }
                surfaceHolder.unlockCanvasAndPost(canvas);

            }
        }
    }

    /**
     * Hides the last visible shape, which stays in the list for redo. If it is a clear marker,
     * that clear is deactivated: from drawnCount 4 with clearPoints [4], drawnCount drops to 3,
     * clearCount to 0, and indices 0 to 2 are painted again.
     */
    public void undo(boolean redraw) {

        boolean hasShapes = shapes != null && shapes.size() > 0;

        if (hasShapes && drawnCount != 0) {
            --drawnCount;
            if (shapes.get(drawnCount).selected && clearCount != 0) {
                --clearCount;
            }
            if (redraw && surfaceReady) {
                canvas = surfaceHolder.lockCanvas();
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                if (clearCount > 0) {
                    int start = clearPoints.get(clearCount - 1);  // 最后一个clear 的 index
                    for (; start < drawnCount; start++) {
                        shapes.get(start).draw(canvas);
                    }
                    Log.i("aa", "回退" + drawnCount + "总大小" + shapes.size() + "大小" + clearCount + "integer" + String.valueOf(clearPoints.get(clearCount - 1)));
                } else {
                    for (int i = 0; i < drawnCount; i++) {
                        shapes.get(i).draw(canvas);
                    }
                }
                surfaceHolder.unlockCanvasAndPost(canvas);
            }
        }
    }

    /**
     * Matches the enum constant name exactly; an unknown name keeps the previous tool.
     */
    private void setTypeTool(String stringType) {
        if (stringType.equals(ToolType.pencil.toString())) {
            toolType = ToolType.pencil;
        } else if (stringType.equals(ToolType.line.toString())) {
            toolType = ToolType.line;
        } else if (stringType.equals(ToolType.rectangle.toString())) {
            toolType = ToolType.rectangle;
        } else if (stringType.equals(ToolType.circle.toString())) {
            toolType = ToolType.circle;
        } else if (stringType.equals(ToolType.ellipse.toString())) {
            toolType = ToolType.ellipse;
        } else if (stringType.equals(ToolType.triangle.toString())) {
            toolType = ToolType.triangle;
        } else if (stringType.equals(ToolType.arrow.toString())) {
            toolType = ToolType.arrow;
        } else if (stringType.equals(ToolType.biarrow.toString())) {
            toolType = ToolType.biarrow;
        } else if (stringType.equals(ToolType.dashedLine.toString())) {
            toolType = ToolType.dashedLine;
        } else if (stringType.equals(ToolType.text.toString())) {
            toolType = ToolType.text;
        } else if (stringType.equals(ToolType.eraser.toString())) {
            toolType = ToolType.eraser;
        }
    }

    /**
     * Marks the surface usable; clean, undo, redo and setOver check this flag before repainting.
     */
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        Log.i("aa", "创建canvasView");
        surfaceReady = true;
    }

    /**
     * Called at least once after surfaceCreated, so this is where the first full repaint of the
     * history happens.
     */
    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
        Log.i("aa", "状态canvasView");
        draw();
    }

    /**
     * After this, clean, undo, redo and setOver skip repainting; draw relies on lockCanvas
     * returning null instead.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        Log.i("aa", "销毁canvasView");
        surfaceReady = false;
    }

    /**
     * Creates a fresh shape for the tool using the current stroke width and color; the text shape
     * takes no style. It replaces currentShape without committing it.
     */
    public void initTooType(ToolType toolTypes) {
        switch (toolTypes) {
            case pencil:
                currentShape = new PenPath(strokeWidth, strokeColor);
                break;
            case line:
                currentShape = new Line(strokeWidth, strokeColor);
                break;
            case text:
                currentShape = new TextShape();
                break;
            case circle:
                currentShape = new Circle(strokeWidth, strokeColor);
                break;
            case rectangle:
                currentShape = new Rectangle(strokeWidth, strokeColor);
                break;
            case ellipse:
                currentShape = new Oval(strokeWidth, strokeColor);
                break;
            case triangle:
                currentShape = new TriangleShape(strokeWidth, strokeColor);
                break;
            case arrow:
                currentShape = new ArrowLine(strokeWidth, strokeColor);
                break;
            case biarrow:
                currentShape = new DoubleArrowLine(strokeWidth, strokeColor);
                break;
            case dashedLine:
                currentShape = new DashedLine(strokeWidth, strokeColor);
                break;
            case eraser:
                currentShape = new EraserPath(strokeWidth, strokeColor);
                break;
        }
    }

    /**
     * Constant names double as the tool strings accepted by setTypeTool, so renaming one changes
     * which strings are recognised.
     */
    public enum ToolType {
        pencil,
        eraser,
        text,
        line,
        rectangle,
        circle,
        ellipse,
        triangle,
        arrow,
        biarrow,
        dashedLine
    }
}
