/*
 * Lists the user's categories from the Realtime Database under "usercats/<userId>", ordered by
 * title and headed by a row for all items, and lets the user add, edit or delete categories.
 * onCreate reads settings from "MyPreferences", parses a cached id-to-value list with
 * loadStoredCategories and sets up the RecyclerView. onResume calls loadCategories, whose listener
 * fills categoryRows and categoryCount on every snapshot and passes them to populateList. onPause
 * detaches that listener, so it is attached only between resume and pause. Free users get an
 * upgrade dialog instead of add when premium level is exactly 3, and instead of edit or delete
 * when it is 3 or more.
 */
package uk.co.telrovo.eventcountdown;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class CategoryList extends Activity {

    private FirebaseDatabase database;
    private DatabaseReference userCatsRef;
    private Query categoryQuery;
    private SharedPreferences.Editor prefsEditor;
    private SharedPreferences prefs;
    ValueEventListener categoryListener;
    /**
     * Raw list of ExamItem rows rebuilt by populateList; the swipe callbacks index it by adapter
     * position, so it must stay in step with the adapter.
     */
    ArrayList categoryItems;
    private RecyclerView categoryRecycler;
    private ExamAdapter categoryAdapter;
    private LinearLayoutManager layoutManager;
    private ItemTouchHelper itemTouchHelper;
    private RecyclerView.ItemDecoration overlay;

    /**
     * storedCount is the number of parsed cache entries, 0 when the cache is absent or malformed;
     * categoryCount is the number of filled rows in categoryRows, including the all row.
     */
    int labelResId, catListType, storedCount, categoryCount, premiumLevel;
    String userType, premiumDate, showPaywall, allLabel, upgradeLabel, userId, categoryIdList;
    /**
     * One [id, value] pair per cached entry in cache order; entry 0 supplies the value shown for
     * the all row.
     */
    String[][] storedCategories;
    /**
     * One [id, title, value] row per category plus row 0 for all items, sized anew by each
     * snapshot.
     */
    String[][] categoryRows;
    /**
     * Shared cursor into categoryRows, reassigned before each row is written or read.
     */
    String[] currentRow;

    ImageView backgroundImage;
    Button closeButton, addButton;
    TextView filterLabel, filterHint;

    EventSchedule premiumChecker;
    Resources resources;

    // Add a new category
    private void onAddClicked(View v) {
        // Add uses an exact premium level of 3, while edit and delete in populateList use 3 or
        // more.
        if (userType.equals("free") && premiumLevel == 3) {
            prefsEditor.putInt("prempage", 1);
            prefsEditor.apply();
            UpgradeDialog upgradeDialog = new UpgradeDialog();
            upgradeDialog.show(this, "Optional", upgradeLabel);
        } else {
            // Empty id and name keep AddCategory from receiving the values an earlier edit stored
            // under these same keys.
            prefsEditor.putString("examcatid", "");
            prefsEditor.putString("examcatname", "");
            prefsEditor.apply();
            Intent goToAdd = new Intent(this, AddCategory.class);
            startActivity(goToAdd);
        }
    }

    //  Close the category list
    private void onCloseClicked(View v) {
        // Disabling the button stops a second tap from acting while the activity finishes.
        closeButton.setEnabled(false);
        finish();
    }

    @Override
    // Load, sort and display categories from Realtime Database
    protected void onResume() {
        super.onResume();
        // A new listener is needed on each resume because onPause removed the previous one.
        loadCategories();
    }

    /**
     * Attaches a fresh listener to the title-ordered query on each call, so the previous one must
     * be detached first, as onPause and the delete handler do; otherwise two listeners would each
     * rebuild the list.
     */
    public void loadCategories() {

        database = DatabaseProvider.getDatabase();

        // Download Categories, listen for any changes and copy to RecyclerView
        userCatsRef = database.getReference("usercats").child(userId);
        categoryQuery = userCatsRef.orderByChild("title");
        categoryQuery.keepSynced(true); //offline persistence

        // Reset on each load; the listener appends ids as "|id1|id2|".
        categoryIdList = "";
        categoryListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                String catId, catTitle;

                // Record number of categories available
                int categoryMax = (int) snapshot.getChildrenCount() + 1;

                // categoryMax is the child count plus one for the all row, so 3 categories give a
                // 4-by-3 table with the categories in rows 1 to 3.
                categoryRows = new String[categoryMax][3];

                // All Categories category is first
                currentRow = categoryRows[0];
                // "XXX" is the all row's id; CategoryViewHolder lets free users pick it without an
                // upgrade and, for list type 3, saves it as an empty category id.
                currentRow[0] = "XXX";
                currentRow[1] = allLabel;

                // storedCategories stays null when no cache was parsed, and the all row then shows
                // an empty value instead of a cached one.
                if (storedCategories == null) {
                    currentRow[2] = "";
                } else {
                    currentRow[2] = storedCategories[0][1];
                }

                // Start a count for actual categories - initialise at 1 as one row already saved
                categoryCount = 1;

                // With no children only the all row exists and categoryCount stays 1.
                if (categoryMax > 1) {

                    // Add all available Categories to arrays (exams stored within Categories)
                    for (DataSnapshot categorySnapshot : snapshot.getChildren()) {
                        // categoryCount both points at the next free row and counts filled rows,
                        // so the row is written before the count moves past it.
                        currentRow = categoryRows[categoryCount];
                        catId = categorySnapshot.getKey().toString();

                        catTitle = categorySnapshot.child("title").getValue(String.class);

                        currentRow[0] = catId;
                        currentRow[1] = catTitle;
                        // "0" is the default value for any category not found in the cache.
                        currentRow[2] = "0";

                        // Check if new category is in stored list, if so, copy afa
                        if (storedCount > 0) {
                            // The search starts at 1 because cache entry 0 belongs to the all row;
                            // storedCount above 0 guarantees storedCategories was built. A
                            // matching id copies its cached value.
                            for (int i = 1; i < storedCount; i++) {
                                if (storedCategories[i][0].equals(currentRow[0])) {
                                    currentRow[2] = storedCategories[i][1];
                                    break;
                                }
                            }
                        }

                        // Save existing category IDs to array
                        if (categoryIdList.length() == 0) {
                            // The first id also gets a leading bar, so each id sits between bars,
                            // e.g. "|a|b|"; setting the count to 2 gives the same result as
                            // incrementing from 1.
                            categoryIdList = "|" + catId + "|";
                            categoryCount = 2;
                        } else {
                            categoryIdList = categoryIdList + catId + "|";
                            categoryCount++;
                        }
                    }
                }

                // populateList reads categoryRows only up to categoryCount, so it must run after
                // the loop.
                populateList();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        };

        // The same listener object is removed in onPause and before a delete.
        categoryQuery.addValueEventListener(categoryListener);
    }

    /**
     * Builds a new adapter, swipe helper and item decoration on every load, including each
     * snapshot change; the previous helper and decoration are taken off the list first.
     */
    public void populateList() {

        // One ExamItem per filled row, in table order: the all row first, then categories by
        // title.
        categoryItems = new ArrayList();

        // Loop through array adding each row to Category List

        for (int i = 0; i < categoryCount; i++) {
            currentRow = categoryRows[i];
            categoryItems.add(new ExamItem(currentRow[0], currentRow[1], currentRow[2]));
        }
        categoryAdapter = new ExamAdapter(getApplicationContext(), categoryItems);

        categoryRecycler.setAdapter(categoryAdapter);

        // Positions passed to these callbacks index categoryItems, since the adapter was built
        // from that list.
        SwipeActionCallback callback = new SwipeActionCallback(new SwipeActionListener() {

            @Override
            public void onEditClick(int position) {

                // If Free user, upgrade to premium
                if (userType.equals("free") && premiumLevel >= 3) {
                    prefsEditor.putInt("prempage", 1);
                    prefsEditor.apply();
                    UpgradeDialog upgradeDialog = new UpgradeDialog();
                    upgradeDialog.show(CategoryList.this, "Optional", upgradeLabel);
                } else {
                    // Load Edit Category Page with data

                    String categoryId = ((ExamItem) categoryItems.get(position)).getId();
                    String categoryName = ((ExamItem) categoryItems.get(position)).getName();

                    // AddCategory reads the swiped row through these keys; onAddClicked writes
                    // empty values to the same keys for a new category.
                    prefsEditor.putString("examcatid", categoryId);
                    prefsEditor.putString("examcatname", categoryName);
                    prefsEditor.apply();

                    Intent editCategoryActivity = new Intent(CategoryList.this, AddCategory.class);
                    startActivity(editCategoryActivity);
                }

            }

            @Override
            public void onDeleteClick(int position) {

                // If Free user, upgrade to premium
                if (userType.equals("free") && premiumLevel >= 3) {
                    prefsEditor.putInt("prempage", 1);
                    prefsEditor.apply();
                    UpgradeDialog upgradeDialog = new UpgradeDialog();
                    upgradeDialog.show(CategoryList.this, "Optional", upgradeLabel);
                } else {
                    final String categoryId = ((ExamItem) categoryItems.get(position)).getId();

                    // Do not delete an item without an ID
                    if (!categoryId.equals("")) {
                        // The category is removed only when the dialog's delete button is pressed;
                        // cancel just dismisses it.
                        View confirmView = getLayoutInflater().inflate(R.layout.delete_dialog, null);

                        android.app.AlertDialog.Builder confirmBuilder = new android.app.AlertDialog.Builder(CategoryList.this);

                        final android.app.AlertDialog confirmDialog = confirmBuilder.create();
                        confirmDialog.setView(confirmView);

                        confirmView.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                confirmDialog.dismiss();
                            }
                        });

                        confirmView.findViewById(R.id.dialog_delete).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Remove listener to Realtime Database to avoid errors
                                if (categoryListener != null) {
                                    userCatsRef.removeEventListener(categoryListener);
                                }

                                confirmDialog.dismiss();

                                // Delete the Category from Realtime Database
                                userCatsRef = database.getReference("usercats/" + userId);
                                // removeValue deletes the category node with everything beneath
                                // it; loadCategories then attaches a new listener whose first
                                // snapshot rebuilds the list without it.
                                userCatsRef.child(categoryId).removeValue();

                                loadCategories();

                            }
                        });
                        confirmDialog.show();
                    }
                }
            }
        });

        // itemTouchHelper is null only on the first load, when no decoration has been added
        // either; on later loads both are removed so swipe handling and overlays do not pile up.
        if (itemTouchHelper != null) {
            itemTouchHelper.attachToRecyclerView(null);
            categoryRecycler.removeItemDecoration(overlay);
        }
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(categoryRecycler);

        // Make sure drawOverlay is not being targeted to category 0
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        // Sizes scale with screen width: a 1080-pixel-wide display gives an iconSize of 36 and a
        // buttonWidth of 180.
        final int iconSize = width / 30;
        final int buttonWidth = width / 6;

        categoryRecycler.addItemDecoration(overlay = new RecyclerView.ItemDecoration() {
            @Override
            public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
                // onDrawOver runs after the rows are drawn, so the callback's overlay is painted
                // above them on every draw pass.
                callback.drawOverlay(c, "|0|", buttonWidth, iconSize, 2);
            }
        });

    }

    /**
     * Parses the "catlistids" and "catlistnos" preferences, two bar-separated lists matched by
     * position, into storedCategories. For "|A|B|" and "|5|7|" the leading bars are dropped, each
     * string has two bars, and the pairs become [A,5] and [B,7]. If either value is empty or the
     * bar counts differ, storedCount stays 0 and storedCategories keeps its earlier value.
     */
    public void loadStoredCategories() {

        String storedCategoryIds, storedCategoryNos, catId, catNo;
        int index, count;

        storedCount = 0;

        storedCategoryIds = prefs.getString("catlistids", "");
        storedCategoryNos = prefs.getString("catlistnos", "");

        if (storedCategoryIds.length() > 0 && storedCategoryNos.length() > 0) {
            storedCategoryIds = storedCategoryIds.substring(1);
            storedCategoryNos = storedCategoryNos.substring(1);

            // Each entry ends with a bar once the leading one is gone, so the number of bars
            // equals the number of entries.
            count = storedCategoryIds.length() - storedCategoryIds.replace("|", "").length();
            if (count == storedCategoryNos.length() - storedCategoryNos.replace("|", "").length()) {
                storedCount = count;

                storedCategories = new String[storedCount][2];
                for (int i = 0; i < storedCount; i++) {
                    // Each pass takes the text before the next bar and then cuts the string past
                    // that bar.
                    index = storedCategoryIds.indexOf("|");
                    catId = storedCategoryIds.substring(0, index);
                    storedCategoryIds = storedCategoryIds.substring(index + 1);

                    index = storedCategoryNos.indexOf("|");
                    catNo = storedCategoryNos.substring(0, index);
                    storedCategoryNos = storedCategoryNos.substring(index + 1);

                    storedCategories[i][0] = catId;
                    storedCategories[i][1] = catNo;
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.category_list);

        // Get Resources object for text labels
        resources = this.getResources();

        prefs = getSharedPreferences("MyPreferences", MODE_PRIVATE);
        // The same preference file serves reads through prefs and writes through this editor.
        prefsEditor = getSharedPreferences("MyPreferences", MODE_PRIVATE).edit();

        userId = prefs.getString("userid", "");
        userType = prefs.getString("usertype", "");
        catListType = prefs.getInt("catlisttype", 1);
        premiumDate = prefs.getString("premiumdate", "");
        showPaywall = prefs.getString("showpaywall", "");

        // This must run before the first loadCategories in onResume, because the listener reads
        // storedCategories and storedCount.
        loadStoredCategories();

        // Create Premium Status object
        premiumChecker = new EventSchedule(premiumDate, showPaywall, userType, 1);
        // premiumLevel is fixed here for the activity's life and gates add, edit and delete.
        premiumLevel = premiumChecker.getMode();

        //////// SETUP CATEGORY LIST

        categoryRecycler = findViewById(R.id.category_list);
        layoutManager = new LinearLayoutManager(getApplicationContext());
        categoryRecycler.setLayoutManager(layoutManager);

        //////// SETUP BACKGROUND

        backgroundImage = findViewById(R.id.bg_list);
        // The background drawable is looked up by name and darkened with a MULTIPLY colour filter.
        backgroundImage.setImageResource(resources.getIdentifier("col_0b", "drawable", getPackageName()));
        backgroundImage.setColorFilter(resources.getColor(R.color.transparent20), PorterDuff.Mode.MULTIPLY);

        filterLabel = findViewById(R.id.list_title);
        filterHint = findViewById(R.id.sub_title);

        // List type 1 gets the "filter_by_category" title and "all_exams" for row 0; any other
        // type hides the hint and labels row 0 with "none".
        labelResId = resources.getIdentifier("none", "string", getPackageName());

        if (catListType == 1) {
            String labelName = "filter_by_category";
            int labelId = getResources().getIdentifier(labelName, "string", getPackageName());
            String labelText = getResources().getString(labelId);
            filterLabel.setText(labelText);
            labelResId = resources.getIdentifier("all_exams", "string", getPackageName());
        } else {
            filterHint.setVisibility(View.GONE);
        }

        // allLabel must be set before loadCategories, because the listener writes it into row 0.
        allLabel = resources.getString(labelResId);

        String labelName = "upgrade_categories";
        int labelId = getResources().getIdentifier(labelName, "string", getPackageName());
        upgradeLabel = getResources().getString(labelId);

        //////// SETUP BUTTONS

        addButton = findViewById(R.id.add_button);
        addButton.setOnClickListener(v -> this.onAddClicked(v));

        closeButton = findViewById(R.id.dialog_cancel);
        closeButton.setOnClickListener(v -> this.onCloseClicked(v));
    }

    @Override
    // Remove database listener; onResume attaches a new one
    public void onPause() {
        super.onPause();
        if (categoryListener != null) {
            // categoryQuery is set whenever categoryListener is, since loadCategories assigns
            // both.
            categoryQuery.removeEventListener(categoryListener);
        }
    }
}
