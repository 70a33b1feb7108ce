/*
 * A custom view that records finger input as Shape objects, draws them over optional page images
 * and keeps a shared JSONArray history in step with them. Touch events build the current shape.
 * finish moves it into shapes, appends its JSON with the page number to the history and sends it
 * through the WhiteboardManager. Undo, redo and clear move shapes between the shapes and undone
 * lists and then rebuild the page's part of the history. setScale should come before setViewSize,
 * because loaded shapes take 1/scale as they are created.
 */
package com.hospital.whiteboard.drawview.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.hospital.webrtcclient.R;
import com.hospital.whiteboard.drawview.network.WhiteboardManager;
import com.hospital.whiteboard.drawview.shape.ImageShape;
import com.hospital.whiteboard.drawview.shape.Point2;
import com.hospital.whiteboard.drawview.shape.Shape;
import com.hospital.whiteboard.drawview.shape.ShapeFactory;
import com.hospital.whiteboard.drawview.shape.TextShape;
import com.hospital.whiteboard.drawview.types.DrawingTool;
import com.hospital.whiteboard.drawview.types.ImageSource;
import com.hospital.whiteboard.drawview.types.MessageType;
import com.hospital.whiteboard.drawview.types.ScaleType;
import com.hospital.whiteboard.drawview.utils.BitmapUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The whiteboard's drawing view: the page image below, the shapes drawn with the current tool,
 * colour and width above it. Each finished shape goes into the drawing history of its page (the
 * JSONArray handed to setViewSize) and out through the WhiteboardManager. While the view is
 * disabled the notes are hidden: only the page image is drawn and touches are ignored.
 */
public class PaintView extends View {

    public interface PaintViewListener {
        void onPaintStarted();

        void onPaintChanged();

        void onPaintEnded();

        void onTextAdded(String text, String dbText, int x, int y);

        void onShapeAdded();

        void onEraseAdded();

        void onStrokeAdded();

        void onTextRequested();
    }

    private PaintViewListener listener;
    /**
     * Optional; without it, finished shapes still enter the history but are not sent.
     */
    private WhiteboardManager whiteboardManager;
    /**
     * PEN by default; changing the tool commits any open shape first.
     */
    private DrawingTool drawingTool = DrawingTool.PEN;
    private int drawColor;
    private float drawWidth = 6f;
    /**
     * Used only for text shapes, and applied when the words arrive in addText.
     */
    private float fontSize = 24f;
    /** An open shape stays editable after the finger lifts, until endEditing. */
    private boolean editable;
    /**
     * Stays 1 until setScale is called; both loaded and new shapes use 1/scale.
     */
    private float scale = 1f;
    private int viewWidth;
    private int viewHeight;
    /**
     * Pages are numbered from 1, and history entries without a page field count as page 1.
     */
    private int page = 1;
    /**
     * Starts empty and is replaced by the caller's array in setViewSize. From then on it holds
     * every page's shapes, and this view writes straight into the caller's array.
     */
    private JSONArray drawHistory = new JSONArray();
    /**
     * Shapes of the current page in drawing order; undo takes the last one.
     */
    private final ArrayList<Shape> shapes = new ArrayList<>();
    /**
     * Cleared whenever a shape finishes, so redo works only directly after undo.
     */
    private final ArrayList<Shape> undone = new ArrayList<>();
    /**
     * Only the current page's images; setPage clears them when the page number changes.
     */
    private final ArrayList<ImageShape> images = new ArrayList<>();
    /**
     * The shape under construction, or null when none is open; it is drawn but is not yet in
     * shapes or the history.
     */
    private Shape current;
    /** The text tool touched at textX, textY and waits for the words. */
    private boolean textRequested;
    private float textX;
    private float textY;

    public PaintView(Context context) {
        this(context, null);
    }

    public PaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        drawColor = getResources().getColor(R.color.ccitextblack);
        // The eraser clears pixels, so the shapes are drawn on a layer of their own.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setOnPaintViewListener(PaintViewListener listener) {
        this.listener = listener;
    }

    public void setWhiteboardManager(WhiteboardManager whiteboardManager) {
        this.whiteboardManager = whiteboardManager;
    }

    public DrawingTool getDrawingTool() {
        return drawingTool;
    }

    public void setDrawingTool(DrawingTool drawingTool) {
        // Finishing first means a shape left open under the old tool is committed with its own
        // type.
        endEditing();
        this.drawingTool = drawingTool;
    }

    public int getDrawColor() {
        return drawColor;
    }

    public void setDrawColor(int drawColor) {
        this.drawColor = drawColor;
    }

    public float getDrawWidth() {
        return drawWidth;
    }

    public void setDrawWidth(float drawWidth) {
        this.drawWidth = drawWidth;
    }

    public float getFontSize() {
        return fontSize;
    }

    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
    }

    /**
     * When true, lifting the finger leaves the shape open. The next touch, a tool change, a page
     * change or clear then commits it.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /** Screen pixels per page pixel; the shapes are sent in page pixels. */
    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getInitZoomFactor() {
        return scale;
    }

    public void setViewWidth(int viewWidth) {
        this.viewWidth = viewWidth;
    }

    public void setViewHeight(int viewHeight) {
        this.viewHeight = viewHeight;
    }

    /**
     * Takes the drawing history (shared with the caller, who keeps it across screens) and shows
     * the shapes of the given page, at the size the view has now been laid out with.
     */
    public void setViewSize(JSONArray drawHistory, int page) {
        this.drawHistory = drawHistory;
        // A width and height set by the caller win; otherwise the laid-out size is used, which is
        // 0 if layout has not happened yet.
        if (viewWidth <= 0 || viewHeight <= 0) {
            viewWidth = getWidth();
            viewHeight = getHeight();
        }
        setPage(page);
    }

    /** Shows the given page: its shapes from the history, without the other page's image. */
    public void setPage(int page) {
        endEditing();
        // Showing the same page again keeps its images; only a change of page drops them.
        if (this.page != page) {
            images.clear();
        }
        this.page = page;
        // The lists are rebuilt from the history, so the page's undone shapes are discarded and
        // redo is not possible after setPage.
        shapes.clear();
        undone.clear();
        for (int i = 0; i < drawHistory.length(); i++) {
            JSONObject json = drawHistory.optJSONObject(i);
            if (json != null && json.optInt("page", 1) == page) {
                // The DrawingTool field holds the enum's ordinal; a missing field gives 0, the
                // first constant.
                Shape shape = ShapeFactory.create(DrawingTool.values()[json.optInt("DrawingTool")]);
                // Gives loaded shapes the same 1/scale that style gives new ones, and sets it
                // before load.
                shape.setScaleX(1f / scale);
                shape.setScaleY(1f / scale);
                shape.load(json);
                shapes.add(shape);
            }
        }
        invalidate();
    }

    /**
     * Puts an image under the drawing, filling the view. With replace, it takes the place of the
     * page's earlier image.
     */
    public void addImage(Object image, ImageSource source, ScaleType scaleType, Boolean replace) {
        ImageShape shape = (ImageShape) ShapeFactory.create(DrawingTool.BITMAP);
        shape.setBitmap(source == ImageSource.BITMAP ? (Bitmap) image
                : BitmapUtils.toBitmap(image, source, 100));
        shape.setStrokeWidth(0);
        // Sized to the view as it is now; onSizeChanged keeps the image filling the view
        // afterwards.
        shape.setEndX(getWidth());
        shape.setEndY(getHeight());
        // Comparing with Boolean.TRUE makes a null replace mean the same as false.
        if (Boolean.TRUE.equals(replace)) {
            images.clear();
        }
        // Images never enter shapes or the history, so undo, clear and sending leave them alone.
        images.add(shape);
        invalidate();
    }

    public boolean canUndo() {
        return !shapes.isEmpty();
    }

    public boolean canRedo() {
        return !undone.isEmpty();
    }

    public void undo() {
        if (canUndo()) {
            // The last shape moves to undone, and changed then rewrites the history without it.
            undone.add(shapes.remove(shapes.size() - 1));
            changed();
        }
    }

    public void redo() {
        if (canRedo()) {
            // Redo takes the most recently undone shape first, the reverse of the order undo
            // removed them in.
            shapes.add(undone.remove(undone.size() - 1));
            changed();
        }
    }

    /** Removes every shape of the page; the page image stays. */
    public void clear() {
        endEditing();
        shapes.clear();
        // The cleared shapes are not kept anywhere, so clear cannot be undone.
        undone.clear();
        changed();
    }

    /** Finishes the open shape and drops a text that still waits for its words. */
    public void endEditing() {
        textRequested = false;
        // An open shape is committed, not dropped.
        if (current != null) {
            finish();
        }
    }

    /** The words of the requested text, placed where the text tool touched. */
    public void addText(String text) {
        // Words that arrive with no pending text touch, or after endEditing or cancelTextInput,
        // are ignored.
        if (!textRequested) {
            return;
        }
        textRequested = false;
        TextShape shape = (TextShape) ShapeFactory.create(DrawingTool.TEXT);
        style(shape);
        shape.setTextSize(fontSize);
        shape.setText(text);
        // Begin and end are the same point, because a text shape is anchored where the tool
        // touched.
        shape.setBeginX(textX);
        shape.setBeginY(textY);
        shape.setEndX(textX);
        shape.setEndY(textY);
        // Set as current only so that finish commits it in the usual way.
        current = shape;
        finish();
        if (listener != null) {
            // The text is passed twice, as both text and dbText; the position is truncated to
            // whole screen pixels.
            listener.onTextAdded(text, text, (int) textX, (int) textY);
        }
    }

    public void cancelTextInput() {
        textRequested = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns false so the touch is not consumed while the view is disabled.
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The text tool opens no shape on down; returning true still claims the gesture so
                // that UP reaches this view.
                if (DrawingTool.TEXT.equals(drawingTool)) {
                    return true;
                }
                // A new touch commits a shape left open in editable mode before the next one
                // starts.
                endEditing();
                current = ShapeFactory.create(drawingTool);
                style(current);
                current.setBeginX(x);
                current.setBeginY(y);
                current.setEndX(x);
                current.setEndY(y);
                // The first point is recorded too, so a tap without movement still leaves a
                // one-point shape.
                current.addPoint(new Point2(x, y));
                if (listener != null) {
                    listener.onPaintStarted();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves with no open shape, as with the text tool, change nothing.
                if (current != null) {
                    current.setEndX(x);
                    current.setEndY(y);
                    current.addPoint(new Point2(x, y));
                }
                break;
            case MotionEvent.ACTION_UP:
                if (current != null) {
                    current.setEndX(x);
                    current.setEndY(y);
                    current.addPoint(new Point2(x, y));
                }
                // For text, UP only records the position and asks the listener for the words;
                // addText creates the shape later.
                if (DrawingTool.TEXT.equals(drawingTool)) {
                    textX = x;
                    textY = y;
                    textRequested = true;
                    if (listener != null) {
                        listener.onTextRequested();
                    }
                } else if (current != null && !editable) {
                    finish();
                }
                // onPaintEnded fires on every UP, even when the shape stays open or text was
                // requested.
                if (listener != null) {
                    listener.onPaintEnded();
                }
                break;
            default:
                break;
        }
        // Redraws after every event so the open shape follows the finger.
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (ImageShape image : images) {
            image.draw(canvas);
        }
        if (!isEnabled()) {
            return;
        }
        // restoreToCount composites this layer onto the images already drawn beneath it.
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        for (Shape shape : shapes) {
            shape.draw(canvas);
        }
        if (current != null) {
            current.draw(canvas);
        }
        canvas.restoreToCount(layer);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Images follow the new size, while shapes keep their coordinates and are not rescaled.
        super.onSizeChanged(w, h, oldw, oldh);
        for (ImageShape image : images) {
            image.setEndX(w);
            image.setEndY(h);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Invalidates because onDraw shows or hides the shapes depending on the enabled state.
        super.setEnabled(enabled);
        invalidate();
    }

    private void style(Shape shape) {
        // Colour and width are copied into the shape when it is created, so later setDrawColor or
        // setDrawWidth calls do not change it.
        shape.setColor(drawColor);
        shape.setStrokeWidth(drawWidth);
        // The shapes keep screen coordinates and send page coordinates.
        shape.setScaleX(1f / scale);
        shape.setScaleY(1f / scale);
    }

    /** The open shape joins the page: into the history, out to the others, and to the listener. */
    private void finish() {
        Shape shape = current;
        current = null;
        shapes.add(shape);
        // A newly finished shape ends the redo chain, and what was undone can no longer come back.
        undone.clear();
        JSONObject json = shape.toJson();
        try {
            // The page number goes into the JSON so setPage and changed can split the shared
            // history by page; a JSONException here is only printed.
            json.put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        drawHistory.put(json);
        if (whiteboardManager != null) {
            // The message type sent is the enum constant's name, onDraw.
            whiteboardManager.send(MessageType.onDraw.name(), json);
        }
        invalidate();
        if (listener != null) {
            // The listener hears one of three events: pen strokes, eraser strokes, or every other
            // tool including text.
            if (DrawingTool.PEN.equals(shape.getType())) {
                listener.onStrokeAdded();
            } else if (DrawingTool.ERASER.equals(shape.getType())) {
                listener.onEraseAdded();
            } else {
                listener.onShapeAdded();
            }
        }
    }

    /** Undo, redo and clear: the page's part of the history is written anew. */
    private void changed() {
        // Entries of other pages are kept in their order, and the current page's entries are
        // dropped and rewritten from shapes.
        JSONArray kept = new JSONArray();
        for (int i = 0; i < drawHistory.length(); i++) {
            JSONObject json = drawHistory.optJSONObject(i);
            if (json != null && json.optInt("page", 1) != page) {
                kept.put(json);
            }
        }
        // The array is emptied in place rather than replaced, because the caller shares this same
        // JSONArray object.
        while (drawHistory.length() > 0) {
            drawHistory.remove(drawHistory.length() - 1);
        }
        for (int i = 0; i < kept.length(); i++) {
            drawHistory.put(kept.opt(i));
        }
        // For example, on page 2 with shapes A, B and C after undoing C, the history first keeps
        // the page-1 entries and then gets A and B appended; C lives only in undone.
        for (Shape shape : shapes) {
            JSONObject json = shape.toJson();
            try {
                json.put("page", page);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            drawHistory.put(json);
        }
        invalidate();
        if (listener != null) {
            listener.onPaintChanged();
        }
    }
}
