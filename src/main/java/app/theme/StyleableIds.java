/*
 * Holds integer attribute identifiers in fixed-order arrays, plus int constants that give the
 * position of a single identifier inside one of those arrays. A caller that reads values laid out
 * in an array's order uses the matching index constant to pick one entry out, so each index
 * constant belongs to the array named in the middle of its name. The same identifier can sit at
 * different positions in different arrays, so positions are declared per array and cannot be
 * swapped between arrays. Nothing is computed at run time; the class holds only static data and is
 * used through its static members.
 */
package app.theme;

/**
 * App styleable IDs.
 */
public abstract class StyleableIds {

    // Positions of single attributes inside the attribute arrays declared below.
    public static final int attrsCompatIndex4 = 4;
    /**
     * These index constants are compile-time constants, so the compiler copies their values into
     * any code that reads them. Changing one here takes effect in that other code only after it is
     * recompiled too. In every constant here the value equals the number at the end of its name.
     */
    public static final int attrsProgressIndex5 = 5;
    /**
     * Position 8 is the last of the nine entries in attrsRecycler and selects 2130969634.
     */
    public static final int attrsRecyclerIndex8 = 8;
    public static final int attrsSheetIndex14 = 14;
    public static final int attrsCompatIndex5 = 5;
    public static final int attrsProgressIndex6 = 6;
    public static final int attrsSheetIndex15 = 15;
    public static final int attrsProgressIndex7 = 7;
    /**
     * attrsImage has constants only for positions 0 and 2; its middle entry, 16843465, has no
     * named index.
     */
    public static final int attrsImageIndex0 = 0;
    public static final int attrsSheetIndex16 = 16;
    public static final int attrsImageIndex2 = 2;
    public static final int attrsSheetIndex17 = 17;
    /**
     * attrsCardIndex0 through attrsCardIndex8 cover all nine entries of attrsCard. Position 0
     * selects 16842927, which is also the first entry of attrsSheet.
     */
    public static final int attrsCardIndex0 = 0;
    public static final int attrsSheetIndex18 = 18;
    public static final int attrsCardIndex1 = 1;
    public static final int attrsSheetIndex19 = 19;
    /**
     * attrsFont has four entries but constants only for positions 1 to 3, so its first entry,
     * 16843033, has no named index.
     */
    public static final int attrsFontIndex1 = 1;
    public static final int attrsCardIndex2 = 2;
    public static final int attrsChipIndex0 = 0;
    public static final int attrsSheetIndex20 = 20;
    public static final int attrsFontIndex2 = 2;
    public static final int attrsCardIndex3 = 3;
    public static final int attrsChipIndex1 = 1;
    public static final int attrsSheetIndex21 = 21;
    public static final int attrsFontIndex3 = 3;
    public static final int attrsCardIndex4 = 4;
    public static final int attrsSheetIndex22 = 22;
    public static final int attrsCardIndex5 = 5;
    public static final int attrsButtonIndex1 = 1;
    public static final int attrsSheetIndex23 = 23;
    public static final int attrsCardIndex6 = 6;
    public static final int attrsButtonIndex2 = 2;
    public static final int attrsSheetIndex24 = 24;
    /**
     * attrsText, attrsToolbar and attrsButton all begin with 16842804, yet each has its own index
     * constants, because a position means something only within one array. attrsTextIndex0 through
     * attrsTextIndex6 name all seven entries of attrsText.
     */
    public static final int attrsTextIndex0 = 0;
    public static final int attrsCardIndex7 = 7;
    public static final int attrsButtonIndex5 = 5;
    public static final int attrsSheetIndex25 = 25;
    public static final int attrsTextIndex1 = 1;
    public static final int attrsCardIndex8 = 8;
    public static final int attrsButtonIndex6 = 6;
    public static final int attrsSheetIndex26 = 26;
    public static final int attrsTextIndex2 = 2;
    /**
     * attrsButton has 29 entries, but its constants skip several positions, for example 3, 4 and 7
     * to 11, so only some entries are named.
     */
    public static final int attrsButtonIndex12 = 12;
    public static final int attrsSheetIndex27 = 27;
    public static final int attrsTextIndex3 = 3;
    public static final int attrsButtonIndex13 = 13;
    public static final int attrsSheetIndex28 = 28;
    public static final int attrsTextIndex4 = 4;
    public static final int attrsScrollIndex0 = 0;
    public static final int attrsButtonIndex14 = 14;
    public static final int attrsSheetIndex29 = 29;
    public static final int attrsTextIndex5 = 5;
    public static final int attrsScrollIndex1 = 1;
    public static final int attrsButtonIndex15 = 15;
    public static final int attrsTextIndex6 = 6;
    public static final int attrsButtonIndex18 = 18;
    /**
     * attrsTabsIndex0 through attrsTabsIndex5 cover all six entries. Five of those values also
     * appear in attrsViewGroup, at positions 1, 2, 4, 5 and 6, so a tab index picks a different
     * value if applied to attrsViewGroup.
     */
    public static final int attrsTabsIndex0 = 0;
    public static final int attrsButtonIndex19 = 19;
    public static final int attrsSwipeIndex0 = 0;
    /**
     * attrsToolbar has 22 entries. Constants exist for positions 1 to 15, 18 and 19, which leaves
     * 0, 16, 17, 20 and 21 unnamed.
     */
    public static final int attrsToolbarIndex1 = 1;
    public static final int attrsTabsIndex1 = 1;
    public static final int attrsButtonIndex20 = 20;
    public static final int attrsSwipeIndex1 = 1;
    public static final int attrsToolbarIndex2 = 2;
    public static final int attrsTabsIndex2 = 2;
    public static final int attrsButtonIndex21 = 21;
    public static final int attrsSwipeIndex2 = 2;
    public static final int attrsToolbarIndex3 = 3;
    public static final int attrsTabsIndex3 = 3;
    public static final int attrsButtonIndex22 = 22;
    public static final int attrsToolbarIndex4 = 4;
    public static final int attrsTabsIndex4 = 4;
    public static final int attrsButtonIndex23 = 23;
    public static final int attrsDividerIndex0 = 0;
    public static final int attrsToolbarIndex5 = 5;
    public static final int attrsTabsIndex5 = 5;
    public static final int attrsButtonIndex25 = 25;
    public static final int attrsDividerIndex1 = 1;
    public static final int attrsToolbarIndex6 = 6;
    public static final int attrsButtonIndex26 = 26;
    public static final int attrsDividerIndex2 = 2;
    public static final int attrsToolbarIndex7 = 7;
    /**
     * attrsViewGroupIndex0 through attrsViewGroupIndex22 name every one of the 23 entries in
     * attrsViewGroup.
     */
    public static final int attrsViewGroupIndex0 = 0;
    public static final int attrsButtonIndex28 = 28;
    public static final int attrsToolbarIndex8 = 8;
    public static final int attrsViewGroupIndex1 = 1;
    public static final int attrsMainIndex0 = 0;
    public static final int attrsToolbarIndex9 = 9;
    public static final int attrsViewGroupIndex2 = 2;
    public static final int attrsMainIndex1 = 1;
    public static final int attrsToolbarIndex10 = 10;
    public static final int attrsViewGroupIndex3 = 3;
    public static final int attrsMainIndex2 = 2;
    public static final int attrsToolbarIndex11 = 11;
    public static final int attrsViewGroupIndex4 = 4;
    /**
     * attrsMenu has 16 entries, and constants cover positions 0 to 2 and 10 to 15. Positions 12 to
     * 15 hold 2130969093, 2130969102, 2130969686 and 2130969741, the same values found at
     * attrsToolbar positions 16, 17, 20 and 21.
     */
    public static final int attrsMenuIndex0 = 0;
    public static final int attrsMainIndex3 = 3;
    public static final int attrsToolbarIndex12 = 12;
    public static final int attrsViewGroupIndex5 = 5;
    public static final int attrsMenuIndex1 = 1;
    public static final int attrsMainIndex7 = 7;
    public static final int attrsToolbarIndex13 = 13;
    public static final int attrsViewGroupIndex6 = 6;
    public static final int attrsMenuIndex2 = 2;
    public static final int attrsMainIndex9 = 9;
    public static final int attrsToolbarIndex14 = 14;
    public static final int attrsViewGroupIndex7 = 7;
    public static final int attrsMenuIndex10 = 10;
    public static final int attrsMainIndex10 = 10;
    public static final int attrsToolbarIndex15 = 15;
    public static final int attrsViewGroupIndex8 = 8;
    public static final int attrsMenuIndex11 = 11;
    public static final int attrsMainIndex13 = 13;
    public static final int attrsToolbarIndex18 = 18;
    public static final int attrsViewGroupIndex9 = 9;
    public static final int attrsMenuIndex12 = 12;
    public static final int attrsMainIndex15 = 15;
    public static final int attrsToolbarIndex19 = 19;
    public static final int attrsViewGroupIndex10 = 10;
    public static final int attrsMenuIndex13 = 13;
    public static final int attrsMainIndex17 = 17;
    public static final int attrsViewGroupIndex11 = 11;
    public static final int attrsMenuIndex14 = 14;
    public static final int attrsMainIndex20 = 20;
    /**
     * attrsLayout has 127 entries, and this is the only constant for it. Counting eight per row
     * from zero, position 117 is the sixth value of the fifteenth row, 2130969848.
     */
    public static final int attrsLayoutIndex117 = 117;
    public static final int attrsViewGroupIndex12 = 12;
    public static final int attrsMenuIndex15 = 15;
    /**
     * attrsMainIndex22 and attrsSheetIndex17 pick the same value, 2130969511, out of different
     * arrays. That value is also the last entry of attrsSlider.
     */
    public static final int attrsMainIndex22 = 22;
    public static final int attrsViewGroupIndex13 = 13;
    public static final int attrsMainIndex25 = 25;
    public static final int attrsSpinnerIndex0 = 0;
    public static final int attrsViewGroupIndex14 = 14;
    /**
     * attrsSheet starts with 16842927, the same value as attrsCard[0]. No constant names
     * attrsSheet position 1.
     */
    public static final int attrsSheetIndex0 = 0;
    public static final int attrsMainIndex26 = 26;
    public static final int attrsViewGroupIndex15 = 15;
    /**
     * Entries 5 to 10 of attrsSheet repeat entries 3 to 8 of attrsMain in the same order. For
     * example, attrsSheetIndex5 and attrsMainIndex3 both select 2130968899.
     */
    public static final int attrsSheetIndex2 = 2;
    public static final int attrsMainIndex27 = 27;
    public static final int attrsViewGroupIndex16 = 16;
    public static final int attrsSheetIndex3 = 3;
    public static final int attrsMainIndex28 = 28;
    /**
     * attrsSeekBarIndex0 through attrsSeekBarIndex3 name all four entries of attrsSeekBar.
     */
    public static final int attrsSeekBarIndex0 = 0;
    public static final int attrsViewGroupIndex17 = 17;
    public static final int attrsSheetIndex4 = 4;
    public static final int attrsSeekBarIndex1 = 1;
    public static final int attrsViewGroupIndex18 = 18;
    public static final int attrsSheetIndex5 = 5;
    /**
     * attrsPreference and attrsTheme each hold a single entry, so position 0 is the only index
     * that reads them without an ArrayIndexOutOfBoundsException.
     */
    public static final int attrsPreferenceIndex0 = 0;
    public static final int attrsSeekBarIndex2 = 2;
    public static final int attrsViewGroupIndex19 = 19;
    public static final int attrsSheetIndex6 = 6;
    public static final int attrsSeekBarIndex3 = 3;
    public static final int attrsViewGroupIndex20 = 20;
    public static final int attrsSheetIndex7 = 7;
    public static final int attrsThemeIndex0 = 0;
    public static final int attrsViewGroupIndex21 = 21;
    public static final int attrsSheetIndex8 = 8;
    /**
     * attrsProgressIndex0 through attrsProgressIndex7 name all eight entries of attrsProgress.
     */
    public static final int attrsProgressIndex0 = 0;
    public static final int attrsViewGroupIndex22 = 22;
    public static final int attrsSheetIndex9 = 9;
    public static final int attrsProgressIndex1 = 1;
    public static final int attrsSheetIndex10 = 10;
    /**
     * attrsCompat has six entries, with constants for every position except 1. attrsCompatIndex4
     * selects 2130969644, the value attrsMainIndex26 selects from attrsMain.
     */
    public static final int attrsCompatIndex0 = 0;
    public static final int attrsProgressIndex2 = 2;
    public static final int attrsRecyclerIndex1 = 1;
    public static final int attrsSheetIndex11 = 11;
    public static final int attrsCompatIndex2 = 2;
    public static final int attrsProgressIndex3 = 3;
    public static final int attrsRecyclerIndex5 = 5;
    public static final int attrsSheetIndex12 = 12;
    public static final int attrsCompatIndex3 = 3;
    public static final int attrsProgressIndex4 = 4;
    public static final int attrsRecyclerIndex7 = 7;
    public static final int attrsSheetIndex13 = 13;

    /**
     * The 29 values here are in ascending order, and the attrsMain index constants depend on that
     * exact order. Inserting or removing an entry shifts every later position, so each constant
     * past that point would then pick a different value. For example, attrsMainIndex28 currently
     * picks the last entry, 2130969791.
     */
    public static final int[] attrsMain = new int[]{
            2130968653, 2130968660, 2130968661, 2130968899, 2130968900, 2130968901, 2130968902, 2130968903,
            2130968904, 2130968945, 2130968964, 2130968965, 2130968997, 2130969115, 2130969123, 2130969129,
            2130969130, 2130969134, 2130969153, 2130969175, 2130969310, 2130969461, 2130969511, 2130969519,
            2130969520, 2130969640, 2130969644, 2130969777, 2130969791
    };

    public static final int[] attrsPreference = new int[]{
            16842931
    };

    public static final int[] attrsTheme = new int[]{
            16843071
    };

    /**
     * Zero-length array, so any index read throws ArrayIndexOutOfBoundsException. No index
     * constant in this class refers to it.
     */
    public static final int[] attrsEmpty = new int[]{};

    public static final int[] attrsCompat = new int[]{
            2130968653, 2130968660, 2130968814, 2130969115, 2130969644, 2130969791
    };

    /**
     * No index constant in this class names a position in attrsCheck.
     */
    public static final int[] attrsCheck = new int[]{
            2130969024, 2130969159
    };

    public static final int[] attrsDrawable = new int[]{
            16842994, 2130968728, 2130968731, 2130969299, 2130969300, 2130969457, 2130969583, 2130969591
    };

    /**
     * attrsNone is a separate zero-length array from attrsEmpty, so comparing the two references
     * with == gives false even though both hold nothing.
     */
    public static final int[] attrsNone = new int[]{};

    public static final int[] attrsFont = new int[]{
            16843033, 2130969610, 2130969774, 2130969775
    };

    public static final int[] attrsSwitch = new int[]{
            16843074, 2130969768, 2130969769, 2130969770
    };

    public static final int[] attrsText = new int[]{
            16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667
    };

    public static final int[] attrsToolbar = new int[]{
            16842804, 2130968646, 2130968647, 2130968648, 2130968649, 2130968650, 2130968977, 2130968978,
            2130968979, 2130968980, 2130968982, 2130968983, 2130968984, 2130968985, 2130969001, 2130969057,
            2130969093, 2130969102, 2130969203, 2130969292, 2130969686, 2130969741
    };

    public static final int[] attrsLayout = new int[]{
            16842839, 16842926, 2130968578, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583,
            2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968592,
            2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600,
            2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608,
            2130968609, 2130968610, 2130968615, 2130968620, 2130968621, 2130968622, 2130968623, 2130968644,
            2130968701, 2130968720, 2130968721, 2130968722, 2130968723, 2130968724, 2130968733, 2130968734,
            2130968761, 2130968772, 2130968827, 2130968828, 2130968829, 2130968831, 2130968832, 2130968833,
            2130968834, 2130968859, 2130968861, 2130968883, 2130968914, 2130968961, 2130968962, 2130968963,
            2130968967, 2130968972, 2130968990, 2130968991, 2130968994, 2130968995, 2130968996, 2130969129,
            2130969147, 2130969295, 2130969296, 2130969297, 2130969298, 2130969301, 2130969302, 2130969303,
            2130969304, 2130969305, 2130969306, 2130969307, 2130969308, 2130969309, 2130969488, 2130969489,
            2130969490, 2130969510, 2130969512, 2130969527, 2130969529, 2130969530, 2130969531, 2130969556,
            2130969557, 2130969558, 2130969559, 2130969601, 2130969602, 2130969651, 2130969709, 2130969711,
            2130969712, 2130969713, 2130969715, 2130969716, 2130969717, 2130969718, 2130969729, 2130969730,
            2130969794, 2130969795, 2130969797, 2130969798, 2130969834, 2130969848, 2130969849, 2130969850,
            2130969851, 2130969852, 2130969853, 2130969854, 2130969855, 2130969856, 2130969857
    };

    /**
     * attrsSpinner has a single entry, read through attrsSpinnerIndex0.
     */
    public static final int[] attrsSpinner = new int[]{
            2130968624
    };

    public static final int[] attrsSearch = new int[]{
            16843016, 2130968758, 2130968759, 2130968760
    };

    public static final int[] attrsSeekBar = new int[]{
            16843015, 2130968725, 2130968735, 2130968736
    };

    public static final int[] attrsProgress = new int[]{
            2130968639, 2130968640, 2130968681, 2130968826, 2130968981, 2130969108, 2130969600, 2130969752
    };

    public static final int[] attrsCard = new int[]{
            16842927, 16842948, 16843046, 16843047, 16843048, 2130968965, 2130968970, 2130969395, 2130969579
    };

    /**
     * No index constant names a position here. The first value, 16842931, is also the single entry
     * of attrsPreference.
     */
    public static final int[] attrsNavigation = new int[]{
            16842931, 16842996, 16842997, 16843137
    };

    /**
     * attrsScrollIndex0 and attrsScrollIndex1 name both entries.
     */
    public static final int[] attrsScroll = new int[]{
            16843436, 16843437
    };

    public static final int[] attrsTabs = new int[]{
            16842766, 16842960, 16843156, 16843230, 16843231, 16843232
    };

    /**
     * attrsViewGroup skips 16843232, which attrsTabs holds at position 5, so the two arrays share
     * values but not their layout.
     */
    public static final int[] attrsViewGroup = new int[]{
            16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234, 16843235,
            16843236, 16843237, 16843375, 2130968591, 2130968611, 2130968613, 2130968626, 2130968898, 2130969140,
            2130969141, 2130969468, 2130969577, 2130969800
    };

    /**
     * attrsRecycler has constants for positions 1, 5, 7 and 8. Its first entry, 16842926, is also
     * attrsLayout[1].
     */
    public static final int[] attrsRecycler = new int[]{
            16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969517, 2130969634
    };

    public static final int[] attrsImage = new int[]{
            16843126, 16843465, 2130969477
    };

    public static final int[] attrsBadge = new int[]{
            2130969620
    };

    /**
     * attrsChipIndex0 and attrsChipIndex1 name both entries.
     */
    public static final int[] attrsChip = new int[]{
            2130969479, 2130969486
    };

    /**
     * Of these 29 entries, the last, 2130969840, is reached through attrsButtonIndex28.
     */
    public static final int[] attrsButton = new int[]{
            16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364, 2130968629, 2130968630, 2130968645,
            2130968652, 2130968662, 2130968807, 2130968888, 2130968955, 2130969110, 2130969114, 2130969122, 2130969142,
            2130969205, 2130969524, 2130969525, 2130969553, 2130969554, 2130969555, 2130969639, 2130969648, 2130969829,
            2130969840
    };

    /**
     * No index constant names a position here. attrsSlider shares 16843126 with attrsImage[0] and
     * 2130969511 with attrsMain[22].
     */
    public static final int[] attrsSlider = new int[]{
            16842930, 16843126, 16843131, 16843362, 2130969511
    };

    public static final int[] attrsTextInput = new int[]{
            16843044, 16843045, 16843074, 2130969582, 2130969604, 2130969649, 2130969650, 2130969652, 2130969762,
            2130969763, 2130969764, 2130969805, 2130969815, 2130969816
    };

    public static final int[] attrsMenu = new int[]{
            16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108,
            16843692, 16844165, 2130969093, 2130969102, 2130969686, 2130969741
    };

    /**
     * Entries 18 and 21, 2130969640 and 2130969777, also appear in attrsMain at positions 25 and
     * 27. attrsSheetIndex28 selects 2130969789.
     */
    public static final int[] attrsSheet = new int[]{
            16842927, 16843072, 2130968726, 2130968815, 2130968816, 2130968899, 2130968900, 2130968901, 2130968902,
            2130968903, 2130968904, 2130969310, 2130969312, 2130969387, 2130969396, 2130969458, 2130969459, 2130969511,
            2130969640, 2130969642, 2130969643, 2130969777, 2130969781, 2130969782, 2130969783, 2130969784, 2130969785,
            2130969786, 2130969788, 2130969789
    };

    /**
     * No index constant names a position here. The second value, 16842970, matches attrsButton[1].
     */
    public static final int[] attrsRating = new int[]{
            16842752, 16842970, 2130969481, 2130969484, 2130969751
    };

    /**
     * attrsSwipeIndex0 through attrsSwipeIndex2 name all three entries. 2130968662 also sits at
     * attrsButton[11], which has no constant.
     */
    public static final int[] attrsSwipe = new int[]{
            16842964, 2130968662, 2130968663
    };

    /**
     * attrsDividerIndex0 through attrsDividerIndex2 name all three entries. 16842960 also sits at
     * attrsTabs[1] and attrsViewGroup[2], and 16842994 is the first entry of attrsDrawable.
     */
    public static final int[] attrsDivider = new int[]{
            16842960, 16842994, 16842995
    };
}
