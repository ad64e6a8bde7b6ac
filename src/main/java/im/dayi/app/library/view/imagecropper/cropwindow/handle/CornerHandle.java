package im.dayi.app.library.view.imagecropper.cropwindow.handle;

import android.graphics.Rect;

import im.dayi.app.library.view.imagecropper.cropwindow.edge.Edge;
import im.dayi.app.library.view.imagecropper.cropwindow.edge.EdgePair;

/**
 * The handle used to transform the Crop Window by the corner. This can resize
 * the Crop Window.
 *
 */
class CornerHandle extends EdgeHandle {

    CornerHandle(Edge horizontalEdge, Edge verticalEdge) {
        super(horizontalEdge, verticalEdge);
    }

    @Override
    void adjustEdgesWithRatio(float x, float y, float aspectRatio, Rect imageRect, float snapMargin) {
        // Whichever edge the ratio test makes primary follows the finger. The other edge is
        // derived from it.
        EdgePair activeEdges = selectEdgePair(x, y, aspectRatio);

        final Edge primaryEdge = activeEdges.first;
        final Edge secondaryEdge = activeEdges.second;

        primaryEdge.adjustCoordinate(x, y, imageRect, snapMargin, aspectRatio);
        secondaryEdge.adjustCoordinate(aspectRatio);

        // The coordinates of the secondaryEdge may not be right. The primaryEdge might
        // have pushed the secondaryEdge outside the image. In this case, the
        // secondaryEdge is snapped back and the primaryEdge is re-adjusted to meet
        // the aspect ratio.
        if (secondaryEdge.isOutsideMargin(imageRect, snapMargin)) {
            secondaryEdge.snapToRect(imageRect);
            primaryEdge.adjustCoordinate(aspectRatio);
        }
    }
}
