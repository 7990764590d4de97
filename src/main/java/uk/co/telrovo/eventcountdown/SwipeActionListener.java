package uk.co.telrovo.eventcountdown;

/**
 * Copy and category default to no-ops, so a subclass only has to supply edit and delete.
 */
public abstract class SwipeActionListener {

    /**

     * Called when edit button is clicked

     *

     * @param position of item in the adapter

     */

    public abstract void onEditClick(int position);

    /**

     * Called when delete button is clicked

     *

     * @param position of item in the adapter

     */

    public abstract void onDeleteClick(int position);

    public void onCopyClick(int position){};

    public void onCategoryClick(int position){};

}
