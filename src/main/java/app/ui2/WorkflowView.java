/*
 * Draws and handles one row of a subscriber list that stands for a user (mode 1), a contact (mode
 * 2) or a group record (mode 3), keyed by targetId. refreshState pulls the title, avatar, counts
 * and call-state flags from BridaVelSystem's shared stores. onDraw paints the row only from those
 * fields, while the touch, tap and key handlers turn gestures into calls, chats, dialogs or the
 * action menu. Paints and icons are static and created lazily in onAttachedToWindow, so that
 * method must run before onDraw uses them. A press on the row may arm a timer and record
 * holdTargetId and holdType, which releaseHold later reads.
 */
package app.ui2;

import app.ui.ObjectEditDialog;
import app.ui.ObjectEditDialog2;
import app.ui.AppLog;
import app.ui.DispatchTask;
import app.ui.DeviceDialogFragment;
import app.util.AppUtils;
import app.settings.AppSettings;
import app.welsafen.TourRecord;
import app.welsafen.UserStatus;
import app.welsafen.CountedItem;
import app.welsafen.ContactInfo;
import app.fleet.call.ActiveCall;
import app.fleet.call.PendingCall;
import app.fleet.call.ConferenceCall;
import app.cache.ImageCache;
import device.hardware.DeviceHelper;
import device.util.DeviceUtils;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.TabActivity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import com.bridavel.ChatLayout;
import com.bridavel.BridaVelSystem;
import com.bridavel.R;
import com.bridavel.SubscribersActivity;

import java.util.Collection;
import java.util.Timer;
import java.util.UUID;
import java.util.Vector;

/**
 * Implements OnGestureListener only to feed its own GestureDetector. onDown records whether the
 * touch began in the right-hand strip, and that flag gates swipe tracking in onTouchEvent.
 */
public final class WorkflowView extends View implements GestureDetector.OnGestureListener {
    public UUID targetId = null;
    /**
     * Selects which dataStore map (users, contacts or groups) every handler looks targetId up in,
     * and which branch of performAction, refreshState and onSingleTapUp runs.
     */
    public int mode = 0; // 1 = user, 2 = contact, 3 = tour
    /**
     * Chooses both the edge icon in onDraw and the tap behaviour in onSingleTapUp. setStatusCode
     * swaps in 11 when the permission check fails.
     */
    public int statusCode = 0;
    /**
     * Call-state flags rebuilt by refreshState from the active calls. onDraw tints the row when
     * any is set and picks the edge icon by the first true in the order busy, pendingApproval or
     * enRoute, assigned, waiting. swiped is set by touch instead.
     */
    public boolean busy = false, assigned = false, urgent = false, waiting = false, swiped = false, pendingApproval = false, enRoute = false;
    /**
     * showBadge draws the PTT icon and is cleared on touch release. highlighted swaps the title to
     * the secondary paint and prunes the user action menu. showLock adds a lock under the edge
     * icon.
     */
    public boolean showBadge = false, isDispatcher = false, highlighted = false, showTip = false, showLock = false;
    public String title;
    /**
     * Shared by every row and created once, in onAttachedToWindow or drawBadge, so a colour set
     * here restyles all rows. A custom text size only takes effect when the paint is first
     * created.
     */
    public static Paint primaryTextPaint, secondaryTextPaint, frameStrokePaint, highlightPaint, selectionPaint;
    public static Paint countTextPaint, badgeFillPaint, badgeStrokePaint, warningBadgePaint, dangerBadgePaint, dividerPaint;
    /**
     * Width in pixels of the right-hand action strip. The divider line, the edge icon centre, the
     * touch-down test and onDown's edge-zone test all measure from it.
     */
    public int edgePadding;
    /**
     * X of the last ACTION_DOWN. During a move, swipeOffset is this minus the current X, so
     * dragging left gives a positive offset.
     */
    public float touchStartX;
    public int backgroundColor;
    public final SubscribersActivity activity;
    public ActionMenuDialog menuOverlay = null;
    public boolean emptyTarget = false;
    /**
     * Loaded only while still null, so the first row attached fixes them for all rows. onDraw uses
     * them without null checks.
     */
    public static Drawable phoneIcon = null, hangupIcon = null, flagIcon = null, lockIcon = null, lockedIcon = null;
    public static Drawable chevronIcon = null, scrollbarIcon = null, disabledIcon = null, cancelIcon = null, pauseIcon = null;
    public static Drawable routeIcon = null, callIcon = null, alertIcon = null, swipeHintIcon = null, tipIcon = null, pinIcon = null;
    /**
     * Reused rectangle for the PTT icon. It is created in onAttachedToWindow and must exist before
     * onDraw runs with showBadge set.
     */
    public Rect touchBounds = null;
    /**
     * Reused across frames so onDraw allocates none of them. textBounds holds the first title
     * character's bounds, which are used for vertical centring.
     */
    public final Rect textBounds = new Rect(0, 0, 0, 0), imageBounds = new Rect(0, 0, 0, 0), fullBounds = new Rect(0, 0, 0, 0);
    /**
     * Per-row fill for the bottom-right corner triangle. Its colour comes from the CountedItem
     * that detailId names.
     */
    public Paint colorPaint = null;
    /**
     * Avatar decoded in refreshState. It is drawn only while imageLoaded is also true.
     */
    public Bitmap thumbnail = null;
    /**
     * inEdgeZone is set by onDown when the touch lands within edgePadding of the right edge. Only
     * then does a move update swipeOffset.
     */
    public boolean imageLoaded = false, inEdgeZone = false;
    /**
     * How far the edge strip is dragged left, in pixels. It is clamped at 0 in onDraw, and a
     * release at 10 or more opens the action menu. badgeCount and secondaryCount are drawn as the
     * two count badges.
     */
    public int swipeOffset, badgeCount = 0, secondaryCount = 0;
    public boolean showHint = false;
    public final GestureDetector gestureDetector;
    /**
     * Static display density shared by all rows. Each constructor overwrites it with the same
     * resource value.
     */
    public static float density;
    /**
     * Set on touch-down while push-to-talk is armed. Release cancels it and, in hold style, sends
     * the status update first.
     */
    public Timer holdTimer = null;
    /**
     * holdTargetId and holdType are recorded on touch-down and read by releaseHold. detailId keys
     * the CountedItem whose count colours the corner.
     */
    public UUID holdTargetId = null, detailId = null;
    public byte holdType = (byte)0;
    /**
     * Compared with backgroundColor in onDraw to decide whether a non-default group row gets the
     * selection overlay.
     */
    public final int selectedColor;
    /**
     * Leg length of the corner triangle, taken from the tab button size.
     */
    public final int pathSize;

    /**
     * Reads per-row colours and sizes from resources and builds the gesture detector with this
     * view as its listener. Static paints and icons are left to onAttachedToWindow.
     */
    public WorkflowView(SubscribersActivity activity) {
        super(activity);
        this.activity = activity;
        // Focus lets key events reach onKeyDown and lets onDraw grey the row while it is focused.
        super.setFocusable(true);
        menuOverlay = null;
        imageLoaded = false;
        badgeCount = 0;
        secondaryCount = 0;
        pathSize = (int)getResources().getDimension(R.dimen.main_tabbutton_size);
        backgroundColor = getResources().getColor(R.color.bg_main_tabpage);
        selectedColor = getResources().getColor(R.color.bg_main_tab);
        gestureDetector = new GestureDetector(this);
        swipeOffset = 0;
        density = getResources().getDisplayMetrics().density;
    }

    /**
     * Fills in every static icon and paint that is still null, so only the first row attached does
     * the loading. It also creates the per-row colorPaint and touchBounds that onDraw needs, then
     * sets the background and schedules a redraw.
     */
    @Override
    public final void onAttachedToWindow() {
        if (lockIcon == null) {
            lockIcon = getResources().getDrawable(R.drawable.ic_lock);
        }
        if (chevronIcon == null) {
            chevronIcon = getResources().getDrawable(R.drawable.ic_chevron);
        }
        if (flagIcon == null) {
            flagIcon = getResources().getDrawable(R.drawable.ic_flag);
        }
        if (phoneIcon == null) {
            phoneIcon = getResources().getDrawable(R.drawable.ic_phone);
        }
        if (routeIcon == null) {
            routeIcon = getResources().getDrawable(R.drawable.ic_route);
        }
        if (hangupIcon == null) {
            hangupIcon = getResources().getDrawable(R.drawable.ic_hangup);
        }
        if (callIcon == null) {
            callIcon = getResources().getDrawable(R.drawable.ic_ptt);
        }
        if (disabledIcon == null) {
            disabledIcon = getResources().getDrawable(R.drawable.ic_disabled);
        }
        if (cancelIcon == null) {
            cancelIcon = getResources().getDrawable(R.drawable.ic_cancel);
        }
        if (pauseIcon == null) {
            pauseIcon = getResources().getDrawable(R.drawable.ic_pause);
        }
        if (scrollbarIcon == null) {
            scrollbarIcon = getResources().getDrawable(R.drawable.scrollbar_handle_vertical);
        }
        if (alertIcon == null) {
            alertIcon = getResources().getDrawable(R.drawable.ic_alert);
        }
        if (swipeHintIcon == null) {
            swipeHintIcon = getResources().getDrawable(R.drawable.bg_swipelist_hint);
        }
        if (tipIcon == null) {
            tipIcon = getResources().getDrawable(R.drawable.ic_tip);
        }
        if (pinIcon == null) {
            pinIcon = getResources().getDrawable(R.drawable.ic_pin);
        }
        if (lockedIcon == null) {
            lockedIcon = getResources().getDrawable(R.drawable.ic_locked);
        }
        edgePadding = (int)getResources().getDimension(R.dimen.main_tab_width_inset);
        if (primaryTextPaint == null) {
            primaryTextPaint = new Paint();
            primaryTextPaint.setColor(getResources().getColor(R.color.fg_main_tab_selected));
            // Devices that DeviceHelper treats as other get a smaller text dimension, and a
            // non-zero AppSettings.customTextSize overrides both. A later change to customTextSize
            // does not reach this static paint.
            float tSize = DeviceHelper.isOtherDevice() ? getResources().getDimension(R.dimen.main_tab_text_size_xxxxsmall) : getResources().getDimension(R.dimen.main_tab_text_size);
            if (AppSettings.customTextSize != 0) {
                tSize = (float) AppSettings.customTextSize;
            }
            primaryTextPaint.setTextSize(tSize);
            primaryTextPaint.setAntiAlias(true);
            primaryTextPaint.setShadowLayer(1, 1, 1, getResources().getColor(R.color.view_text_shadow));
        }
        if (secondaryTextPaint == null) {
            secondaryTextPaint = new Paint();
            secondaryTextPaint.setColor(getResources().getColor(R.color.fg_main_tab_unselected));
            float tSize = DeviceHelper.isOtherDevice() ? getResources().getDimension(R.dimen.main_tab_text_size_xxxxsmall) : getResources().getDimension(R.dimen.main_tab_text_size);
            if (AppSettings.customTextSize != 0) {
                tSize = (float) AppSettings.customTextSize;
            }
            secondaryTextPaint.setTextSize(tSize);
            secondaryTextPaint.setAntiAlias(true);
            secondaryTextPaint.setShadowLayer(1, 1, 1, getResources().getColor(R.color.view_text_shadow));
        }
        if (frameStrokePaint == null) {
            frameStrokePaint = new Paint();
            frameStrokePaint.setColor(getResources().getColor(R.color.bg_main_tab_frame));
            frameStrokePaint.setAntiAlias(true);
            // A stroke of one density unit gives a line one dip wide, for example 2 px at density
            // 2.0.
            frameStrokePaint.setStrokeWidth(density);
            frameStrokePaint.setStyle(Paint.Style.STROKE);
        }
        if (dividerPaint == null) {
            dividerPaint = new Paint();
            dividerPaint.setColor(getResources().getColor(R.color.bg_subscriber_divider));
            dividerPaint.setAntiAlias(true);
            dividerPaint.setStrokeWidth(density);
            dividerPaint.setStyle(Paint.Style.STROKE);
        }
        if (highlightPaint == null) {
            highlightPaint = new Paint();
            highlightPaint.setColor(getResources().getColor(R.color.bg_main_tab_highlight));
        }
        if (selectionPaint == null) {
            selectionPaint = new Paint();
            selectionPaint.setColor(getResources().getColor(R.color.bg_main_tab_selected));
        }
        if (colorPaint == null) {
            colorPaint = new Paint();
        }
        if (touchBounds == null) {
            touchBounds = new Rect();
        }
        super.invalidate();
        super.setBackgroundColor(getResources().getColor(R.color.bg_main_text));
        super.onAttachedToWindow();
    }

    /**
     * Paints the row back to front: background and focus tint, frame, PTT icon, highlight, avatar,
     * corner triangle, count badges, divider, clipped title, one state icon, then the lock, swipe
     * handle, hint, tip and group overlays. Nothing is drawn until refreshState has set a title.
     */
    @Override
    public final void onDraw(Canvas canvas) {
        if (title == null) {
            return;
        }
        canvas.drawColor(backgroundColor);
        if (isFocused()) {
            // Translucent grey, alpha 100 of 255, laid over the background while focused.
            canvas.drawColor(Color.argb(100, 100, 100, 100));
        }
        int py = 0;
        fullBounds.left = 0;
        fullBounds.top = 0;
        fullBounds.right = getWidth();
        fullBounds.bottom = getHeight();
        canvas.drawRect(fullBounds, dividerPaint);
        // The PTT icon is a square two thirds of the row height, placed 10 px left of the strip
        // and vertically centred, but only 90 percent as tall. For a 90 px row: size 60, top 15,
        // bottom 69.
        if (showBadge) {
            int size = (int)(((double)getHeight()) / 1.5);
            touchBounds.left = (getWidth() - size - edgePadding) - 10;
            touchBounds.top = (getHeight() - size) / 2;
            touchBounds.right = touchBounds.left + size;
            touchBounds.bottom = (int)(((double)touchBounds.top) + (((double)size) * 0.9));
            DeviceHelper.drawPttIcon(canvas, touchBounds);
        }
        // Both a live touch (swiped) and a call with no selected participants (emptyTarget) tint
        // the whole row.
        if (swiped || emptyTarget) {
            canvas.drawRect(fullBounds, highlightPaint);
        }
        if (pendingApproval || busy || enRoute || assigned || urgent || waiting) {
            canvas.drawRect(fullBounds, highlightPaint);
        }
        // The avatar square is inset 5 dp from the left and top and ends 5 dp above the bottom. py
        // keeps that edge so the title starts to the right of the image. At height 100 and density
        // 2: py is 90, and the image runs from (10,10) to (90,90).
        if (imageLoaded && thumbnail != null) {
            py = (int)(((float)getHeight()) - (density * 5.0f));
            imageBounds.left = (int)(density * 5.0f);
            imageBounds.top = (int)(density * 5.0f);
            imageBounds.right = py;
            imageBounds.bottom = py;
            canvas.drawBitmap(thumbnail, null, imageBounds, null);
            canvas.drawRect(imageBounds, frameStrokePaint);
        }
        // The corner colour is the raw count of the CountedItem found by detailId. With no
        // detailId or no item it stays 0, which as ARGB is fully transparent, so no triangle
        // shows.
        int color = 0;
        if (detailId != null) {
            CountedItem countedItem = (CountedItem) BridaVelSystem.dataStore.tags.get(detailId);
            if (countedItem != null) {
                color = countedItem.count;
            }
        }
        colorPaint.setColor(color);
        colorPaint.setStyle(Paint.Style.FILL);
        // A right triangle in the bottom-right corner with legs pathSize long. It runs from
        // (width, height minus pathSize) down to the corner, then left to (width minus pathSize,
        // height).
        Path cornerMark = new Path();
        cornerMark.setLastPoint(getWidth(), getHeight() - pathSize);
        cornerMark.lineTo(getWidth(), getHeight());
        cornerMark.lineTo(getWidth() - pathSize, getHeight());
        canvas.drawPath(cornerMark, colorPaint);
        Rect primaryBadgeRect = new Rect(0, 0, 0, 0), secondaryBadgeRect = new Rect(0, 0, 0, 0);
        Rect buttonSlot = new Rect(0, 0, 0, 0);
        // Legacy key devices never show the second badge, so its count is zeroed before layout.
        if (DeviceHelper.isLegacyKeyDevice()) {
            secondaryCount = 0;
        }
        if (badgeCount > 0 || secondaryCount > 0) {
            if (countTextPaint == null) {
                countTextPaint = new Paint();
                countTextPaint.setColor(getResources().getColor(R.color.fg_main_tab_selected));
                countTextPaint.setTextSize(getResources().getDimension(R.dimen.main_tab_badge_text_size));
                countTextPaint.setAntiAlias(true);
                countTextPaint.setShadowLayer(1, 1, 1, getResources().getColor(R.color.view_text_shadow));
                countTextPaint.setTextAlign(Paint.Align.CENTER);
            }
            String count;
            if (badgeCount > 0) {
                count = String.valueOf(badgeCount);
                countTextPaint.getTextBounds(count, 0, count.length(), primaryBadgeRect);
                // Each badge is the text bounds widened by 15 dp and raised by 10 dp, then moved
                // to sit 4 dp above the bottom and 4 dp left of the strip. Text bounds of 20 by 14
                // px at density 2 give a badge 50 wide and 34 high.
                primaryBadgeRect.right = (int)(((float)primaryBadgeRect.right) + (density * 15.0f));
                primaryBadgeRect.top = (int)(((float)primaryBadgeRect.top) - (density * 10.0f));
                primaryBadgeRect.offsetTo(((getWidth() - primaryBadgeRect.width()) - edgePadding) - ((int)(density * 4.0f)), (getHeight() - primaryBadgeRect.height()) - ((int)(density * 4.0f)));
                drawBadge(canvas, primaryBadgeRect, 2);
                // CENTER alignment puts the digits at the badge midpoint, with the baseline 5 dp
                // above the badge bottom. Style 2 fills the primary badge with the danger paint.
                canvas.drawText(count, (float)(primaryBadgeRect.left + primaryBadgeRect.width() / 2), ((float)(primaryBadgeRect.top + primaryBadgeRect.height())) - (density * 5.0f), countTextPaint);
            }
            if (secondaryCount > 0) {
                count = String.valueOf(secondaryCount);
                countTextPaint.getTextBounds(count, 0, count.length(), secondaryBadgeRect);
                secondaryBadgeRect.right = (int)(((float)secondaryBadgeRect.right) + (density * 15.0f));
                secondaryBadgeRect.top = (int)(((float)secondaryBadgeRect.top) - (density * 10.0f));
                // placed to the left of the primary badge
                secondaryBadgeRect.offsetTo(getWidth() - secondaryBadgeRect.width() - edgePadding - ((int)(density * 6.0f)) - buttonSlot.width() - primaryBadgeRect.width() - ((int)(density * 4.0f)), (getHeight() - secondaryBadgeRect.height()) - ((int)(density * 4.0f)));
                // The secondary badge uses style 1, the plain status fill. When badgeCount is 0
                // the primary rect stays empty, so this badge sits offset only by the fixed dp
                // gaps.
                drawBadge(canvas, secondaryBadgeRect, 1);
                canvas.drawText(count, (float)(secondaryBadgeRect.left + secondaryBadgeRect.width() / 2), ((float)(secondaryBadgeRect.top + secondaryBadgeRect.height())) - (density * 5.0f), countTextPaint);
            }
        }
        // Vertical divider marking the left edge of the action strip, inset 5 px at the top and
        // bottom.
        canvas.drawLine((float)(getWidth() - edgePadding), 5.0f, (float)(getWidth() - edgePadding), (float)(getHeight() - 5), dividerPaint);
        // Width left for the title is the row minus the strip, a 10 px margin and py (0 without an
        // avatar). For example, 480 - 10 - 96 - 90 gives 284 px. breakText returns how many
        // leading characters fit, and only those are drawn.
        int space = ((getWidth() - 10) - edgePadding) - py;
        int mw = primaryTextPaint.breakText(title, true, (float)space, null);
        // Only the first character is measured, so vertical centring follows that glyph's height.
        // An empty title measures zero characters.
        primaryTextPaint.getTextBounds(title, 0, Math.min(1, title.length()), textBounds);
        // The title starts 10 dp right of py. Highlighted rows use the secondary paint, which has
        // the unselected colour.
        canvas.drawText((String)title.subSequence(0, mw), (density * 10.0f) + py, (float)(textBounds.height() / 2 + getHeight() / 2), highlighted ? secondaryTextPaint : primaryTextPaint);
        int imgW = chevronIcon.getMinimumWidth();
        int imgH = chevronIcon.getMinimumHeight();
        // A leftward drag is positive. A drag right of the start point is clamped to 0 here, so
        // icons never shift right.
        if (swipeOffset < 0) {
            swipeOffset = 0;
        }
        // Exactly one state icon is drawn, centred in the strip and shifted left by swipeOffset.
        // Call states take precedence over statusCode, and any code other than 3, 6, 7 or 11 falls
        // back to the phone icon. Every icon is sized by the chevron's minimum size.
        if (busy) {
            callIcon.setBounds(((getWidth() - (edgePadding / 2)) - (imgW / 2)) - swipeOffset, (getHeight() / 2) - (imgH / 2), ((getWidth() - (edgePadding / 2)) + (imgW / 2)) - swipeOffset, (getHeight() / 2) + (imgH / 2));
            callIcon.draw(canvas);
        } else if (pendingApproval || enRoute) {
            disabledIcon.setBounds(((getWidth() - (edgePadding / 2)) - (imgW / 2)) - swipeOffset, (getHeight() / 2) - (imgH / 2), ((getWidth() - (edgePadding / 2)) + (imgW / 2)) - swipeOffset, (getHeight() / 2) + (imgH / 2));
            disabledIcon.draw(canvas);
        } else if (assigned) {
            hangupIcon.setBounds(((getWidth() - (edgePadding / 2)) - (imgW / 2)) - swipeOffset, (getHeight() / 2) - (imgH / 2), ((getWidth() - (edgePadding / 2)) + (imgW / 2)) - swipeOffset, (getHeight() / 2) + (imgH / 2));
            hangupIcon.draw(canvas);
        } else if (waiting) {
            routeIcon.setBounds(((getWidth() - (edgePadding / 2)) - (imgW / 2)) - swipeOffset, (getHeight() / 2) - (imgH / 2), ((getWidth() - (edgePadding / 2)) + (imgW / 2)) - swipeOffset, (getHeight() / 2) + (imgH / 2));
            routeIcon.draw(canvas);
        } else if (statusCode == 3) {
            flagIcon.setBounds(((getWidth() - (edgePadding / 2)) - (imgW / 2)) - swipeOffset, (getHeight() / 2) - (imgH / 2), ((getWidth() - (edgePadding / 2)) + (imgW / 2)) - swipeOffset, (getHeight() / 2) + (imgH / 2));
            flagIcon.draw(canvas);
        } else if (statusCode == 6) {
            cancelIcon.setBounds(((getWidth() - (edgePadding / 2)) - (imgW / 2)) - swipeOffset, (getHeight() / 2) - (imgH / 2), ((getWidth() - (edgePadding / 2)) + (imgW / 2)) - swipeOffset, (getHeight() / 2) + (imgH / 2));
            cancelIcon.draw(canvas);
        } else if (statusCode == 7) {
            pauseIcon.setBounds(((getWidth() - (edgePadding / 2)) - (imgW / 2)) - swipeOffset, (getHeight() / 2) - (imgH / 2), ((getWidth() - (edgePadding / 2)) + (imgW / 2)) - swipeOffset, (getHeight() / 2) + (imgH / 2));
            pauseIcon.draw(canvas);
        } else if (statusCode == 11) {
            alertIcon.setBounds(((getWidth() - (edgePadding / 2)) - (imgW / 2)) - swipeOffset, (getHeight() / 2) - (imgH / 2), ((getWidth() - (edgePadding / 2)) + (imgW / 2)) - swipeOffset, (getHeight() / 2) + (imgH / 2));
            alertIcon.draw(canvas);
        } else {
            phoneIcon.setBounds(((getWidth() - (edgePadding / 2)) - (imgW / 2)) - swipeOffset, (getHeight() / 2) - (imgH / 2), ((getWidth() - (edgePadding / 2)) + (imgW / 2)) - swipeOffset, (getHeight() / 2) + (imgH / 2));
            phoneIcon.draw(canvas);
        }
        // The lock sits directly below the state icon at its own height, in the same horizontal
        // slot and with the same swipe shift.
        if (showLock) {
            lockedIcon.setBounds(((getWidth() - (edgePadding / 2)) - (imgW / 2)) - swipeOffset, (getHeight() / 2) + (imgH / 2), ((getWidth() - (edgePadding / 2)) + (imgW / 2)) - swipeOffset, ((getHeight() / 2) + (imgH / 2)) + lockedIcon.getMinimumHeight());
            lockedIcon.draw(canvas);
        }
        // While dragging, the scrollbar handle drawable fills a strip edgePadding wide that
        // follows the finger left.
        if (swipeOffset > 0) {
            scrollbarIcon.setBounds((getWidth() - edgePadding) - swipeOffset, 0, getWidth() - swipeOffset, getHeight());
            scrollbarIcon.draw(canvas);
        }
        // The hint graphic is 120 dp wide and 34 dp high, anchored 37 dp from the right edge and
        // at the bottom.
        if (showHint) {
            swipeHintIcon.setBounds((int)(((float)getWidth()) - (density * 157.0f)),(int)(((float)getHeight()) - (density * 34.0f)),(int)(((float)getWidth()) - (density * 37.0f)),getHeight());
            swipeHintIcon.draw(canvas);
        }
        // The tip icon is drawn at its natural size, 5 dp in from the left and bottom edges.
        if (showTip) {
            tipIcon.setBounds((int)(density * 5.0f), (getHeight() - ((int)(density * 5.0f))) - tipIcon.getMinimumHeight(), (int)(density * 5.0f) + tipIcon.getMinimumWidth(), getHeight() - ((int)(density * 5.0f)));
            tipIcon.draw(canvas);
        }
        // Only group rows react to the active group (menu entry 21). It gets a pin. Other groups get
        // the selection overlay, but only when their background is the selected colour.
        if (mode == 3 && AppSettings.hasDefaultGroup()) {
            // targetId is dereferenced here, so a group row needs a target before it is drawn.
            if (targetId.equals(AppSettings.defaultGroup)) {
                pinIcon.setBounds((int)(density * 5.0f), (int)(density * 5.0f), (int)(density * 5.0f) + pinIcon.getMinimumWidth(), (int)(density * 5.0f) + pinIcon.getMinimumHeight());
                pinIcon.draw(canvas);
            } else if (backgroundColor == selectedColor) {
                canvas.drawRect(fullBounds, selectionPaint);
            }
        }
        super.onDraw(canvas);
    }

    /**
     * Draws a rounded rectangle with 10 dp radii at imgRect. Style 1 fills with the status bar
     * colour, 2 with the danger paint and 3 with the warning paint, while other values skip the
     * fill. Every style then gets the shared 2 dp stroke outline. The paints are created on first
     * use and shared by all rows.
     */
    public final void drawBadge(Canvas canvas, Rect imgRect, int style) {
        if (badgeStrokePaint == null) {
            badgeStrokePaint = new Paint();
            badgeStrokePaint.setColor(getResources().getColor(R.color.fg_main_tab_selected));
            badgeStrokePaint.setAntiAlias(true);
            badgeStrokePaint.setShadowLayer(1, 1, 1, getResources().getColor(R.color.view_text_shadow));
            badgeStrokePaint.setStrokeWidth(density * 2.0f);
            badgeStrokePaint.setStyle(Paint.Style.STROKE);
        }
        if (badgeFillPaint == null) {
            badgeFillPaint = new Paint();
            badgeFillPaint.setColor(getResources().getColor(R.color.fg_status_bar));
        }
        if (warningBadgePaint == null) {
            warningBadgePaint = new Paint();
            warningBadgePaint.setColor(getResources().getColor(R.color.bg_status_warning));
        }
        if (dangerBadgePaint == null) {
            dangerBadgePaint = new Paint();
            dangerBadgePaint.setColor(getResources().getColor(R.color.bg_subscriber_even));
        }
        switch (style) {
            case 1:
                canvas.drawRoundRect(new RectF(imgRect), density * 10.0f, density * 10.0f, badgeFillPaint);
                break;
            case 2:
                canvas.drawRoundRect(new RectF(imgRect), density * 10.0f, density * 10.0f, dangerBadgePaint);
                break;
            case 3:
                canvas.drawRoundRect(new RectF(imgRect), density * 10.0f, density * 10.0f, warningBadgePaint);
                break;
            default:
                break;
        }
        canvas.drawRoundRect(new RectF(imgRect), density * 10.0f, density * 10.0f, badgeStrokePaint);
    }

    /**
     * Routes hardware keys. DPAD left and right (21, 22) flip between the first two tabs while the
     * contacts tab is current. DPAD centre (23), pound (18), enter (66), menu (82) and F2 (132)
     * open the action menu, subject to per-device rules. Soft-left (1) and home (3) open it only
     * on the listed models when no bottom bar is shown. All other keys go to the default handler.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        AppLog.logInfo("WF", "wf->keycode=" + keyCode);
        if (keyCode != 1 && keyCode != 3) {
            if (keyCode != 18 && keyCode != 66 && keyCode != 82 && keyCode != 132) {
                switch (keyCode) {
                    case 21:
                    case 22:
                        // Devices treated as other skip tab switching. Otherwise tab index 1
                        // becomes 0, and any other index becomes 1.
                        if (!DeviceHelper.isOtherDevice()) {
                            TabActivity main = DeviceHelper.mainActivity;
                            if (main != null && main.getTabHost().getCurrentTabTag() == "contacts") {
                                SubscribersActivity sa = (SubscribersActivity)DeviceHelper.mainActivity.getCurrentActivity();
                                if (sa != null) {
                                    TabHost tabs = DeviceHelper.mainActivity.getTabHost();
                                    if (tabs != null) {
                                        tabs.setCurrentTab(tabs.getCurrentTab() == 1 ? 0 : 1);
                                    }
                                }
                            }
                        }
                        return super.onKeyDown(keyCode, event);
                    case 23:
                        break;
                    default:
                        return super.onKeyDown(keyCode, event);
                }
            }
            // While the SOS notification is showing, the key is handled as a key-up instead, and
            // no menu opens.
            if (DeviceHelper.isSosNotificationVisible()) {
                return onKeyUp(keyCode, event);
            }
            // Per-model rules: PNC380, PNC370 and E360 never open the menu from these keys. PNC360
            // opens it only on enter, E120 only on DPAD centre, T740A on any of these keys except
            // F2, and HYT-P50 only on menu. For example, enter on an E120 does nothing here.
            if (!DeviceHelper.isPnc380Device() && !DeviceHelper.isPnc370Device() && (!DeviceHelper.isPnc360Device() || keyCode == 66) && !DeviceHelper.isE360Device()
                    && (!BridaVelSystem.getDeviceName().contains("E120") || keyCode == 23)
                    && (!BridaVelSystem.getDeviceName().contains("T740A") || keyCode != 132)
                    && (!BridaVelSystem.getDeviceName().contains("HYT-P50") || keyCode == 82)) {
                // The group record is passed only for group rows, so performAction can set the
                // group-specific entries. Other modes pass null.
                performAction(mode == 3 && targetId != null ? (TourRecord)BridaVelSystem.dataStore.groups.get(targetId) : null);
            }
        } else if (!DeviceHelper.isBottomBarVisible() && (DeviceHelper.isPnc380Device() || DeviceHelper.isPnc370Device() || DeviceHelper.isPnc360Device() || DeviceHelper.isE360Device())) {
            // Returns true so the soft-left or home key is consumed instead of passed on.
            performAction(mode == 3 && targetId != null ? (TourRecord)BridaVelSystem.dataStore.groups.get(targetId) : null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Clears the swipe tip for good in both the default preferences and the in-memory setting. It
     * then builds a permission mask for the row's kind and shows the action menu. On Comunicare
     * builds with hideActionMenu set, only the tip is cleared.
     */
    public final void performAction(TourRecord tour) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.activity).edit();
        editor.putBoolean("show_slidehere_tip", false);
        // commit writes synchronously, so the stored tip flag is already false when this returns.
        editor.commit();
        AppSettings.showSlideHereTip = false;
        showHint = false;
        if (!AppUtils.isComunicareBuild() || !AppSettings.hideActionMenu) {
            if (menuOverlay == null) {
                // The dialog is created once per row and reused on later opens.
                menuOverlay = new ActionMenuDialog(this.activity);
            }
            // Starts from the account's permission bits, or 0 without an account. In that case
            // only the bits set explicitly below remain.
            long mask = BridaVelSystem.account != null ? BridaVelSystem.account.permissions : 0;
            // keep only the menu entries that apply to this kind of item
            switch (mode) {
                case 1:
                    mask = DeviceUtils.clearFlag(3, 2523L & mask);
                    if (isDispatcher) {
                        mask = DeviceUtils.clearFlag(7, mask);
                    }
                    // Highlighted user rows lose five more entries: indices 0, 4, 6, 7 and 8.
                    if (highlighted) {
                        mask = DeviceUtils.clearFlag(0, DeviceUtils.clearFlag(4, DeviceUtils.clearFlag(6, DeviceUtils.clearFlag(8, DeviceUtils.clearFlag(7, mask)))));
                        break;
                    }
                    break;
                case 2:
                    mask &= 2176;
                    break;
                case 3:
                    // Group rows with priority 0 get entry 13 or 12 depending on whether the tour
                    // is enabled. They get 22 for the default group or 21 otherwise, and lose
                    // entries 1 and 4 when the group is blocked.
                    mask &= 2258;
                    if (tour != null) {
                        if (tour.priority == 0) {
                            if (tour.enabled) {
                                mask = DeviceUtils.setFlag(13, mask);
                            } else {
                                mask = DeviceUtils.setFlag(12, mask);
                            }
                        }
                        // On FieldComm builds of devices treated as other, entry 12 is removed
                        // after the priority step may have set it.
                        if (DeviceHelper.isOtherDevice() && DeviceHelper.broadcastContext != null && DeviceHelper.broadcastContext.getString(R.string.BUILD_TYPE).equals("FieldComm")) {
                            mask = DeviceUtils.clearFlag(12, mask);
                        }
                        if (tour.id.equals(AppSettings.defaultGroup)) {
                            mask = DeviceUtils.setFlag(22, mask);
                        } else {
                            mask = DeviceUtils.setFlag(21, mask);
                        }
                        if (AppSettings.isBlocked(tour.id)) {
                            mask = DeviceUtils.clearFlag(4, DeviceUtils.clearFlag(1, mask));
                            break;
                        }
                    }
                    break;
            }
            // Entry 11 is added for every kind of row just before showing. The menu also receives
            // whether badgeCount is positive and whether the row is a dispatcher.
            menuOverlay.show(this, backgroundColor, DeviceUtils.setFlag(11, mask), badgeCount > 0, isDispatcher);
        }
    }

    /**
     * Rebuilds the row's display state from the shared stores and always ends with an invalidate.
     * A null targetId or a missing record leaves every field as it was.
     */
    public final void refreshState() {
        if (targetId != null) {
            switch (mode) {
                case 1:
                    UserStatus i = (UserStatus) BridaVelSystem.dataStore.users.get(targetId);
                    if (i != null) {
                        title = i.userName;
                        // Decode failures are logged and leave the previous thumbnail. A hash
                        // missing from the cache also keeps it. A null decode result sets
                        // imageLoaded, but onDraw also checks thumbnail.
                        try {
                            if (ImageCache.cache.contains(i.avatarHash)) {
                                byte[] data = (byte[])ImageCache.cache.get(i.avatarHash);
                                try {
                                    BitmapFactory.Options o = new BitmapFactory.Options();
                                    // inPurgeable lets older Android versions drop the pixel
                                    // memory and decode it again on demand.
                                    o.inPurgeable = true;
                                    thumbnail = BitmapFactory.decodeByteArray(data, 0, data.length, o);
                                    imageLoaded = true;
                                    super.invalidate();
                                } catch (Exception e) {
                                    DeviceHelper.logException(e);
                                }
                            }
                        } catch (Exception ex) {
                            DeviceHelper.logException(ex);
                        }
                        detailId = i.statusId;
                        // Unread messages (estate 7) and missed calls (estate 4) of this device.
                        app.ui.SummaryCounts unread = BridaVelSystem.database.countUnread(targetId.toString());
                        badgeCount = unread.stateSevenCount;
                        secondaryCount = unread.stateFourCount;
                        super.invalidate();
                        // All call flags are cleared before the scan, so a call that ended since
                        // the last refresh stops showing.
                        pendingApproval = false;
                        enRoute = false;
                        busy = false;
                        assigned = false;
                        urgent = false;
                        waiting = false;
                        emptyTarget = false;
                        // The first call with this user as owner or peer and of type 0, 1, 10 or
                        // 11 decides the state, and the loop stops there. Type 0 means busy and 10
                        // means pending approval. Types 1 and 11 set emptyTarget when there are no
                        // participants or the call is not selected, and otherwise split on active.
                        // For example, an active, selected type 11 call with participants sets
                        // urgent.
                        for (ActiveCall c : (Collection<ActiveCall>) BridaVelSystem.activeCalls.values()) {
                            if (c.ownerId.equals(targetId) || c.peerId.equals(targetId)) {
                                if (c.type == (byte)0) {
                                    busy = true;
                                    break;
                                } else if (c.type == (byte)1) {
                                    ConferenceCall cc = (ConferenceCall)c;
                                    if (cc.participants.size() == 0 || !cc.selected) {
                                        emptyTarget = true;
                                        break;
                                    } else if (cc.active) {
                                        waiting = true;
                                        break;
                                    } else {
                                        assigned = true;
                                        break;
                                    }
                                } else if (c.type == (byte)10) {
                                    pendingApproval = true;
                                    break;
                                } else if (c.type == (byte)11) {
                                    ConferenceCall cc = (ConferenceCall)c;
                                    if (cc.participants.size() == 0 || !cc.selected) {
                                        emptyTarget = true;
                                        break;
                                    } else if (c.active) {
                                        urgent = true;
                                        break;
                                    } else {
                                        enRoute = true;
                                        break;
                                    }
                                }
                            }
                        }
                        break;
                    }
                    break;
                case 2:
                    ContactInfo c = (ContactInfo) BridaVelSystem.dataStore.contacts.get(targetId);
                    if (c != null) {
                        // Contact rows take the email as their title and leave the call flags
                        // untouched.
                        title = c.email;
                        break;
                    }
                    break;
                case 3:
                    // Group rows look only at type 3 calls whose peer is this group. The first one
                    // decides emptyTarget, waiting or assigned, and the other four flags stay
                    // false. Counts are not refreshed for groups.
                    TourRecord tr = (TourRecord) BridaVelSystem.dataStore.groups.get(targetId);
                    if (tr != null) {
                        title = tr.label;
                        pendingApproval = false;
                        enRoute = false;
                        busy = false;
                        assigned = false;
                        urgent = false;
                        waiting = false;
                        emptyTarget = false;
                        for (ActiveCall c2 : (Collection<ActiveCall>) BridaVelSystem.activeCalls.values()) {
                            if (c2.peerId != null && c2.peerId.equals(targetId) && c2.type == (byte)3) {
                                ConferenceCall cc2 = (ConferenceCall)c2;
                                if (cc2.participants.size() == 0 || !cc2.selected) {
                                    emptyTarget = true;
                                } else if (c2.active) {
                                    waiting = true;
                                } else {
                                    assigned = true;
                                }
                                break;
                            }
                        }
                        break;
                    }
                    break;
            }
        }
        super.invalidate();
    }

    /**
     * Stores the code, then forces 11 when an account exists and DeviceUtils.hasFlag rejects the
     * code against its permissions. Without an account the code is kept as given.
     */
    public final void setStatusCode(int code) {
        this.statusCode = code;
        if (BridaVelSystem.account != null && !DeviceUtils.hasFlag(this.statusCode, BridaVelSystem.account.permissions)) {
            this.statusCode = 11;
        }
    }

    /**
     * Acts on a completed tap according to statusCode. Code 0 opens a voice ChatDialog, 3 an alert
     * ChatDialog, 6 the shared chat layout, 7 starts a call, and 11 opens the edit dialog for the
     * row's kind. Code 1 returns false, leaving press handling to onTouchEvent. Other codes
     * consume the tap and do nothing.
     */
    @Override
    public final boolean onSingleTapUp(MotionEvent ev) {
        UserStatus u = null;
        ContactInfo c = null;
        TourRecord tr = null;
        PendingCall call = null;
        DialogFragment dialog = null;
        Vector<Object> targets = null;
        switch (mode) {
            case 1:
                u = (UserStatus) BridaVelSystem.dataStore.users.get(targetId);
                break;
            case 2:
                c = (ContactInfo) BridaVelSystem.dataStore.contacts.get(targetId);
                break;
            case 3:
                tr = (TourRecord) BridaVelSystem.dataStore.groups.get(targetId);
                break;
        }
        switch (statusCode) {
            case 0:
                // The user record is passed whatever the mode, so contact and group rows pass
                // null.
                call = BridaVelSystem.createPendingCall((byte)0, u);
                ChatDialog voiceDialog = new ChatDialog(getContext());
                voiceDialog.setOnCancelListener(new DialogCancelListener(1));
                voiceDialog.call = call;
                voiceDialog.callType = 0;
                voiceDialog.show();
                return true;
            case 1:
                return false;
            case 3:
                call = BridaVelSystem.createPendingCall((byte)10, u);
                ChatDialog alertDialog = new ChatDialog(getContext());
                alertDialog.setOnCancelListener(new DialogCancelListener(0));
                alertDialog.call = call;
                alertDialog.callType = 2;
                alertDialog.show();
                return true;
            case 6:
                // The chat target goes in one of three slots by kind: the user id with its userId,
                // the contact id, or the group id. A user row without a record opens nothing.
                ChatLayout chatView = (ChatLayout)DeviceHelper.mainActivity.findViewById(R.id.chatLayout);
                if (chatView != null) {
                    switch (mode) {
                        case 1:
                            if (u == null) {
                                break;
                            }
                            chatView.setTarget(targetId, u.userId, null);
                            chatView.show();
                            break;
                        case 2:
                            chatView.setTarget(null, targetId, null);
                            chatView.show();
                            break;
                        case 3:
                            chatView.setTarget(null, null, targetId);
                            chatView.show();
                            break;
                        default:
                            break;
                    }
                }
                return true;
            case 7:
                switch (mode) {
                    case 1:
                        if (u == null) {
                            break;
                        }
                        // startCall takes users, contacts and groups in separate lists, so the
                        // single target goes in the list matching the mode. Its id is then added
                        // to pendingRequests.
                        targets = new Vector<>();
                        targets.add(u);
                        BridaVelSystem.startCall(targets, null, null, (byte)0, 0, 0f, null);
                        BridaVelSystem.pendingRequests.add(u.objectId);
                        break;
                    case 2:
                        if (c == null) {
                            break;
                        }
                        targets = new Vector<>();
                        targets.add(c);
                        BridaVelSystem.startCall(null, targets, null, (byte)0, 0, 0f, null);
                        BridaVelSystem.pendingRequests.add(c.id);
                        break;
                    case 3:
                        if (tr == null) {
                            break;
                        }
                        targets = new Vector<>();
                        targets.add(tr);
                        BridaVelSystem.startCall(null, null, targets, (byte)0, 0, 0f, null);
                        BridaVelSystem.pendingRequests.add(tr.id);
                        break;
                }
                return true;
            case 11:
                switch (mode) {
                    case 1:
                        // User rows get DeviceDialogFragment with the dispatcher flag, while
                        // contacts and groups get the two edit dialogs. Each dialog is keyed by
                        // objectID, the string form of targetId.
                        Fragment userDialog = new DeviceDialogFragment();
                        Bundle userArgs = new Bundle();
                        userArgs.putString("objectID", targetId.toString());
                        userArgs.putBoolean("IsDispatcher", isDispatcher);
                        userDialog.setArguments(userArgs);
                        dialog = (DialogFragment) userDialog;
                        break;
                    case 2:
                        dialog = new ObjectEditDialog();
                        Bundle contactArgs = new Bundle();
                        contactArgs.putString("objectID", targetId.toString());
                        dialog.setArguments(contactArgs);
                        break;
                    case 3:
                        dialog = new ObjectEditDialog2();
                        Bundle profileArgs = new Bundle();
                        profileArgs.putString("objectID", targetId.toString());
                        dialog.setArguments(profileArgs);
                        break;
                }
                if (dialog != null) {
                    dialog.show(DeviceHelper.mainActivity.getFragmentManager(), "dialog");
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * Drives press, swipe and release, then forwards the event to the gesture detector, which
     * calls onDown and onSingleTapUp. ACTION_DOWN (0) left of the strip marks the row swiped and
     * may arm push-to-talk. MOVE (2) tracks the drag. UP, CANCEL and OUTSIDE (1, 3, 4) open the
     * menu after a drag of 10 px or more and then reset all touch state.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent motion) {
        TourRecord tr = null;
        UserStatus u = null;
        switch (mode) {
            case 1:
                u = (UserStatus) BridaVelSystem.dataStore.users.get(targetId);
                break;
            case 3:
                tr = (TourRecord) BridaVelSystem.dataStore.groups.get(targetId);
                break;
        }
        switch (motion.getAction()) {
            case 0:
                touchStartX = motion.getX();
                swipeOffset = 0;
                // A touch that starts inside the strip is a swipe candidate, not a press, so it
                // neither tints the row nor arms push-to-talk.
                if (touchStartX > ((float) (getWidth() - edgePadding))) {
                    swiped = false;
                } else {
                    if (statusCode == 1) {
                        // Hold style always arms the timer. Press style arms it only while waiting
                        // is false; with waiting set, it sends the status update at once.
                        if (AppSettings.pttStyle.equals("hold") || (AppSettings.pttStyle.equals("press") && !waiting)) {
                            switch (mode) {
                                case 1:
                                    if (u == null) {
                                        break;
                                    }
                                    holdTargetId = u.objectId;
                                    holdType = (byte)0;
                                    holdTimer = new Timer();
                                    // A period of Long.MAX_VALUE makes the fixed-rate task fire
                                    // once in practice, 400 ms after the press. holdType is 0 for
                                    // users and 2 for groups.
                                    holdTimer.scheduleAtFixedRate(new DispatchTask(this, 12), 400, Long.MAX_VALUE);
                                    break;
                                case 3:
                                    if (tr == null) {
                                        break;
                                    }
                                    holdTargetId = tr.id;
                                    holdType = (byte)2;
                                    holdTimer = new Timer();
                                    holdTimer.scheduleAtFixedRate(new DispatchTask(this, 12), 400, Long.MAX_VALUE);
                                    break;
                            }
                        } else if (AppSettings.pttStyle.equals("press") && waiting) {
                            sendStatusUpdate(u, tr);
                        }
                    }
                    swiped = true;
                    // While the row is pressed, DeviceHelper's orientation call and ledOn are
                    // switched on, and release switches both back.
                    DeviceHelper.setScreenOrientation(DeviceHelper.mainActivity, true);
                    DeviceHelper.ledOn = true;
                }
                break;
            case 1:
            case 3:
            case 4:
                ((ViewGroup) getParent()).requestDisallowInterceptTouchEvent(false);
                // A release after dragging the strip at least 10 px left opens the action menu. tr
                // is null for non-group rows.
                if (swipeOffset >= 10) {
                    performAction(tr);
                }
                touchStartX = 0.0f;
                swipeOffset = 0;
                swiped = false;
                inEdgeZone = false;
                showBadge = false;
                DeviceHelper.setScreenOrientation(DeviceHelper.mainActivity, false);
                DeviceHelper.ledOn = false;
                // If lightOn was set during the press, it is cleared and the subscriber screen is
                // rebuilt, but only while the contacts tab is showing.
                if (DeviceHelper.lightOn) {
                    DeviceHelper.lightOn = false;
                    if (!(DeviceHelper.mainActivity == null || !"contacts".equals(DeviceHelper.mainActivity.getTabHost().getCurrentTabTag()))) {
                        SubscribersActivity sa = (SubscribersActivity)DeviceHelper.mainActivity.getCurrentActivity();
                        if (sa != null) {
                            sa.rebuildLayout();
                        }
                    }
                }
                // In hold style, releasing while the timer exists sends the status update before
                // cancelling. Press style only cancels.
                if (statusCode == 1) {
                    if (AppSettings.pttStyle.equals("hold") && holdTimer != null) {
                        sendStatusUpdate(u, tr);
                    }
                    if (holdTimer != null) {
                        holdTimer.cancel();
                        holdTimer = null;
                    }
                }
                super.invalidate();
                break;
            case 2:
                // The offset updates only for drags that began in the strip. For example, down at
                // x 460 and now at x 400 gives 60.
                if (inEdgeZone) {
                    swipeOffset = (int) (touchStartX - motion.getX());
                }
                super.invalidate();
                return gestureDetector.onTouchEvent(motion);
        }
        return gestureDetector.onTouchEvent(motion);
    }

    /**
     * Sends holdType for holdTargetId unless that target is blocked. When the row shows a primary
     * count, it also marks the target read in the database and clears the badge. It relies on the
     * fields set by a preceding touch-down.
     */
    public final void releaseHold() {
        if (!AppSettings.isBlocked(holdTargetId)) {
            BridaVelSystem.sendStatus(holdTargetId, holdType);
            if (badgeCount > 0) {
                BridaVelSystem.database.markRead(holdTargetId);
                badgeCount = 0;
                super.invalidate();
            }
        }
    }

    /**
     * Sends status 1 for a user row or 3 for a group row, and a blocked group sends nothing. For
     * the group whose id string equals AppSettings.alertTourId, the pending alert flag is also
     * cleared.
     */
    public final void sendStatusUpdate(UserStatus u, TourRecord tr) {
        if (tr == null || !AppSettings.isBlocked(tr.id)) {
            switch (mode) {
                case 1:
                    if (u != null) {
                        BridaVelSystem.sendStatus(u.objectId, (byte)1);
                        return;
                    }
                    return;
                case 3:
                    if (tr != null) {
                        BridaVelSystem.sendStatus(tr.id, (byte)3);
                        if (tr.id.toString().equals(AppSettings.alertTourId)) {
                            AppSettings.alertTourPending = false;
                            return;
                        }
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Returning true keeps the detector tracking the gesture so it can report onSingleTapUp. With
     * width 480 and edgePadding 96, the edge zone is x of 384 or more.
     */
    @Override
    public final boolean onDown(MotionEvent e) {
        inEdgeZone = getWidth() - e.getX() <= ((float) edgePadding);
        return true;
    }

    /**
     * Flings and scrolls return false, so they are left unconsumed. Swipes are tracked in
     * onTouchEvent instead.
     */
    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    /**
     * Long press has no effect. Holding for push-to-talk is timed by holdTimer instead.
     */
    @Override
    public final void onLongPress(MotionEvent e) {
    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public final void onShowPress(MotionEvent e) {
    }
}
