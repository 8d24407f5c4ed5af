package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Overlay over the preview that holds the text and mosaic tokens of a screen. The selected token
 * is drawn as a frame with handles while drawing is on: delete (top left), mirror (top right,
 * texts), scale and rotate (bottom right; a mosaic box only scales) and the drag point (bottom
 * left, texts) that records a moving path. Dragging inside the frame moves the token. The
 * screen hears the gestures through PuzzleListener, taps on the delete and mirror handles
 * through OnTokenSelectedListener and OnTokenTouchListener.
 */
public class FreePuzzleView extends View {

    /** Kinds of change reported to PuzzleListener. */
    private static final int CHANGE_MOVE = 1;
    private static final int CHANGE_SCALE_ROTATE = 3;
    private static final int CHANGE_RESIZE = 6;

    private static final int MODE_NONE = 0;
    private static final int MODE_MOVE = 1;
    private static final int MODE_SCALE_ROTATE = 2;
    private static final int MODE_DRAG_POINT = 3;

    /** Centre of the last laid-out overlay, used while a new one has no size yet. */
    public static float centerTmpX;
    public static float centerTmpY;

    /** Centre of this overlay; 0, 0 until it has been laid out. */
    public float centerX;
    public float centerY;
    /** Rotation (degrees) of the selected token after the last gesture. */
    public float currentRotation;

    /**
     * Gesture callbacks; a screen implements the ones it needs. Types: 1 move, 3 scale and rotate
     * of a text, 6 resize of a mosaic box.
     */
    public interface PuzzleListener {
        /** While a gesture changes the selected token. last4Index holds its four corners. */
        default void onTouchChanged(int type, Matrix matrix, float focusX, float focusY, float scaleX, float scaleY,
                                    float degree, float[] last4Index, float centerX, float centerY,
                                    float rotationChange, double distance, float rotate_init, boolean isDrawTouchPoint) {
        }

        /** When the gesture ends; posX, posY is the token's centre. */
        default void onUpDateChanged(int type, Matrix matrix, float focusX, float focusY, float degree,
                                     float posX, float posY, boolean isChanged, boolean isChangedFirst) {
        }

        /** A finger went down on the scale and rotate handle. */
        default void onEditText() {
        }

        /** A finger went down on the drag point: a moving path starts. */
        default void onMoveText(boolean isStart) {
        }

        /** The drag point was taken up (true) or given back (false). */
        default void onDragSelect(boolean isVisible) {
        }

        /** A tap that moved nothing. */
        default void onClick() {
        }

        /** A finger went down outside the handles, at (x, y). */
        default void onTouchCell(float x, float y) {
        }

        default void onSelectionChanged(boolean selected) {
        }

        /** A token list was taken up with setTokenList. */
        default void onReset() {
        }

        /** Drawing of the selected token was turned on or off. */
        default void onVisibilityChanged(boolean visible) {
        }
    }

    public interface OnTokenSelectedListener {
        /** The delete handle of the token was tapped. */
        void onTokenSelected(TextToken token);
    }

    public interface OnTokenTouchListener {
        /** The mirror handle of the token was tapped. */
        void onTokenTouch(TextToken token);
    }

    /** The tokens of one kind of entity, and the selected one. */
    public static class TokenList {
        private final List<TextToken> tokens = new ArrayList<TextToken>();
        private TextToken current;
        private PuzzleListener listener;

        void add(TextToken token) {
            tokens.add(token);
            current = token;
        }

        public TextToken getCurrentToken() {
            return current;
        }

        public TextToken getFocusToken() {
            return current;
        }

        public TextToken getSelectedToken() {
            return current;
        }

        public TextToken getCurrent() {
            return current;
        }

        /** Selects the token of the given type whose id (filter id for a mosaic box) is given. */
        public void selectToken(int type, int id) {
            TextToken found = null;
            for (TextToken token : tokens) {
                token.setActive(false);
                if (token.tokenType == type && token.getKey() == id) {
                    found = token;
                }
            }
            current = found;
            if (found != null) {
                found.setActive(true);
            }
            if (listener != null) {
                listener.onSelectionChanged(found != null);
            }
        }

        public void select(int type, int id) {
            selectToken(type, id);
        }

        public void setFocusToken(int type, int id) {
            selectToken(type, id);
        }

        /**
         * The topmost token of the given type shown at time (ms) that contains (x, y). When
         * several do, the one with the given id wins, so a tap on overlapping texts keeps the
         * selected one.
         */
        public TextToken findTokenAt(int type, int id, int time, float x, float y) {
            TextToken found = null;
            for (int i = tokens.size() - 1; i >= 0; i--) {
                TextToken token = tokens.get(i);
                if (token.tokenType == type && token.isShownAt(time) && token.contains(x, y)) {
                    if (token.getKey() == id) {
                        return token;
                    }
                    if (found == null) {
                        found = token;
                    }
                }
            }
            return found;
        }

        /** The topmost token of the given type shown at time (ms). */
        public TextToken findTokenAtTime(int type, int time) {
            for (int i = tokens.size() - 1; i >= 0; i--) {
                TextToken token = tokens.get(i);
                if (token.tokenType == type && token.isShownAt(time)) {
                    return token;
                }
            }
            return null;
        }

        public TextToken findToken(int type, int id, int time, float x, float y) {
            return findTokenAt(type, id, time, x, y);
        }

        public void removeToken(TextToken token) {
            tokens.remove(token);
            if (current == token) {
                current = null;
            }
        }
    }

    private final Map<String, TokenList> tokenLists = new HashMap<String, TokenList>();
    private TokenList tokenList = new TokenList();
    private PuzzleListener puzzleListener;
    private OnTokenSelectedListener tokenSelectedListener;
    private OnTokenTouchListener tokenTouchListener;
    private boolean drawShow = true;
    private boolean touchDrag = true;
    private boolean resetLayout = true;
    private boolean dragPointTaken;

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint glyphPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path framePath = new Path();
    private final DashPathEffect dashEffect;
    private final float handleRadius;

    private int mode = MODE_NONE;
    private TextToken touchedToken;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private float gestureStartRotation;
    private boolean changedInGesture;
    private boolean changedBefore;

    public FreePuzzleView(Context context) {
        this(context, null);
    }

    public FreePuzzleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        handleRadius = 11 * density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(1.5f * density);
        framePaint.setColor(Color.WHITE);
        dashEffect = new DashPathEffect(new float[]{6 * density, 4 * density}, 0);
        handlePaint.setColor(0xFFFF5722);
        glyphPaint.setColor(Color.WHITE);
        glyphPaint.setStrokeWidth(2 * density);
        glyphPaint.setStyle(Paint.Style.STROKE);
        tokenLists.put("", tokenList);
    }

    public void setOnPuzzleListener(PuzzleListener listener) {
        puzzleListener = listener;
        tokenList.listener = listener;
    }

    public void setOnTokenSelectedListener(OnTokenSelectedListener listener) {
        tokenSelectedListener = listener;
    }

    public void setOnTokenTouchListener(OnTokenTouchListener listener) {
        tokenTouchListener = listener;
    }

    public TokenList getTokenList() {
        return tokenList;
    }

    /** Takes up the token list kept under the tag, making it on first use. */
    public void setTokenList(String tag) {
        TokenList list = tokenLists.get(tag);
        if (list == null) {
            list = new TokenList();
            tokenLists.put(tag, list);
        }
        list.listener = puzzleListener;
        tokenList = list;
        if (puzzleListener != null) {
            puzzleListener.onReset();
        }
        invalidate();
    }

    /**
     * Adds a token for the title with the border's size, centred on (x, y) (on the overlay's
     * centre when both are 0), and selects it. Its listeners hear its first layout once it has
     * been drawn.
     */
    public TextToken addTextToken(String title, int[] border, int tokenType, int effectMode, float x, float y) {
        final TextToken token = new TextToken(title, border, tokenType, effectMode);
        if (x == 0 && y == 0) {
            x = centerX != 0 || centerY != 0 ? centerX : centerTmpX;
            y = centerX != 0 || centerY != 0 ? centerY : centerTmpY;
        }
        token.setCenter(x, y);
        tokenList.add(token);
        post(new Runnable() {
            @Override
            public void run() {
                token.notifyLaidOut();
            }
        });
        invalidate();
        return token;
    }

    public TextToken addToken(String title, int[] border, int tokenType, int effectMode, float x, float y) {
        return addTextToken(title, border, tokenType, effectMode, x, y);
    }

    public TextToken addToken(String title, int[] border, int tokenType) {
        return addTextToken(title, border, tokenType, 0, 0, 0);
    }

    /** Gives the selected token the size of the border, keeping its centre. */
    public void setBorder(int[] border) {
        TextToken token = tokenList.getCurrentToken();
        if (token == null || border == null || border.length < 4) {
            return;
        }
        PointF center = token.getCenter();
        PointF size = token.getCellSize(new Matrix());
        float width = border[2] - border[0];
        float height = border[3] - border[1];
        if (width > 0 && height > 0 && size.x > 0 && size.y > 0) {
            token.getMatrix().preScale(width / size.x, height / size.y);
            token.setCenter(center.x, center.y);
        }
        invalidate();
    }

    /** Whether the selected token is put back on the centre when the overlay changes size. */
    public void setResetLayout(boolean resetLayout) {
        this.resetLayout = resetLayout;
    }

    /** Moves the selected token's centre to (x, y); with none selected, sets the overlay centre. */
    public void moveTokenTo(float x, float y) {
        TextToken token = tokenList.getCurrentToken();
        if (token == null) {
            centerX = x;
            centerY = y;
            return;
        }
        token.setCenter(x, y);
        invalidate();
    }

    public void setCenter(float x, float y) {
        moveTokenTo(x, y);
    }

    public void setTokenPosition(float x, float y) {
        moveTokenTo(x, y);
    }

    /** Scales the selected token by (scaleX, scaleY) and turns it by rotation degrees, about its centre. */
    public void scaleToken(float scaleX, float scaleY, float rotation) {
        TextToken token = tokenList.getCurrentToken();
        if (token == null) {
            return;
        }
        PointF center = token.getCenter();
        token.getMatrix().postScale(scaleX, scaleY, center.x, center.y);
        token.getMatrix().postRotate(rotation, center.x, center.y);
        invalidate();
    }

    /** Gives the selected token the scale (scaleX, scaleY) and the rotation, keeping its centre. */
    public void setTokenTransform(float scaleX, float scaleY, float rotation) {
        TextToken token = tokenList.getCurrentToken();
        if (token == null) {
            return;
        }
        PointF center = token.getCenter();
        Matrix matrix = token.getMatrix();
        matrix.reset();
        matrix.postScale(scaleX, scaleY);
        matrix.postRotate(rotation);
        token.setCenter(center.x, center.y);
        currentRotation = rotation;
        invalidate();
    }

    public float getTokenRotation(TextToken token) {
        return token.getRotation();
    }

    public float getInitRotation(TextToken token) {
        return token.getInitRotation();
    }

    /** Whether the selected token may be dragged. */
    public void setTouchDrag(boolean touchDrag) {
        this.touchDrag = touchDrag;
    }

    /** Turns the drawing (and handling) of the selected token on or off. */
    public void setIsDrawShow(boolean drawShow) {
        if (this.drawShow != drawShow && puzzleListener != null) {
            puzzleListener.onVisibilityChanged(drawShow);
        }
        this.drawShow = drawShow;
        invalidate();
    }

    /** false hides every token until setIsDrawShow(true). */
    public void setIsDrawShowAll(boolean drawShow) {
        setIsDrawShow(drawShow);
    }

    /** Ends a drag-point gesture: the drag point is given back. */
    public void finishDrag() {
        if (dragPointTaken) {
            dragPointTaken = false;
            if (puzzleListener != null) {
                puzzleListener.onDragSelect(false);
            }
        }
        TextToken token = tokenList.getCurrentToken();
        if (token != null) {
            token.setDragging(false);
        }
        invalidate();
    }

    /** Leaves editing: the drag point is given back and the selected token shows no handles. */
    public void clearSelection() {
        finishDrag();
        TextToken token = tokenList.getCurrentToken();
        if (token != null) {
            token.setActive(false);
        }
        invalidate();
    }

    public void refresh() {
        invalidate();
    }

    public void refreshTokens() {
        invalidate();
    }

    /** Drops every token and listener. */
    public void release() {
        tokenLists.clear();
        tokenList = new TokenList();
        tokenLists.put("", tokenList);
        puzzleListener = null;
        tokenSelectedListener = null;
        tokenTouchListener = null;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2f;
        centerY = h / 2f;
        centerTmpX = centerX;
        centerTmpY = centerY;
        TextToken token = tokenList.getCurrentToken();
        if (resetLayout && token != null) {
            token.setCenter(centerX, centerY);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        TextToken token = tokenList.getCurrentToken();
        if (!drawShow || token == null) {
            return;
        }
        float[] corners = token.getCorners();
        framePath.reset();
        framePath.moveTo(corners[0], corners[1]);
        for (int i = 2; i < 8; i += 2) {
            framePath.lineTo(corners[i], corners[i + 1]);
        }
        framePath.close();
        framePaint.setPathEffect(token.isDragging() ? dashEffect : null);
        canvas.drawPath(framePath, framePaint);
        if (!token.isActive() || !token.isEditable()) {
            return;
        }
        float r = handleRadius / 2;
        // delete: a cross
        drawHandle(canvas, corners[0], corners[1]);
        canvas.drawLine(corners[0] - r, corners[1] - r, corners[0] + r, corners[1] + r, glyphPaint);
        canvas.drawLine(corners[0] - r, corners[1] + r, corners[0] + r, corners[1] - r, glyphPaint);
        // scale and rotate: a diagonal arrow
        drawHandle(canvas, corners[4], corners[5]);
        canvas.drawLine(corners[4] - r, corners[5] - r, corners[4] + r, corners[5] + r, glyphPaint);
        if (token.tokenType == TextToken.TYPE_TEXT) {
            // mirror: two bars
            drawHandle(canvas, corners[2], corners[3]);
            canvas.drawLine(corners[2] - r / 2, corners[3] - r, corners[2] - r / 2, corners[3] + r, glyphPaint);
            canvas.drawLine(corners[2] + r / 2, corners[3] - r, corners[2] + r / 2, corners[3] + r, glyphPaint);
            // drag point: a ring
            drawHandle(canvas, corners[6], corners[7]);
            canvas.drawCircle(corners[6], corners[7], r, glyphPaint);
        }
    }

    private void drawHandle(Canvas canvas, float x, float y) {
        canvas.drawCircle(x, y, handleRadius, handlePaint);
    }

    private boolean onHandle(float[] corners, int corner, float x, float y) {
        return Math.hypot(x - corners[corner * 2], y - corners[corner * 2 + 1]) <= handleRadius * 1.8f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!drawShow || getVisibility() != VISIBLE) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(x, y);
                return true;
            case MotionEvent.ACTION_MOVE:
                onMove(x, y);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                onUp(x, y);
                return true;
            default:
                return true;
        }
    }

    private void onDown(float x, float y) {
        downX = x;
        downY = y;
        lastX = x;
        lastY = y;
        mode = MODE_NONE;
        changedInGesture = false;
        TextToken token = tokenList.getCurrentToken();
        if (token != null && token.isActive() && token.isEditable()) {
            float[] corners = token.getCorners();
            boolean text = token.tokenType == TextToken.TYPE_TEXT;
            if (onHandle(corners, 0, x, y)) {
                if (tokenSelectedListener != null) {
                    tokenSelectedListener.onTokenSelected(token);
                }
                return;
            }
            if (text && onHandle(corners, 1, x, y)) {
                if (tokenTouchListener != null) {
                    tokenTouchListener.onTokenTouch(token);
                }
                return;
            }
            if (onHandle(corners, 2, x, y)) {
                beginGesture(token, MODE_SCALE_ROTATE);
                if (puzzleListener != null) {
                    puzzleListener.onEditText();
                }
                return;
            }
            if (text && onHandle(corners, 3, x, y)) {
                beginGesture(token, MODE_DRAG_POINT);
                dragPointTaken = true;
                token.setDragging(true);
                if (puzzleListener != null) {
                    puzzleListener.onDragSelect(true);
                    puzzleListener.onMoveText(true);
                }
                invalidate();
                return;
            }
        }
        if (puzzleListener != null) {
            puzzleListener.onTouchCell(x, y);
        }
        // The screen may have selected another token under the finger.
        token = tokenList.getCurrentToken();
        if (token != null && touchDrag && token.isEditable() && token.contains(x, y)) {
            beginGesture(token, MODE_MOVE);
        }
    }

    private void beginGesture(TextToken token, int gestureMode) {
        mode = gestureMode;
        touchedToken = token;
        gestureStartRotation = token.getRotation();
    }

    private void onMove(float x, float y) {
        TextToken token = touchedToken;
        if (mode == MODE_NONE || token == null) {
            return;
        }
        PointF center = token.getCenter();
        int type;
        if (mode == MODE_SCALE_ROTATE) {
            double lastDistance = Math.hypot(lastX - center.x, lastY - center.y);
            double distance = Math.hypot(x - center.x, y - center.y);
            if (lastDistance > 0 && distance > 0) {
                float scale = (float) (distance / lastDistance);
                token.getMatrix().postScale(scale, scale, center.x, center.y);
            }
            if (token.tokenType == TextToken.TYPE_MOSAIC) {
                type = CHANGE_RESIZE;
            } else {
                float lastAngle = (float) Math.toDegrees(Math.atan2(lastY - center.y, lastX - center.x));
                float angle = (float) Math.toDegrees(Math.atan2(y - center.y, x - center.x));
                token.getMatrix().postRotate(angle - lastAngle, center.x, center.y);
                type = CHANGE_SCALE_ROTATE;
            }
        } else {
            token.getMatrix().postTranslate(x - lastX, y - lastY);
            type = CHANGE_MOVE;
        }
        lastX = x;
        lastY = y;
        changedInGesture = true;
        currentRotation = token.getRotation();
        PointF newCenter = token.getCenter();
        PointF size = token.getCellSize();
        float scale = token.getScale();
        if (puzzleListener != null) {
            puzzleListener.onTouchChanged(type, token.getMatrix(), x, y, scale, scale, currentRotation,
                    token.getCorners(), newCenter.x, newCenter.y, currentRotation - gestureStartRotation,
                    Math.hypot(size.x, size.y) / 2, token.rotateInit, mode == MODE_DRAG_POINT);
        }
        token.notifyChanged();
        invalidate();
    }

    private void onUp(float x, float y) {
        TextToken token = touchedToken;
        boolean moved = Math.hypot(x - downX, y - downY) > handleRadius / 2;
        if (token != null && mode != MODE_NONE && changedInGesture) {
            int type = mode == MODE_SCALE_ROTATE
                    ? (token.tokenType == TextToken.TYPE_MOSAIC ? CHANGE_RESIZE : CHANGE_SCALE_ROTATE)
                    : CHANGE_MOVE;
            PointF center = token.getCenter();
            if (puzzleListener != null) {
                puzzleListener.onUpDateChanged(type, token.getMatrix(), x, y, token.getRotation(),
                        center.x, center.y, true, !changedBefore);
            }
            changedBefore = true;
        } else if (!moved && puzzleListener != null) {
            puzzleListener.onClick();
        }
        mode = MODE_NONE;
        touchedToken = null;
        invalidate();
    }
}
