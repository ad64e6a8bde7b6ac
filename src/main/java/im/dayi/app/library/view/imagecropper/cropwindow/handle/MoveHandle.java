package im.dayi.app.library.view.imagecropper.cropwindow.handle;

import android.graphics.Rect;

import im.dayi.app.library.view.imagecropper.cropwindow.edge.Edge;

/**
 * The handle used to move the entire Crop Window.
 *
 */
class MoveHandle extends EdgeHandle {

    /**
     * Passes no edges of its own; this handle moves all four edges together instead.
     */
    MoveHandle() {
        super(null, null);
    }

    @Override
    void adjustEdges(float x, float y, Rect imageRect, float snapMargin) {
        // Offsets are measured from the window's centre, so the finger point becomes the new
        // centre. For example, left 10 and right 50 give centre 30; a finger at x = 40 gives
        // offset 10, so the edges move to 20 and 60.
        float left = Edge.LEFT.getCoordinate();
        float top = Edge.TOP.getCoordinate();
        float right = Edge.RIGHT.getCoordinate();
        float bottom = Edge.BOTTOM.getCoordinate();

        float currentCenterX = (left + right) / 2;
        float currentCenterY = (top + bottom) / 2;

        // Adjust the coordinates of all the edges equally
        float offsetX = x - currentCenterX;
        float offsetY = y - currentCenterY;

        Edge.LEFT.offset(offsetX);
        Edge.TOP.offset(offsetY);
        Edge.RIGHT.offset(offsetX);
        Edge.BOTTOM.offset(offsetY);

        // If the crop window is out of the image rectangle after the move,
        // put it at the edge of the image rectangle.
        if (Edge.LEFT.isOutsideMargin(imageRect, snapMargin)) {
            float offset = Edge.LEFT.snapToRect(imageRect);
            Edge.RIGHT.offset(offset);
        } else if (Edge.RIGHT.isOutsideMargin(imageRect, snapMargin)) {
            float offset = Edge.RIGHT.snapToRect(imageRect);
            Edge.LEFT.offset(offset);
        }

        if (Edge.TOP.isOutsideMargin(imageRect, snapMargin)) {
            float offset = Edge.TOP.snapToRect(imageRect);
            Edge.BOTTOM.offset(offset);
        } else if (Edge.BOTTOM.isOutsideMargin(imageRect, snapMargin)) {
            float offset = Edge.BOTTOM.snapToRect(imageRect);
            Edge.TOP.offset(offset);
        }
    }

    @Override
    void adjustEdgesWithRatio(float x, float y, float aspectRatio, Rect imageRect, float snapMargin) {
        adjustEdges(x, y, imageRect, snapMargin);
    }
}
