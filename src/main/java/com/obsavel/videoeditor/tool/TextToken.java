package com.obsavel.videoeditor.tool;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Typeface;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * One item a FreePuzzleView draws and moves over the preview: a text (type 0) or a mosaic box
 * (type 5). Its cell is the rectangle (0, 0, width, height) taken from the border it was made
 * with, or measured from its text when the border is empty; the matrix maps the cell onto the
 * view. The token is shown from its start to its end time (milliseconds). Its listeners hear when
 * it was first laid out and when a gesture changed it.
 */
public class TextToken {

    static final int TYPE_TEXT = 0;
    static final int TYPE_MOSAIC = 5;

    /** Callers implement the callbacks they need; all receive the matrix values and the matrix. */
    public interface FxTokenListener {
        /** The token has been laid out in the view for the first time. */
        default void onInitCell(float[] values, Matrix matrix) {
        }

        /** The token was laid out or a gesture changed it. */
        default void onTokenChanged(float[] values, Matrix matrix) {
        }

        /** Same moment as onTokenChanged, under the name the mosaic screen uses. */
        default void onTokenUpdated(float[] values, Matrix matrix) {
        }
    }

    public interface OnMatrixChangedListener {
        /** The token's first layout is done and its matrix can be read. */
        void onMatrixChanged(float[] values, Matrix matrix);
    }

    private static final Typeface[] BUILT_IN_FACES = {
            Typeface.DEFAULT, Typeface.DEFAULT_BOLD, Typeface.SANS_SERIF, Typeface.SERIF, Typeface.MONOSPACE,
            Typeface.create(Typeface.SERIF, Typeface.BOLD), Typeface.create(Typeface.SANS_SERIF, Typeface.ITALIC),
            Typeface.create(Typeface.SERIF, Typeface.ITALIC), Typeface.create(Typeface.MONOSPACE, Typeface.BOLD),
            Typeface.DEFAULT
    };
    private static final Map<String, Typeface> fileFaces = new HashMap<String, Typeface>();

    public int id;
    public int tokenType;
    public int effectMode;
    /**
     * Rotation (degrees) the token had when first laid out, unless a caller stored its own and set
     * useDefaultRotate to false. initRotation and isFirstRotate are the same pair under the names
     * of other callers.
     */
    public float rotateInit;
    public boolean useDefaultRotate = true;
    public float initRotation;
    public boolean isFirstRotate = true;
    /** Number of text lines; lines is the same count under another caller's name. */
    public int highLines;
    public int lines;

    private final String title;
    private float width;
    private float height;
    private final Matrix matrix = new Matrix();
    private int startTime;
    private int endTime = Integer.MAX_VALUE;
    private float textSize;
    private int textColor = 0xFFFFFFFF;
    private Typeface typeface = Typeface.DEFAULT;
    private int filterId;
    private boolean active = true;
    private boolean editable = true;
    private boolean dragging;
    private boolean initializing;
    private boolean laidOut;
    private FxTokenListener tokenListener;
    private OnMatrixChangedListener matrixChangedListener;

    TextToken(String title, int[] border, int tokenType, int effectMode) {
        this.title = title == null ? "" : title;
        this.tokenType = tokenType;
        this.effectMode = effectMode;
        highLines = this.title.split("\n", -1).length;
        lines = highLines;
        if (border != null && border.length >= 4) {
            width = border[2] - border[0];
            height = border[3] - border[1];
        }
        if (width <= 0 || height <= 0) {
            measure();
        }
    }

    /** Size of the cell from the text, at the text size (or a default one). */
    private void measure() {
        Paint paint = new Paint();
        paint.setTypeface(typeface);
        paint.setTextSize(textSize > 0 ? textSize : 40);
        float widest = 0;
        for (String line : title.split("\n", -1)) {
            widest = Math.max(widest, paint.measureText(line));
        }
        width = Math.max(widest, 1);
        height = Math.max(paint.getFontSpacing() * highLines, 1);
    }

    /** Face for a font name: a built-in index ("0" to "9"), or the path of a font file. */
    public static Typeface getTypeface(String fontType) {
        if (fontType == null || fontType.length() == 0) {
            return Typeface.DEFAULT;
        }
        if (fontType.matches("\\d+")) {
            return BUILT_IN_FACES[Integer.parseInt(fontType) % BUILT_IN_FACES.length];
        }
        synchronized (fileFaces) {
            Typeface face = fileFaces.get(fontType);
            if (face == null) {
                try {
                    face = new File(fontType).isFile() ? Typeface.createFromFile(fontType) : Typeface.DEFAULT;
                } catch (RuntimeException e) {
                    face = Typeface.DEFAULT;
                }
                fileFaces.put(fontType, face);
            }
            return face;
        }
    }

    public void setTimeRange(int startTime, int endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public int getStartTime() {
        return startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    /** Whether the token shows at the given time in milliseconds (start included, end not). */
    boolean isShownAt(int time) {
        return time >= startTime && time < endTime;
    }

    public void setTokenId(int id) {
        this.id = id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTextId(int id) {
        this.id = id;
    }

    public void setFilterId(int filterId) {
        this.filterId = filterId;
    }

    /** The id a selection by type and id compares with: the filter id for a mosaic box. */
    int getKey() {
        return tokenType == TYPE_MOSAIC ? filterId : id;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setColor(int color) {
        setTextColor(color);
    }

    /** Sets the face, or when it is null the face named by fontType. */
    public void setFont(Typeface typeface, String fontType) {
        this.typeface = typeface != null ? typeface : getTypeface(fontType);
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setSelected(boolean selected) {
        setActive(selected);
    }

    boolean isActive() {
        return active;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    boolean isEditable() {
        return editable;
    }

    public void setDragging(boolean dragging) {
        this.dragging = dragging;
    }

    boolean isDragging() {
        return dragging;
    }

    /** While initializing, gestures do not report changes. */
    public void setInitializing(boolean initializing) {
        this.initializing = initializing;
    }

    public void setFxTokenListener(FxTokenListener listener) {
        tokenListener = listener;
    }

    public void setOnTokenChangedListener(FxTokenListener listener) {
        tokenListener = listener;
    }

    public void setTokenListener(FxTokenListener listener) {
        tokenListener = listener;
    }

    public void setOnMatrixChangedListener(OnMatrixChangedListener listener) {
        matrixChangedListener = listener;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public void setMatrix(Matrix matrix) {
        this.matrix.set(matrix);
    }

    private PointF map(float x, float y) {
        float[] point = {x, y};
        matrix.mapPoints(point);
        return new PointF(point[0], point[1]);
    }

    public PointF getCenter() {
        return map(width / 2, height / 2);
    }

    public PointF getCenterPoint() {
        return getCenter();
    }

    /** Moves the token so that its centre is at (x, y). */
    public void setCenter(float x, float y) {
        PointF center = getCenter();
        matrix.postTranslate(x - center.x, y - center.y);
    }

    public float[] getTopLeft() {
        PointF topLeft = map(0, 0);
        return new float[]{topLeft.x, topLeft.y};
    }

    /** The four corners in the view: top-left, top-right, bottom-right, bottom-left (x, y each). */
    float[] getCorners() {
        float[] corners = {0, 0, width, 0, width, height, 0, height};
        matrix.mapPoints(corners);
        return corners;
    }

    /** Size of the cell once the given matrix has scaled it. */
    public PointF getCellSize(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        float scaleX = (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);
        float scaleY = (float) Math.hypot(values[Matrix.MSKEW_X], values[Matrix.MSCALE_Y]);
        return new PointF(width * scaleX, height * scaleY);
    }

    public PointF getCellSize() {
        return getCellSize(matrix);
    }

    public PointF getSize(Matrix matrix) {
        return getCellSize(matrix);
    }

    /** Current rotation of the token in degrees. */
    float getRotation() {
        float[] values = new float[9];
        matrix.getValues(values);
        return (float) Math.toDegrees(Math.atan2(values[Matrix.MSKEW_Y], values[Matrix.MSCALE_X]));
    }

    float getScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        return (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);
    }

    /** Whether the view point (x, y) lies inside the token's cell. */
    boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[0] <= width && point[1] >= 0 && point[1] <= height;
    }

    /** Rotation the callers stored for the token, or the one it was first laid out with. */
    float getInitRotation() {
        return isFirstRotate ? rotateInit : initRotation;
    }

    /** First layout: records the default initial rotation and tells the listeners. */
    void notifyLaidOut() {
        if (laidOut) {
            return;
        }
        laidOut = true;
        if (useDefaultRotate) {
            rotateInit = getRotation();
        }
        if (isFirstRotate) {
            initRotation = getRotation();
        }
        float[] values = new float[9];
        matrix.getValues(values);
        if (tokenListener != null) {
            tokenListener.onInitCell(values, matrix);
            tokenListener.onTokenChanged(values, matrix);
            tokenListener.onTokenUpdated(values, matrix);
        }
        if (matrixChangedListener != null) {
            matrixChangedListener.onMatrixChanged(values, matrix);
        }
    }

    /** A gesture changed the token. */
    void notifyChanged() {
        if (initializing || tokenListener == null) {
            return;
        }
        float[] values = new float[9];
        matrix.getValues(values);
        tokenListener.onTokenChanged(values, matrix);
        tokenListener.onTokenUpdated(values, matrix);
    }
}
