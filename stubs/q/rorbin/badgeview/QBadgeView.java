// Stand-in for QBadgeView (q.rorbin.badgeview.QBadgeView): draws a number or text badge over its target's top right corner.
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lies in the overlay of the target's parent, laid out over the target, and draws the badge there:
 * white text in a pill of the background colour (or in the background drawable), its right and
 * top edges at the gravity offset from the target's. No shadow is drawn. Nothing is drawn while
 * there is no text.
 */
public class QBadgeView extends View implements Badge {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private int number;
    private String text;
    private float offsetX;
    private float offsetY;
    private float padding;
    private int backgroundColor = Color.RED;
    private Drawable background;

    public QBadgeView(Context context) {
        super(context);
        density = getResources().getDisplayMetrics().density;
        paint.setTextSize(sp(11));
        padding = 5 * density;
        offsetX = density;
        offsetY = density;
    }

    /**
     * The target stays where it is and the badge lies in its parent's overlay; the library's
     * QBadgeView instead takes the target out of its parent and puts a new container holding the
     * target and the badge in its place.
     */
    @Override
    public Badge bindTarget(View target) {
        ((ViewGroup) target.getParent()).getOverlay().add(this);
        layout(target.getLeft(), target.getTop(), target.getRight(), target.getBottom());
        target.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
                layout(left, top, right, bottom));
        return this;
    }

    /**
     * Every number other than 0 is shown as it is here; the library's QBadgeView shows a negative
     * number as a plain dot and a number above 99 as 99+ unless exact mode is set.
     */
    @Override
    public Badge setBadgeNumber(int badgeNumber) {
        number = badgeNumber;
        text = badgeNumber == 0 ? null : String.valueOf(badgeNumber);
        invalidate();
        return this;
    }

    @Override
    public int getBadgeNumber() {
        return number;
    }

    @Override
    public Badge setBadgeText(String badgeText) {
        text = badgeText;
        invalidate();
        return this;
    }

    @Override
    public String getBadgeText() {
        return text;
    }

    @Override
    public Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue) {
        this.offsetX = isDpValue ? offsetX * density : offsetX;
        this.offsetY = isDpValue ? offsetY * density : offsetY;
        invalidate();
        return this;
    }

    @Override
    public Badge setShowShadow(boolean showShadow) {
        return this;
    }

    @Override
    public Badge setBadgeTextSize(float size, boolean isSpValue) {
        paint.setTextSize(isSpValue ? sp(size) : size);
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgePadding(float padding, boolean isDpValue) {
        this.padding = isDpValue ? padding * density : padding;
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgeBackgroundColor(int color) {
        backgroundColor = color;
        background = null;
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgeBackground(Drawable drawable) {
        background = drawable;
        invalidate();
        return this;
    }

    private float sp(float size) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (text == null) {
            return;
        }
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float textWidth = paint.measureText(text);
        float height = metrics.descent - metrics.ascent + 2 * padding;
        float width = Math.max(height, textWidth + 2 * padding);
        RectF box = new RectF(getWidth() - offsetX - width, offsetY, getWidth() - offsetX, offsetY + height);
        if (background != null) {
            background.setBounds((int) box.left, (int) box.top, (int) box.right, (int) box.bottom);
            background.draw(canvas);
        } else {
            paint.setColor(backgroundColor);
            canvas.drawRoundRect(box, height / 2, height / 2, paint);
        }
        paint.setColor(Color.WHITE);
        canvas.drawText(text, box.centerX() - textWidth / 2, box.centerY() - (metrics.ascent + metrics.descent) / 2, paint);
    }
}
