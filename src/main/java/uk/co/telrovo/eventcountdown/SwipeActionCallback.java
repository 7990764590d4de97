/*
 * Reveals action buttons behind a RecyclerView row swiped left and turns taps on them into
 * SwipeActionListener calls. ItemTouchHelper calls onChildDraw during a swipe. While nothing is
 * revealed, the row moves freely and a touch listener waits for the finger to lift past one button
 * width, then chains to a touch-down listener and a release listener. Once revealed, onChildDraw
 * holds the row open, and the host calls drawOverlay to paint the buttons. On release the row is
 * redrawn closed, the touch is hit-tested against the drawn rectangles and the matching callback
 * fires.
 */
package uk.co.telrovo.eventcountdown;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

class SwipeActionCallback extends ItemTouchHelper.Callback {

    /**
     * Set when the swipe listener sees a lift or cancel, and cleared on the later release.
     * convertToAbsoluteDirection reads it to block new movement.
     */
    private boolean isSwiping = false;
    /**
     * Pipe-delimited adapter positions such as "|2|5|". A row counts as hidden when "|" + position
     * + "|" is contained, so position 1 does not match "|12|".
     */
    private String hiddenPositions = "";
    /**
     * Adapter position of the row last handled by drawActions. The clamps in onChildDraw and the
     * release hit test both use this value.
     */
    private int itemPosition = 0;
    /**
     * Mode 1 adds category and copy buttons to edit and delete, and it changes the rules for which
     * buttons show and fire.
     */
    private int actionMode;
    /**
     * GONE while no buttons are revealed. It becomes LEFT_VISIBLE or RIGHT_VISIBLE after a lift
     * past one button width, and returns to GONE on the next release.
     */
    private ItemVisibility swipeState = ItemVisibility.GONE;
    /**
     * Bounds from the last draw, kept for hit testing on release. They are never reset, so they
     * keep values from earlier rows.
     */
    private RectF categoryRect = null;
    private RectF copyRect = null;
    private RectF editRect = null;
    private RectF deleteRect = null;
    private SwipeActionListener actionListener;
    private Resources resources;
    private RecyclerView.ViewHolder swipedViewHolder = null;

    /**
     * Static, so every instance shares the values last passed to drawOverlay.
     */
    private static float buttonWidth;
    private static float textSize;

    public SwipeActionCallback(SwipeActionListener actionListener) {

        this.actionListener = actionListener;

    }

    /**
     * A completed swipe does nothing here; actions come only from button taps that
     * listenForRelease hit-tests.
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {


    }

    private void setChildrenClickable(RecyclerView recyclerView, boolean enabled) {

        // Only children attached at the time of the call are changed.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {

            recyclerView.getChildAt(i).setClickable(enabled);

        }

    }

    /**
     * Replaces the RecyclerView's touch listener. The first ACTION_DOWN swaps in the release
     * listener and passes on the draw arguments captured here, so the row can later be redrawn at
     * dX 0.
     */
    private void listenForTouchDown(Canvas c, RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder,
                                    float dX, float dY, int actionState, boolean isCurrentlyActive){ recyclerView.setOnTouchListener(new View.OnTouchListener() {

            // Listen for touch down

            @Override

            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    // Listen for release

                    listenForRelease(c, recyclerView, viewHolder,

                            dX, dY, actionState, isCurrentlyActive);

                }

                // Returning false leaves each event to the RecyclerView's normal handling.
                return false;

            }

        });

    }

    private void drawActions(Canvas c, RecyclerView.ViewHolder viewHolder) {

        // Five pixels come off each button, and the buttons stack leftwards from the row's right
        // edge. For example, right 1080 and buttonWidth 205 give bw 200, so delete spans 880 to
        // 1080, edit 680 to 880, copy 480 to 680 and category 280 to 480, each inset 5 px top and
        // bottom.
        float bw = this.buttonWidth - 5;

        View itemView = viewHolder.itemView;

        this.resources = itemView.getContext().getResources();

        // One Paint is reused, and drawLabel turns it white, so each button sets its fill colour
        // again before drawing.
        Paint p = new Paint();

        itemPosition = swipedViewHolder.getAdapterPosition();

        int resId;

        // Category button

        String category;

        // Copy button

        String copy;

        // Edit button

        String edit;

        // Delete button

        String delete;

        // Hidden rows get no category, copy or edit button.
        if (!hiddenPositions.contains("|" + itemPosition + "|")){

            if (actionMode == 1){

                // Category button

                categoryRect = new RectF(itemView.getRight() - (4 * bw), itemView.getTop() + 5,

                        itemView.getRight() - (3 * bw), itemView.getBottom() - 5);

                p.setColor(resources.getColor(R.color.popMenu));

                // Radii of 0 give square corners.
                c.drawRoundRect(categoryRect, 0, 0, p); // radius x, y

                // Labels are resolved by resource name, so each name must exist or getString
                // throws.
                resId  = resources.getIdentifier("category", "string", itemView.getContext().getPackageName());

                category  = resources.getString(resId);

                drawLabel(category, c, categoryRect, p);

                // Copy button

                copyRect = new RectF(itemView.getRight() - (3 * bw), itemView.getTop() + 5,

                        itemView.getRight() - (2 * bw), itemView.getBottom() - 5);

                p.setColor(resources.getColor(R.color.itemTextColor));

                c.drawRoundRect(copyRect, 0, 0, p); // radius x, y

                resId  = resources.getIdentifier("copy", "string", itemView.getContext().getPackageName());

                copy  = resources.getString(resId);

                drawLabel(copy, c, copyRect, p);

            }

            // Edit button

            editRect = new RectF(itemView.getRight() - (2 * bw), itemView.getTop() + 5,

                    itemView.getRight() - bw, itemView.getBottom() - 5);

            p.setColor(resources.getColor(R.color.theme));

            c.drawRoundRect(editRect, 0, 0, p); // radius x, y

            resId  = resources.getIdentifier("edit_name", "string", itemView.getContext().getPackageName());

            edit  = resources.getString(resId);

            drawLabel(edit, c, editRect, p);

        }

        // In mode 1 delete is drawn for every row, hidden or not; in any other mode it is drawn
        // only past position 0.
        if (actionMode == 1 || itemPosition > 0){

            // Delete button

            deleteRect = new RectF(itemView.getRight() - bw, itemView.getTop() + 5,

                    itemView.getRight(), itemView.getBottom() - 5);

            p.setColor(resources.getColor(R.color.bright));

            c.drawRoundRect(deleteRect, 0, 0, p); // radius x, y

            resId  = resources.getIdentifier("delete", "string", itemView.getContext().getPackageName());

            delete  = resources.getString(resId);

            drawLabel(delete, c, deleteRect, p);

        }

    }

    private void drawLabel(String label, Canvas c, RectF rect, Paint p){

        p.setColor(Color.WHITE);

        p.setAntiAlias(true);

        p.setTextSize(textSize);

        // The x position is the centre minus half the measured width, so a centre of 980 and a
        // width of 60 give 950. The baseline sits half the text size below the centre.
        float labelWidth = p.measureText(label);

        // draw label

        c.drawText(label, rect.centerX() - (labelWidth/2), rect.centerY()

                + (textSize/2), p);

    }

    private void listenForRelease(Canvas c, RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder,

                                  float dX, float dY, int actionState, boolean isCurrentlyActive) {

        // Installed on the first touch-down after the buttons appear, and it acts only on
        // ACTION_UP.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {

            @Override

            public boolean onTouch(View v, MotionEvent event) {

                // Listen for release

                if (event.getAction() == MotionEvent.ACTION_UP) {

                    // Collapse left swipe

                    SwipeActionCallback.super.onChildDraw(c, recyclerView,

                            viewHolder, 0, dY, actionState, isCurrentlyActive);

                    // Stop listening for release

                    recyclerView.setOnTouchListener(new View.OnTouchListener() {

                        @Override

                        public boolean onTouch(View v, MotionEvent event) {

                            return false;

                        }

                    });

                    // Make items clickable again

                    setChildrenClickable(recyclerView, true);

                    isSwiping = false;

                    // Flags to determine which (if any) action was

                    // touched

                    boolean categoryTouched = false;

                    // These ints work as flags, 1 for a hit and 0 otherwise.
                    int copyTouched = 0;

                    int editTouched = 0;

                    // Get co-ordinates

                    if (!hiddenPositions.contains("|" + itemPosition + "|")){

                        if (actionMode == 1){

                            // The touch is tested against the rectangles from the most recent
                            // drawActions call.
                            categoryTouched = categoryRect.contains(

                                    event.getX(), event.getY());

                            copyTouched = copyRect.contains(

                                    event.getX(), event.getY()) ? 1 : 0;

                        }

                        editTouched = editRect.contains(

                                event.getX(), event.getY()) ? 1 : 0;

                    }

                    // deleteRect stays null until delete has been drawn once.
                    boolean deleteTouched = deleteRect != null && deleteRect.contains(

                            event.getX(), event.getY());

                    // If action listener and view rectangles are

                    // initialized

                    if ((actionListener != null && editRect != null

                            && deleteRect != null)) {

                        // Reached only when a listener is set and edit and delete have each been
                        // drawn at least once. Callbacks receive the holder's adapter position at
                        // release time, not itemPosition.
                        if (categoryTouched || copyTouched == 1

                                || editTouched == 1 || deleteTouched){

                            if (actionMode == 1){

                                if (!hiddenPositions.contains("|" + itemPosition + "|")){

                                    if (categoryTouched) {

                                        actionListener.onCategoryClick(viewHolder.getAdapterPosition());

                                    }

                                    if (copyTouched == 1) {

                                        actionListener.onCopyClick(viewHolder.getAdapterPosition());

                                    }

                                }

                            }

                            // Edit fires in mode 1 for rows not in hiddenPositions, and in mode 2 only
                            // past position 0.
                            if ((actionMode == 1 && !hiddenPositions.contains("|" + itemPosition + "|"))

                                    || (actionMode == 2 && itemPosition > 0)){

                                if (editTouched == 1

                                ) {

                                    actionListener.onEditClick(viewHolder.getAdapterPosition());

                                }

                            }

                            // Same rule as when delete is drawn.
                            if (actionMode == 1 || itemPosition > 0){

                                if (deleteTouched) {

                                    actionListener.onDeleteClick(viewHolder.getAdapterPosition());

                                }

                            }

                        }

                    }

                    // Clearing both stops drawOverlay from painting buttons and returns
                    // onChildDraw to free swiping until the next draw records a holder.
                    swipeState = ItemVisibility.GONE;

                    swipedViewHolder = null;

                }

                return false;

            }

        });

    }

    @Override

    public void onChildDraw(Canvas c, RecyclerView recyclerView,

                                              RecyclerView.ViewHolder viewHolder, float dX, float dY,

                                              int actionState, boolean isCurrentlyActive) {

        // Outside the swipe state, only the GONE check below applies.
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE){

            if (swipeState != ItemVisibility.GONE){

                if (actionMode == 1){

                    if (!hiddenPositions.contains("|" + itemPosition + "|")){

                        // Restrict swipe to reveal controls

                        // only

                        if (swipeState == ItemVisibility.LEFT_VISIBLE){

                            // Hidden-row and mode tests here use itemPosition from the last
                            // overlay draw, not this holder's position.
                            dX = Math.max(dX, buttonWidth * 4);

                        }

                        if (swipeState == ItemVisibility.RIGHT_VISIBLE){

                            // For example, with buttonWidth 200, a dX of -300 is drawn at -800
                            // while -900 stays -900, so the row can open further but never less
                            // than four widths.
                            dX = Math.min(dX, -buttonWidth * 4);

                        }

                    }

                    else{

                        // Restrict swipe to reveal delete

                        // button only

                        if (swipeState == ItemVisibility.LEFT_VISIBLE){

                            // Hidden rows in mode 1 show only delete, so they are held at one
                            // width.
                            dX = Math.max(dX, buttonWidth);

                        }

                        if (swipeState == ItemVisibility.RIGHT_VISIBLE){

                            dX = Math.min(dX, -buttonWidth);

                        }

                    }

                }

                else{

                    // In modes other than 1, rows past position 0 are held at two widths, for edit
                    // and delete.
                    if (itemPosition > 0){

                        // Restrict swipe to reveal controls

                        // only

                        if (swipeState == ItemVisibility.LEFT_VISIBLE){

                            dX = Math.max(dX, buttonWidth * 2);

                        }

                        if (swipeState == ItemVisibility.RIGHT_VISIBLE){

                            dX = Math.min(dX, -buttonWidth * 2);

                        }

                    }

                    else{

                        // Restrict swipe to prevent revealing

                        // any controls

                        if (swipeState == ItemVisibility.LEFT_VISIBLE){

                            dX = Math.max(dX, 0);

                        }

                        if (swipeState == ItemVisibility.RIGHT_VISIBLE){

                            dX = Math.min(dX, 0);

                        }

                    }

                }

                // Drawn with the clamped dX; the GONE test below then skips a second draw.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState,

                        isCurrentlyActive);

            }

            else{

                // Each call replaces the listener, so the release test sees the dX of the latest
                // draw.
                listenForSwipe(c, recyclerView, viewHolder, dX, dY,

                        actionState, isCurrentlyActive);

            }

        }

        if (swipeState == ItemVisibility.GONE){

            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState,

                    isCurrentlyActive);

        }

        // Recorded on every call, so drawOverlay paints behind whichever row ItemTouchHelper drew
        // last.
        swipedViewHolder = viewHolder;

    }

    /**
     * Call this after the children are drawn so the buttons land on top. The stored mode,
     * hiddenPositions and sizes are also used later for hit testing.
     */
    public void drawOverlay(Canvas c, String hiddenPositions, float buttonWidth, float textSize, int actionMode){

        // Nothing is stored or drawn until onChildDraw has recorded a holder.
        if (swipedViewHolder != null){

            this.textSize = textSize;

            this.buttonWidth = buttonWidth;

            this.hiddenPositions = hiddenPositions;

            this.actionMode = actionMode;

            drawActions(c, swipedViewHolder);

        }

    }

    private void listenForSwipe(Canvas c, RecyclerView recyclerView,

                                                            RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState,

                                                            boolean isCurrentlyActive) {

        recyclerView.setOnTouchListener(new View.OnTouchListener() {

            @Override

            public boolean onTouch(View v, MotionEvent event) {

                // Only a lift or cancel counts; any other action clears isSwiping.
                if (event.getAction() == MotionEvent.ACTION_CANCEL ||

                        event.getAction() == MotionEvent.ACTION_UP) {

                    isSwiping = true;

                } else {

                    isSwiping = false;

                }

                if (isSwiping) {

                    // Uses the dX captured when this listener was installed. With buttonWidth 200,
                    // -250 gives RIGHT_VISIBLE, 250 gives LEFT_VISIBLE and -150 leaves swipeState
                    // as it was, so the row just settles.
                    if (dX < -buttonWidth) swipeState = ItemVisibility.RIGHT_VISIBLE;

                    else if (dX > buttonWidth) swipeState = ItemVisibility.LEFT_VISIBLE;

                    if (swipeState != ItemVisibility.GONE) {

                        // Start listening for further touch events

                        listenForTouchDown(c, recyclerView, viewHolder, dX,

                                dY, actionState, isCurrentlyActive);

                        // Make all items un-clickable while swiping

                        setChildrenClickable(recyclerView, false);

                    }

                }

                return false;

            }

        });

    }

    @Override

    public int convertToAbsoluteDirection(int actionState, int isCurrentlyActive) {

        // While isSwiping is true don't allow item to be dragged

        if (isSwiping){

            // With buttons showing, returning 0 gives no direction, so the row cannot be moved
            // again. Without buttons, the flag is cleared and this one call still returns 0.
            if (swipeState != ItemVisibility.GONE) return 0;

            isSwiping = false;

            return 0;

        } else {

            return super.convertToAbsoluteDirection(actionState, isCurrentlyActive);

        }

    }

    @Override

    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

        // Drag flags are always 0. A left swipe is allowed everywhere except the row at adapter
        // position 0 of the view with id recyclerView.
        final int position = viewHolder.getAdapterPosition();

        if (recyclerView.getId() != R.id.recyclerView || position != 0){

            return ItemTouchHelper.Callback.makeMovementFlags(0, ItemTouchHelper.LEFT);

        }

        return ItemTouchHelper.Callback.makeMovementFlags(0, 0);

    }

    @Override

    public boolean onMove(RecyclerView recyclerView,

                                             RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {

        // Rows are never reordered.
        return false;

    }

}
