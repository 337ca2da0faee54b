/*
 * Holds fixed tables of int ids as public static final arrays, plus int constants that give
 * positions inside particular arrays. A caller reads one entry by pairing an array with a constant
 * carrying the same array number: ATTRS_11[ATTRS_11_INDEX_3] yields 2130968931. There are no
 * methods and no state besides these fields. The arrays are built when the class is first
 * initialized, and the index constants are compile-time constants copied into calling code when it
 * is compiled. Each constant depends only on element order, so inserting or reordering ids shifts
 * what it selects.
 */
package app.res;

/**
 * Attribute id arrays, each followed by the constants that index into it.
 */
public final class ResourceIds {

    /**
     * 29 ids in ascending order, so valid positions run from 0 to 28, and no index constants name
     * them. The final modifier fixes only the reference, not the contents. A write to any element
     * would be seen by every reader in the process, so the contents need to be treated as
     * read-only.
     */
    public static final int[] ATTRS_1 = {2130968647, 2130968654, 2130968655, 2130968824, 2130968825, 2130968826, 2130968827, 2130968828, 2130968829, 2130968869, 2130968895, 2130968896, 2130968931, 2130969023, 2130969030, 2130969036, 2130969037, 2130969040, 2130969090, 2130969110, 2130969228, 2130969316, 2130969367, 2130969384, 2130969385, 2130969488, 2130969492, 2130969603, 2130969615};

    /**
     * Only position 0 is valid. The same id 16842931 also opens ATTRS_40 and ATTRS_62, but each
     * initializer creates its own array object, so a write to one of them is not seen in the
     * others.
     */
    public static final int[] ATTRS_2 = {16842931};

    /**
     * The id 16843071 sits at position 0 here, at position 3 of ATTRS_120 and at position 11 of
     * ATTRS_35. One id can have a different offset in each table, so a position is always specific
     * to one array.
     */
    public static final int[] ATTRS_3 = {16843071};

    /**
     * Has length 0, so any indexed read throws ArrayIndexOutOfBoundsException and a for-each loop
     * over it runs zero times. No index constants follow it.
     */
    public static final int[] ATTRS_4 = {};

    /**
     * Six ids. The first two, 2130968647 and 2130968654, are also the first two entries of
     * ATTRS_1, and the last one, 2130969615, is ATTRS_1's final entry at position 28.
     */
    public static final int[] ATTRS_5 = {2130968647, 2130968654, 2130968784, 2130969023, 2130969492, 2130969615};

    public static final int[] ATTRS_6 = {2130968955, 2130969096};

    /**
     * Eight ids in ascending order. The single lower-range id 16842994 comes first, at position 0,
     * and the 2130... ids follow it.
     */
    public static final int[] ATTRS_7 = {16842994, 2130968705, 2130968706, 2130969217, 2130969218, 2130969312, 2130969445, 2130969447};

    /**
     * Holds the same six ids in the same order as ATTRS_111. They are still two distinct arrays:
     * == between them is false, Arrays.equals is true, and a change to one leaves the other as it
     * is.
     */
    public static final int[] ATTRS_8 = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};

    /**
     * The id 16843161 is at position 1 here, at position 0 of ATTRS_10, and is the only element of
     * ATTRS_112.
     */
    public static final int[] ATTRS_9 = {16842960, 16843161};

    public static final int[] ATTRS_10 = {16843161, 16843849, 16843850, 16843851};

    /**
     * Eight ids, and every position from 0 to 7 has a constant below whose value equals that
     * position.
     */
    public static final int[] ATTRS_11 = {16842964, 16843919, 16844096, 2130968931, 2130968956, 2130969207, 2130969208, 2130969481};
    /**
     * Each constant is a static final int set from a literal, so javac copies its value into every
     * class that uses it. Changing a value here has no effect on already compiled callers until
     * they are recompiled too.
     */
    public static final int ATTRS_11_INDEX_0 = 0;
    public static final int ATTRS_11_INDEX_1 = 1;
    public static final int ATTRS_11_INDEX_2 = 2;
    public static final int ATTRS_11_INDEX_3 = 3;
    public static final int ATTRS_11_INDEX_4 = 4;
    public static final int ATTRS_11_INDEX_5 = 5;
    public static final int ATTRS_11_INDEX_6 = 6;
    public static final int ATTRS_11_INDEX_7 = 7;

    /**
     * Four ids with no index constants. Readers use plain offsets 0 to 3.
     */
    public static final int[] ATTRS_12 = {2130969475, 2130969476, 2130969478, 2130969479};

    /**
     * Two ids. ATTRS_13_INDEX_0 selects 2130969203 and ATTRS_13_INDEX_1 selects 2130969204.
     */
    public static final int[] ATTRS_13 = {2130969203, 2130969204};
    public static final int ATTRS_13_INDEX_0 = 0;
    public static final int ATTRS_13_INDEX_1 = 1;

    public static final int[] ATTRS_14 = {16843033, 2130969466, 2130969601, 2130969602};

    public static final int[] ATTRS_15 = {16843074, 2130969597, 2130969598, 2130969599};

    /**
     * Its first id, 16842804, is also at position 0 of ATTRS_17, ATTRS_26, ATTRS_77, ATTRS_121 and
     * ATTRS_123, so the constant ATTRS_26_INDEX_0 and the literal 0 reach the same id in each of
     * those arrays.
     */
    public static final int[] ATTRS_16 = {16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};

    /**
     * 21 ids with no index constants. The lower-range id 16842804 is at position 0, and positions
     * 1 to 20 hold ids from the 2130... range in ascending order.
     */
    public static final int[] ATTRS_17 = {16842804, 2130968641, 2130968642, 2130968643, 2130968644, 2130968645, 2130968913, 2130968914, 2130968915, 2130968916, 2130968918, 2130968919, 2130968920, 2130968921, 2130968980, 2130969002, 2130969011, 2130969133, 2130969210, 2130969539, 2130969573};

    /**
     * The longest list in this region. The first two ids come from the lower range and the rest
     * from the 2130... range, in ascending order. No constants name any of its positions.
     */
    public static final int[] ATTRS_18 = {16842839, 16842926, 2130968578, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968592, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608, 2130968609, 2130968610, 2130968614, 2130968619, 2130968620, 2130968621, 2130968622, 2130968640, 2130968681, 2130968698, 2130968699, 2130968700, 2130968701, 2130968702, 2130968708, 2130968709, 2130968733, 2130968742, 2130968792, 2130968793, 2130968794, 2130968795, 2130968796, 2130968797, 2130968798, 2130968805, 2130968806, 2130968813, 2130968841, 2130968886, 2130968891, 2130968892, 2130968897, 2130968899, 2130968923, 2130968924, 2130968927, 2130968928, 2130968930, 2130969036, 2130969084, 2130969213, 2130969214, 2130969215, 2130969216, 2130969219, 2130969220, 2130969221, 2130969222, 2130969223, 2130969224, 2130969225, 2130969226, 2130969227, 2130969343, 2130969344, 2130969345, 2130969366, 2130969368, 2130969392, 2130969394, 2130969395, 2130969396, 2130969420, 2130969423, 2130969425, 2130969426, 2130969458, 2130969459, 2130969504, 2130969550, 2130969552, 2130969553, 2130969554, 2130969556, 2130969557, 2130969558, 2130969559, 2130969567, 2130969568, 2130969617, 2130969618, 2130969619, 2130969620, 2130969652, 2130969667, 2130969668, 2130969669, 2130969670, 2130969671, 2130969672, 2130969673, 2130969674, 2130969675, 2130969676};

    /**
     * Seven ids, each named by one constant from 0 to 6. ATTRS_19_INDEX_3, for example, selects
     * 2130969038.
     */
    public static final int[] ATTRS_19 = {2130968648, 2130968658, 2130968660, 2130969038, 2130969261, 2130969322, 2130969651};
    public static final int ATTRS_19_INDEX_0 = 0;
    public static final int ATTRS_19_INDEX_1 = 1;
    public static final int ATTRS_19_INDEX_2 = 2;
    public static final int ATTRS_19_INDEX_3 = 3;
    public static final int ATTRS_19_INDEX_4 = 4;
    public static final int ATTRS_19_INDEX_5 = 5;
    public static final int ATTRS_19_INDEX_6 = 6;

    /**
     * Nine ids, but the constants cover only positions 1 to 8. Position 0 holds 16843065, so
     * ATTRS_20_INDEX_1 selects the second element, 2130969028, not the first.
     */
    public static final int[] ATTRS_20 = {16843065, 2130969028, 2130969091, 2130969273, 2130969437, 2130969439, 2130969627, 2130969630, 2130969632};
    public static final int ATTRS_20_INDEX_1 = 1;
    public static final int ATTRS_20_INDEX_2 = 2;
    public static final int ATTRS_20_INDEX_3 = 3;
    public static final int ATTRS_20_INDEX_4 = 4;
    public static final int ATTRS_20_INDEX_5 = 5;
    public static final int ATTRS_20_INDEX_6 = 6;
    public static final int ATTRS_20_INDEX_7 = 7;
    public static final int ATTRS_20_INDEX_8 = 8;

    /**
     * Eleven ids. Positions 8, 9 and 10 hold 2130969336, 2130969338 and 2130969339. The same three
     * ids are at positions 12 to 14 of ATTRS_23 and at positions 0 to 2 of ATTRS_54.
     */
    public static final int[] ATTRS_21 = {2130968656, 2130968931, 2130968968, 2130968969, 2130968970, 2130968971, 2130968972, 2130969031, 2130969336, 2130969338, 2130969339};

    public static final int[] ATTRS_22 = {2130969105};

    /**
     * 18 ids, with constants for positions 0 to 16 only. ATTRS_23_INDEX_16 selects 2130969431, the
     * same id that ATTRS_75_INDEX_0 selects in ATTRS_75. Position 17, holding 2130969434, has no
     * constant here.
     */
    public static final int[] ATTRS_23 = {16843039, 16843840, 2130968656, 2130968668, 2130968669, 2130968670, 2130968671, 2130968672, 2130968674, 2130968675, 2130968676, 2130969018, 2130969336, 2130969338, 2130969339, 2130969342, 2130969431, 2130969434};
    public static final int ATTRS_23_INDEX_0 = 0;
    public static final int ATTRS_23_INDEX_1 = 1;
    public static final int ATTRS_23_INDEX_2 = 2;
    public static final int ATTRS_23_INDEX_3 = 3;
    public static final int ATTRS_23_INDEX_4 = 4;
    public static final int ATTRS_23_INDEX_5 = 5;
    public static final int ATTRS_23_INDEX_6 = 6;
    public static final int ATTRS_23_INDEX_7 = 7;
    public static final int ATTRS_23_INDEX_8 = 8;
    public static final int ATTRS_23_INDEX_9 = 9;
    public static final int ATTRS_23_INDEX_10 = 10;
    public static final int ATTRS_23_INDEX_11 = 11;
    public static final int ATTRS_23_INDEX_12 = 12;
    public static final int ATTRS_23_INDEX_13 = 13;
    public static final int ATTRS_23_INDEX_14 = 14;
    public static final int ATTRS_23_INDEX_15 = 15;
    public static final int ATTRS_23_INDEX_16 = 16;

    public static final int[] ATTRS_24 = {2130968626};

    /**
     * 13 ids, but only position 3 has a constant. ATTRS_25_INDEX_3 selects 2130968715. Every other
     * position, including 0 and 1 (16843071 and 16843072), is reached by plain offsets.
     */
    public static final int[] ATTRS_25 = {16843071, 16843072, 2130968713, 2130968714, 2130968715, 2130968717, 2130968718, 2130968719, 2130968830, 2130968831, 2130968833, 2130968834, 2130968836};
    public static final int ATTRS_25_INDEX_3 = 3;

    /**
     * 42 ids, with constants for positions 0 to 37 and 39 to 41. Position 38 holds 2130969434 and
     * has no constant. ATTRS_26_INDEX_39 selects 2130969441, and ATTRS_26_INDEX_41, the last valid
     * position, selects 2130969578.
     */
    public static final int[] ATTRS_26 = {16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968736, 2130968737, 2130968740, 2130968741, 2130968743, 2130968744, 2130968745, 2130968747, 2130968748, 2130968749, 2130968750, 2130968751, 2130968752, 2130968753, 2130968758, 2130968759, 2130968760, 2130968762, 2130968777, 2130968778, 2130968779, 2130968780, 2130968781, 2130968782, 2130968783, 2130968945, 2130969029, 2130969047, 2130969066, 2130969408, 2130969431, 2130969434, 2130969441, 2130969569, 2130969578};
    public static final int ATTRS_26_INDEX_0 = 0;
    public static final int ATTRS_26_INDEX_1 = 1;
    public static final int ATTRS_26_INDEX_2 = 2;
    public static final int ATTRS_26_INDEX_3 = 3;
    public static final int ATTRS_26_INDEX_4 = 4;
    public static final int ATTRS_26_INDEX_5 = 5;
    public static final int ATTRS_26_INDEX_6 = 6;
    public static final int ATTRS_26_INDEX_7 = 7;
    public static final int ATTRS_26_INDEX_8 = 8;
    public static final int ATTRS_26_INDEX_9 = 9;
    public static final int ATTRS_26_INDEX_10 = 10;
    public static final int ATTRS_26_INDEX_11 = 11;
    public static final int ATTRS_26_INDEX_12 = 12;
    public static final int ATTRS_26_INDEX_13 = 13;
    public static final int ATTRS_26_INDEX_14 = 14;
    public static final int ATTRS_26_INDEX_15 = 15;
    public static final int ATTRS_26_INDEX_16 = 16;
    public static final int ATTRS_26_INDEX_17 = 17;
    public static final int ATTRS_26_INDEX_18 = 18;
    public static final int ATTRS_26_INDEX_19 = 19;
    public static final int ATTRS_26_INDEX_20 = 20;
    public static final int ATTRS_26_INDEX_21 = 21;
    public static final int ATTRS_26_INDEX_22 = 22;
    public static final int ATTRS_26_INDEX_23 = 23;
    public static final int ATTRS_26_INDEX_24 = 24;
    public static final int ATTRS_26_INDEX_25 = 25;
    public static final int ATTRS_26_INDEX_26 = 26;
    public static final int ATTRS_26_INDEX_27 = 27;
    public static final int ATTRS_26_INDEX_28 = 28;
    public static final int ATTRS_26_INDEX_29 = 29;
    public static final int ATTRS_26_INDEX_30 = 30;
    public static final int ATTRS_26_INDEX_31 = 31;
    public static final int ATTRS_26_INDEX_32 = 32;
    public static final int ATTRS_26_INDEX_33 = 33;
    public static final int ATTRS_26_INDEX_34 = 34;
    public static final int ATTRS_26_INDEX_35 = 35;
    public static final int ATTRS_26_INDEX_36 = 36;
    public static final int ATTRS_26_INDEX_37 = 37;
    public static final int ATTRS_26_INDEX_39 = 39;
    public static final int ATTRS_26_INDEX_40 = 40;
    public static final int ATTRS_26_INDEX_41 = 41;

    /**
     * Seven ids, all named. Positions 4 and 6 hold 2130969428 and 2130969450, which sit at
     * positions 1 and 2 of ATTRS_69. Reading the same id through the two arrays therefore needs
     * different constants.
     */
    public static final int[] ATTRS_27 = {2130968735, 2130968754, 2130968755, 2130968756, 2130969428, 2130969448, 2130969450};
    public static final int ATTRS_27_INDEX_0 = 0;
    public static final int ATTRS_27_INDEX_1 = 1;
    public static final int ATTRS_27_INDEX_2 = 2;
    public static final int ATTRS_27_INDEX_3 = 3;
    public static final int ATTRS_27_INDEX_4 = 4;
    public static final int ATTRS_27_INDEX_5 = 5;
    public static final int ATTRS_27_INDEX_6 = 6;

    /**
     * The ids 2130969092, 2130969094 and 2130969095 are not consecutive, so the constants follow
     * positions 0 to 2, not the gaps between the ids.
     */
    public static final int[] ATTRS_28 = {2130969092, 2130969094, 2130969095};
    public static final int ATTRS_28_INDEX_0 = 0;
    public static final int ATTRS_28_INDEX_1 = 1;
    public static final int ATTRS_28_INDEX_2 = 2;

    public static final int[] ATTRS_29 = {2130968773, 2130968776};
    public static final int ATTRS_29_INDEX_0 = 0;
    public static final int ATTRS_29_INDEX_1 = 1;

    /**
     * Its first id, 2130968774, falls between ATTRS_29's two ids, 2130968773 and 2130968776.
     * Position 1 holds 2130969253, the only element of ATTRS_97.
     */
    public static final int[] ATTRS_30 = {2130968774, 2130969253, 2130969429};
    public static final int ATTRS_30_INDEX_0 = 0;
    public static final int ATTRS_30_INDEX_1 = 1;
    public static final int ATTRS_30_INDEX_2 = 2;

    /**
     * Twenty ids in ascending order with no index constants. Its last entry, 2130969616, is at
     * position 19.
     */
    public static final int[] ATTRS_31 = {2130968788, 2130968789, 2130968837, 2130968958, 2130968959, 2130968960, 2130968961, 2130968962, 2130968963, 2130968964, 2130968967, 2130969013, 2130969264, 2130969415, 2130969417, 2130969482, 2130969603, 2130969605, 2130969606, 2130969616};

    public static final int[] ATTRS_32 = {2130969141, 2130969142};

    /**
     * Three ids with no constants. 16843551 at position 1 is also found in the large lists
     * ATTRS_35, ATTRS_38 and ATTRS_55.
     */
    public static final int[] ATTRS_33 = {16843173, 16843551, 2130968627};

    public static final int[] ATTRS_34 = {16843015, 2130968703, 2130968710, 2130968711};

    /**
     * No index constants. Positions 0 to 26 hold 27 lower-range ids, and the 2130... ids start at
     * position 27. ATTRS_36 begins with 25 lower-range ids, ATTRS_38 with 29 and ATTRS_60 with 9.
     * Any id these lists share therefore sits at a different offset in each of them.
     */
    public static final int[] ATTRS_35 = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968630, 2130968631, 2130968663, 2130968664, 2130968665, 2130968731, 2130968819, 2130968820, 2130968912, 2130968982, 2130968983, 2130968984, 2130968985, 2130968986, 2130968987, 2130968988, 2130968989, 2130968990, 2130968991, 2130968992, 2130968993, 2130968994, 2130968996, 2130968997, 2130968998, 2130968999, 2130969000, 2130969143, 2130969144, 2130969145, 2130969146, 2130969147, 2130969148, 2130969149, 2130969150, 2130969151, 2130969152, 2130969153, 2130969154, 2130969155, 2130969156, 2130969157, 2130969158, 2130969159, 2130969160, 2130969161, 2130969162, 2130969163, 2130969164, 2130969165, 2130969166, 2130969167, 2130969168, 2130969169, 2130969170, 2130969171, 2130969172, 2130969173, 2130969174, 2130969175, 2130969176, 2130969177, 2130969178, 2130969179, 2130969180, 2130969181, 2130969182, 2130969183, 2130969184, 2130969185, 2130969186, 2130969187, 2130969188, 2130969190, 2130969191, 2130969192, 2130969193, 2130969194, 2130969195, 2130969196, 2130969197, 2130969198, 2130969201, 2130969205, 2130969306, 2130969307, 2130969351, 2130969359, 2130969364, 2130969387, 2130969388, 2130969389, 2130969635, 2130969637, 2130969639, 2130969657};

    /**
     * Contains 2130969202, which ATTRS_35 does not list. Apart from its differing opening run, its
     * ids cannot be found by reusing offsets from ATTRS_35.
     */
    public static final int[] ATTRS_36 = {16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996, 16842997, 16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843699, 16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130968663, 2130968664, 2130968665, 2130968731, 2130968766, 2130968767, 2130968768, 2130968769, 2130968770, 2130968816, 2130968819, 2130968820, 2130968982, 2130968983, 2130968984, 2130968985, 2130968986, 2130968987, 2130968988, 2130968989, 2130968990, 2130968991, 2130968992, 2130968993, 2130968994, 2130968996, 2130968997, 2130968998, 2130968999, 2130969000, 2130969135, 2130969143, 2130969144, 2130969145, 2130969146, 2130969147, 2130969148, 2130969149, 2130969150, 2130969151, 2130969152, 2130969153, 2130969154, 2130969155, 2130969156, 2130969157, 2130969158, 2130969159, 2130969160, 2130969161, 2130969162, 2130969163, 2130969164, 2130969165, 2130969166, 2130969167, 2130969168, 2130969169, 2130969170, 2130969171, 2130969172, 2130969173, 2130969174, 2130969175, 2130969176, 2130969177, 2130969178, 2130969179, 2130969180, 2130969181, 2130969182, 2130969183, 2130969184, 2130969185, 2130969186, 2130969187, 2130969188, 2130969190, 2130969191, 2130969192, 2130969193, 2130969194, 2130969195, 2130969196, 2130969197, 2130969198, 2130969201, 2130969202, 2130969205};

    public static final int[] ATTRS_37 = {2130968822, 2130969363};

    /**
     * Matches ATTRS_35 for positions 0 to 12, then inserts 16843189 and 16843190 at positions 13
     * and 14. It also adds and drops ids further on, so offsets counted in ATTRS_35 do not carry
     * over to this array.
     */
    public static final int[] ATTRS_38 = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968630, 2130968631, 2130968663, 2130968664, 2130968665, 2130968731, 2130968815, 2130968819, 2130968820, 2130968885, 2130968912, 2130968982, 2130968983, 2130968984, 2130968985, 2130968986, 2130968987, 2130968988, 2130968989, 2130968990, 2130968991, 2130968992, 2130968993, 2130968994, 2130968996, 2130968997, 2130968998, 2130968999, 2130969000, 2130969143, 2130969144, 2130969145, 2130969146, 2130969147, 2130969148, 2130969149, 2130969150, 2130969151, 2130969152, 2130969153, 2130969154, 2130969155, 2130969156, 2130969157, 2130969158, 2130969159, 2130969160, 2130969162, 2130969163, 2130969164, 2130969165, 2130969166, 2130969167, 2130969168, 2130969169, 2130969170, 2130969171, 2130969172, 2130969173, 2130969174, 2130969175, 2130969176, 2130969177, 2130969178, 2130969179, 2130969180, 2130969181, 2130969182, 2130969183, 2130969185, 2130969186, 2130969187, 2130969188, 2130969190, 2130969191, 2130969192, 2130969193, 2130969194, 2130969195, 2130969196, 2130969197, 2130969198, 2130969201, 2130969205, 2130969306, 2130969307, 2130969351, 2130969359, 2130969364, 2130969389, 2130969637, 2130969639};

    public static final int[] ATTRS_39 = {2130969129, 2130969480};

    /**
     * Seven ids. Position 0 holds 16842931, the only element of ATTRS_2 and also the first of
     * ATTRS_62.
     */
    public static final int[] ATTRS_40 = {16842931, 2130969138, 2130969139, 2130969140, 2130969189, 2130969199, 2130969200};

    public static final int[] ATTRS_41 = {2130968638, 2130968863, 2130968864, 2130968865, 2130968866, 2130968867, 2130968868, 2130968870, 2130968871, 2130968872, 2130969270};

    public static final int[] ATTRS_42 = {2130968636, 2130968637, 2130968662, 2130968791, 2130968917, 2130969017, 2130969457, 2130969585};

    public static final int[] ATTRS_43 = {2130968787, 2130968931, 2130968965, 2130969029, 2130969441, 2130969446};

    /**
     * Both ATTRS_44 and ATTRS_46 hold 2130968666 at position 0, so ATTRS_44_INDEX_0 and
     * ATTRS_46_INDEX_0 select the same id. ATTRS_46 has length 1, so using ATTRS_44_INDEX_1 on it
     * would throw.
     */
    public static final int[] ATTRS_44 = {2130968666, 2130968667};
    public static final int ATTRS_44_INDEX_0 = 0;
    public static final int ATTRS_44_INDEX_1 = 1;

    /**
     * 17 ids with no index constants. Its first id, 16842766, also opens ATTRS_80, ATTRS_106 and
     * ATTRS_120.
     */
    public static final int[] ATTRS_45 = {16842766, 2130968656, 2130968657, 2130968680, 2130968931, 2130968945, 2130968973, 2130968974, 2130969029, 2130969039, 2130969263, 2130969383, 2130969408, 2130969431, 2130969434, 2130969441, 2130969647};

    public static final int[] ATTRS_46 = {2130968666};
    public static final int ATTRS_46_INDEX_0 = 0;

    public static final int[] ATTRS_47 = {2130969119, 2130969211};
    public static final int ATTRS_47_INDEX_0 = 0;
    public static final int ATTRS_47_INDEX_1 = 1;

    /**
     * Seven consecutive ids from 2130969003 to 2130969009, so position k holds 2130969003 plus k.
     * For example, position 4 holds 2130969007.
     */
    public static final int[] ATTRS_48 = {2130969003, 2130969004, 2130969005, 2130969006, 2130969007, 2130969008, 2130969009};

    public static final int[] ATTRS_49 = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969001, 2130969010, 2130969011, 2130969012, 2130969644};

    /**
     * Three ids, all named. ATTRS_50_INDEX_2 selects 2130969014, the only entry from the 2130...
     * range.
     */
    public static final int[] ATTRS_50 = {16843017, 16843264, 2130969014};
    public static final int ATTRS_50_INDEX_0 = 0;
    public static final int ATTRS_50_INDEX_1 = 1;
    public static final int ATTRS_50_INDEX_2 = 2;

    public static final int[] ATTRS_51 = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};

    public static final int[] ATTRS_52 = {16843173, 16844052};

    public static final int[] ATTRS_53 = {2130968629, 2130968677, 2130968697, 2130968840, 2130968860, 2130969085, 2130969086, 2130969087, 2130969088, 2130969334, 2130969410, 2130969411, 2130969412, 2130969659};

    public static final int[] ATTRS_54 = {2130969336, 2130969338, 2130969339, 2130969342};

    public static final int[] ATTRS_55 = {16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968862, 2130969016, 2130969306, 2130969308, 2130969635, 2130969637, 2130969639};

    /**
     * Has 21 ids, as ATTRS_58 does, and the two arrays agree at positions 0 to 15. They differ
     * only at the end: here positions 16 to 20 hold 2130969661 to 2130969665, while ATTRS_58 holds
     * 2130969660 to 2130969664. So position 16 selects 2130969661 here but 2130969660 there.
     */
    public static final int[] ATTRS_56 = {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968862, 2130969016, 2130969306, 2130969308, 2130969637, 2130969639, 2130969661, 2130969662, 2130969663, 2130969664, 2130969665};

    public static final int[] ATTRS_57 = {2130968862, 2130968912, 2130969016, 2130969127, 2130969308, 2130969351, 2130969353, 2130969354, 2130969355, 2130969356, 2130969451, 2130969637};

    public static final int[] ATTRS_58 = {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968862, 2130969016, 2130969306, 2130969308, 2130969637, 2130969639, 2130969660, 2130969661, 2130969662, 2130969663, 2130969664};

    public static final int[] ATTRS_59 = {2130969016, 2130969308, 2130969309, 2130969310, 2130969324, 2130969326, 2130969327, 2130969641, 2130969642, 2130969643, 2130969654, 2130969655, 2130969656};

    /**
     * 9 lower-range ids occupy positions 0 to 8, so its 2130... ids start at position 9. No index
     * constants name any position.
     */
    public static final int[] ATTRS_60 = {16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702, 2130968663, 2130968664, 2130968665, 2130968731, 2130968819, 2130968820, 2130969143, 2130969144, 2130969145, 2130969146, 2130969147, 2130969148, 2130969149, 2130969150, 2130969151, 2130969152, 2130969153, 2130969154, 2130969155, 2130969156, 2130969157, 2130969158, 2130969159, 2130969160, 2130969161, 2130969162, 2130969163, 2130969164, 2130969165, 2130969166, 2130969167, 2130969168, 2130969169, 2130969170, 2130969171, 2130969172, 2130969173, 2130969174, 2130969175, 2130969176, 2130969178, 2130969179, 2130969180, 2130969181, 2130969182, 2130969183, 2130969184, 2130969185, 2130969186, 2130969187, 2130969188, 2130969190, 2130969191, 2130969192, 2130969193, 2130969194, 2130969195, 2130969196, 2130969197, 2130969198, 2130969201, 2130969205, 2130969262, 2130969266, 2130969272, 2130969276};

    public static final int[] ATTRS_61 = {16842927, 16842948, 16843046, 16843047, 16843048, 2130968896, 2130968898, 2130969267, 2130969440};

    public static final int[] ATTRS_62 = {16842931, 16842996, 16842997, 16843137};

    public static final int[] ATTRS_63 = {2130969089, 2130969093};
    public static final int ATTRS_63_INDEX_0 = 0;
    public static final int ATTRS_63_INDEX_1 = 1;

    public static final int[] ATTRS_64 = {16843436, 16843437};

    /**
     * Four consecutive ids from 2130968649 to 2130968652, so ATTRS_65_INDEX_k selects 2130968649
     * plus k. For example, ATTRS_65_INDEX_3 selects 2130968652.
     */
    public static final int[] ATTRS_65 = {2130968649, 2130968650, 2130968651, 2130968652};
    public static final int ATTRS_65_INDEX_0 = 0;
    public static final int ATTRS_65_INDEX_1 = 1;
    public static final int ATTRS_65_INDEX_2 = 2;
    public static final int ATTRS_65_INDEX_3 = 3;

    /**
     * Five consecutive ids, so position k holds 2130969230 plus k, from 0 up to 4. There are no
     * constants.
     */
    public static final int[] ATTRS_66 = {2130969230, 2130969231, 2130969232, 2130969233, 2130969234};

    /**
     * Holds only 16843296. That id is at position 2 of ATTRS_103, so ATTRS_67_INDEX_0 does not
     * reach it in that array.
     */
    public static final int[] ATTRS_67 = {16843296};
    public static final int ATTRS_67_INDEX_0 = 0;

    /**
     * 21 ids, with constants for positions 0 to 16, 19 and 20. Positions 17 and 18 hold 2130969431
     * and 2130969434 and have no constants. ATTRS_68_INDEX_19 selects 2130969484.
     */
    public static final int[] ATTRS_68 = {16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968656, 2130968657, 2130968848, 2130968931, 2130969040, 2130969048, 2130969058, 2130969064, 2130969067, 2130969068, 2130969408, 2130969431, 2130969434, 2130969484, 2130969485};
    public static final int ATTRS_68_INDEX_0 = 0;
    public static final int ATTRS_68_INDEX_1 = 1;
    public static final int ATTRS_68_INDEX_2 = 2;
    public static final int ATTRS_68_INDEX_3 = 3;
    public static final int ATTRS_68_INDEX_4 = 4;
    public static final int ATTRS_68_INDEX_5 = 5;
    public static final int ATTRS_68_INDEX_6 = 6;
    public static final int ATTRS_68_INDEX_7 = 7;
    public static final int ATTRS_68_INDEX_8 = 8;
    public static final int ATTRS_68_INDEX_9 = 9;
    public static final int ATTRS_68_INDEX_10 = 10;
    public static final int ATTRS_68_INDEX_11 = 11;
    public static final int ATTRS_68_INDEX_12 = 12;
    public static final int ATTRS_68_INDEX_13 = 13;
    public static final int ATTRS_68_INDEX_14 = 14;
    public static final int ATTRS_68_INDEX_15 = 15;
    public static final int ATTRS_68_INDEX_16 = 16;
    public static final int ATTRS_68_INDEX_19 = 19;
    public static final int ATTRS_68_INDEX_20 = 20;

    public static final int[] ATTRS_69 = {2130968734, 2130969428, 2130969450};
    public static final int ATTRS_69_INDEX_0 = 0;
    public static final int ATTRS_69_INDEX_1 = 1;
    public static final int ATTRS_69_INDEX_2 = 2;

    /**
     * Ten ids, with constants for positions 1 to 4 and 6 to 9. Position 0 holds 16843277 and
     * position 5 holds 2130969321, and neither has a constant. ATTRS_70_INDEX_6 selects
     * 2130969393.
     */
    public static final int[] ATTRS_70 = {16843277, 2130968874, 2130968875, 2130968876, 2130968877, 2130969321, 2130969393, 2130969677, 2130969678, 2130969679};
    public static final int ATTRS_70_INDEX_1 = 1;
    public static final int ATTRS_70_INDEX_2 = 2;
    public static final int ATTRS_70_INDEX_3 = 3;
    public static final int ATTRS_70_INDEX_4 = 4;
    public static final int ATTRS_70_INDEX_6 = 6;
    public static final int ATTRS_70_INDEX_7 = 7;
    public static final int ATTRS_70_INDEX_8 = 8;
    public static final int ATTRS_70_INDEX_9 = 9;

    /**
     * Ten ids, all named. Positions 0 to 3 hold 16843191 to 16843194, which sit at positions 1 to
     * 4 of ATTRS_68. So ATTRS_71_INDEX_0 and ATTRS_68_INDEX_1 select the same id.
     */
    public static final int[] ATTRS_71 = {16843191, 16843192, 16843193, 16843194, 2130969103, 2130969112, 2130969113, 2130969120, 2130969121, 2130969125};
    public static final int ATTRS_71_INDEX_0 = 0;
    public static final int ATTRS_71_INDEX_1 = 1;
    public static final int ATTRS_71_INDEX_2 = 2;
    public static final int ATTRS_71_INDEX_3 = 3;
    public static final int ATTRS_71_INDEX_4 = 4;
    public static final int ATTRS_71_INDEX_5 = 5;
    public static final int ATTRS_71_INDEX_6 = 6;
    public static final int ATTRS_71_INDEX_7 = 7;
    public static final int ATTRS_71_INDEX_8 = 8;
    public static final int ATTRS_71_INDEX_9 = 9;

    /**
     * Twelve ids, with constants for positions 0 to 6, 10 and 11. Positions 7, 8 and 9 hold
     * 2130969431, 2130969434 and 2130969477 and have no constants. ATTRS_72_INDEX_10 selects
     * 2130969484.
     */
    public static final int[] ATTRS_72 = {16843237, 2130968716, 2130968736, 2130968738, 2130968739, 2130968740, 2130969408, 2130969431, 2130969434, 2130969477, 2130969484, 2130969485};
    public static final int ATTRS_72_INDEX_0 = 0;
    public static final int ATTRS_72_INDEX_1 = 1;
    public static final int ATTRS_72_INDEX_2 = 2;
    public static final int ATTRS_72_INDEX_3 = 3;
    public static final int ATTRS_72_INDEX_4 = 4;
    public static final int ATTRS_72_INDEX_5 = 5;
    public static final int ATTRS_72_INDEX_6 = 6;
    public static final int ATTRS_72_INDEX_10 = 10;
    public static final int ATTRS_72_INDEX_11 = 11;

    /**
     * ATTRS_73 and ATTRS_74 hold the same two ids in the same order, but they are separate array
     * objects. Their position 1, 2130969648, is also the only element of ATTRS_115.
     */
    public static final int[] ATTRS_73 = {2130968710, 2130969648};
    public static final int ATTRS_73_INDEX_0 = 0;
    public static final int ATTRS_73_INDEX_1 = 1;

    public static final int[] ATTRS_74 = {2130968710, 2130969648};
    public static final int ATTRS_74_INDEX_0 = 0;
    public static final int ATTRS_74_INDEX_1 = 1;

    public static final int[] ATTRS_75 = {2130969431, 2130969434};
    public static final int ATTRS_75_INDEX_0 = 0;
    public static final int ATTRS_75_INDEX_1 = 1;

    /**
     * ATTRS_76 and ATTRS_77 agree at positions 1 and 2, which hold 16844159 and 2130969210, and
     * differ only at position 0.
     */
    public static final int[] ATTRS_76 = {16843958, 16844159, 2130969210};
    public static final int ATTRS_76_INDEX_0 = 0;
    public static final int ATTRS_76_INDEX_1 = 1;
    public static final int ATTRS_76_INDEX_2 = 2;

    public static final int[] ATTRS_77 = {16842804, 16844159, 2130969210};
    public static final int ATTRS_77_INDEX_0 = 0;
    public static final int ATTRS_77_INDEX_1 = 1;
    public static final int ATTRS_77_INDEX_2 = 2;

    public static final int[] ATTRS_78 = {2130968775, 2130969128};

    public static final int[] ATTRS_79 = {2130969315, 2130969489, 2130969604};
    public static final int ATTRS_79_INDEX_0 = 0;
    public static final int ATTRS_79_INDEX_1 = 1;
    public static final int ATTRS_79_INDEX_2 = 2;

    public static final int[] ATTRS_80 = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};

    /**
     * 23 ids with no index constants. Position 0 holds 16842754, which is also at position 0 of
     * ATTRS_116.
     */
    public static final int[] ATTRS_81 = {16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130968591, 2130968611, 2130968613, 2130968628, 2130968823, 2130969067, 2130969068, 2130969323, 2130969438, 2130969622};

    public static final int[] ATTRS_82 = {16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969382, 2130969486};

    public static final int[] ATTRS_83 = {2130969277, 2130969278, 2130969279, 2130969280, 2130969281, 2130969282};

    public static final int[] ATTRS_84 = {2130968630, 2130968631, 2130968912, 2130969305, 2130969307, 2130969351, 2130969387, 2130969388, 2130969389, 2130969637};

    public static final int[] ATTRS_85 = {2130969325, 2130969328};

    public static final int[] ATTRS_86 = {2130968634, 2130968861, 2130969135, 2130969283, 2130969306, 2130969442};

    public static final int[] ATTRS_87 = {2130968878, 2130969136};

    public static final int[] ATTRS_88 = {2130969536, 2130969537, 2130969538};

    public static final int[] ATTRS_89 = {2130968656, 2130968931, 2130969102, 2130969107, 2130969108, 2130969111, 2130969123, 2130969124, 2130969125, 2130969132, 2130969268};

    public static final int[] ATTRS_90 = {2130969022, 2130969269};

    /**
     * 23 ids with no constants. Position 4 holds 2130969022, which is at position 0 of ATTRS_90.
     */
    public static final int[] ATTRS_91 = {16842964, 16842973, 16843039, 2130968931, 2130969022, 2130969102, 2130969104, 2130969106, 2130969107, 2130969108, 2130969109, 2130969112, 2130969113, 2130969114, 2130969115, 2130969116, 2130969117, 2130969118, 2130969122, 2130969125, 2130969268, 2130969431, 2130969434};

    public static final int[] ATTRS_92 = {2130968772, 2130969535};

    public static final int[] ATTRS_93 = {2130968639, 2130968909, 2130968910, 2130968911, 2130969209, 2130969258, 2130969265, 2130969311, 2130969320, 2130969330, 2130969409, 2130969461, 2130969462, 2130969463, 2130969464, 2130969465, 2130969623, 2130969624, 2130969625};

    public static final int[] ATTRS_94 = {16843126, 16843465, 2130969333};

    public static final int[] ATTRS_95 = {2130969474};

    public static final int[] ATTRS_96 = {16842972, 16843551, 2130969177, 2130969306, 2130969657};

    /**
     * Holds only 2130969253, which is at position 1 of ATTRS_30. ATTRS_97_INDEX_0 is therefore not
     * interchangeable with ATTRS_30_INDEX_1 across the two arrays.
     */
    public static final int[] ATTRS_97 = {2130969253};
    public static final int ATTRS_97_INDEX_0 = 0;

    public static final int[] ATTRS_98 = {2130969274, 2130969650};

    public static final int[] ATTRS_99 = {2130969335, 2130969341};

    public static final int[] ATTRS_100 = {16842948, 16842987, 16842993, 2130968975, 2130968976, 2130968977, 2130968978, 2130968979, 2130969137, 2130969406, 2130969456, 2130969467};

    public static final int[] ATTRS_101 = {2130969098};

    public static final int[] ATTRS_102 = {2130968673};
    public static final int ATTRS_102_INDEX_0 = 0;

    public static final int[] ATTRS_103 = {16842970, 16843039, 16843296, 16843364, 2130968777, 2130968814, 2130968879, 2130969019, 2130969079, 2130969134, 2130969390, 2130969391, 2130969418, 2130969419, 2130969487, 2130969496, 2130969658};

    /**
     * Ten ids, all named, but 2130968848 is skipped. Positions 0 to 4 hold 2130968843 plus k, and
     * positions 5 to 9 hold 2130968844 plus k. So ATTRS_104_INDEX_5 selects 2130968849, not
     * 2130968848.
     */
    public static final int[] ATTRS_104 = {2130968843, 2130968844, 2130968845, 2130968846, 2130968847, 2130968849, 2130968850, 2130968851, 2130968852, 2130968853};
    public static final int ATTRS_104_INDEX_0 = 0;
    public static final int ATTRS_104_INDEX_1 = 1;
    public static final int ATTRS_104_INDEX_2 = 2;
    public static final int ATTRS_104_INDEX_3 = 3;
    public static final int ATTRS_104_INDEX_4 = 4;
    public static final int ATTRS_104_INDEX_5 = 5;
    public static final int ATTRS_104_INDEX_6 = 6;
    public static final int ATTRS_104_INDEX_7 = 7;
    public static final int ATTRS_104_INDEX_8 = 8;
    public static final int ATTRS_104_INDEX_9 = 9;

    /**
     * Eleven ids, with constants for positions 0 to 6, 9 and 10. Positions 0 to 6 are consecutive,
     * 2130968830 plus k. Positions 7 and 8 hold 2130969431 and 2130969434 and have no constants.
     */
    public static final int[] ATTRS_105 = {2130968830, 2130968831, 2130968832, 2130968833, 2130968834, 2130968835, 2130968836, 2130969431, 2130969434, 2130969484, 2130969485};
    public static final int ATTRS_105_INDEX_0 = 0;
    public static final int ATTRS_105_INDEX_1 = 1;
    public static final int ATTRS_105_INDEX_2 = 2;
    public static final int ATTRS_105_INDEX_3 = 3;
    public static final int ATTRS_105_INDEX_4 = 4;
    public static final int ATTRS_105_INDEX_5 = 5;
    public static final int ATTRS_105_INDEX_6 = 6;
    public static final int ATTRS_105_INDEX_9 = 9;
    public static final int ATTRS_105_INDEX_10 = 10;

    /**
     * 22 ids with no index constants. The five lower-range ids fill positions 0 to 4.
     */
    public static final int[] ATTRS_106 = {16842766, 16842788, 16843078, 16843486, 16843487, 2130969020, 2130969021, 2130969130, 2130969131, 2130969586, 2130969587, 2130969588, 2130969589, 2130969590, 2130969594, 2130969595, 2130969596, 2130969600, 2130969627, 2130969628, 2130969629, 2130969631};

    public static final int[] ATTRS_107 = {2130969453, 2130969454, 2130969455};

    /**
     * Eight ids, all named. ATTRS_108_INDEX_0 selects the single lower-range id 16843039, and
     * positions 1 to 7 hold ids from the 2130... range.
     */
    public static final int[] ATTRS_108 = {16843039, 2130968612, 2130968632, 2130968653, 2130968656, 2130968657, 2130968931, 2130969259};
    public static final int ATTRS_108_INDEX_0 = 0;
    public static final int ATTRS_108_INDEX_1 = 1;
    public static final int ATTRS_108_INDEX_2 = 2;
    public static final int ATTRS_108_INDEX_3 = 3;
    public static final int ATTRS_108_INDEX_4 = 4;
    public static final int ATTRS_108_INDEX_5 = 5;
    public static final int ATTRS_108_INDEX_6 = 6;
    public static final int ATTRS_108_INDEX_7 = 7;

    public static final int[] ATTRS_109 = {16842930, 16843126, 16843131, 16843362, 2130969367};

    public static final int[] ATTRS_110 = {16842960, 2130968821};

    public static final int[] ATTRS_111 = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};

    public static final int[] ATTRS_112 = {16843161};

    public static final int[] ATTRS_113 = {2130968880};

    public static final int[] ATTRS_114 = {16843044, 16843045, 16843074, 2130969444, 2130969460, 2130969500, 2130969501, 2130969505, 2130969591, 2130969592, 2130969593, 2130969626, 2130969633, 2130969634};

    public static final int[] ATTRS_115 = {2130969648};

    /**
     * Three lower-range ids, all named. ATTRS_116_INDEX_1 selects 16842994, which is also the
     * first element of ATTRS_7 and of ATTRS_130.
     */
    public static final int[] ATTRS_116 = {16842754, 16842994, 16843087};
    public static final int ATTRS_116_INDEX_0 = 0;
    public static final int ATTRS_116_INDEX_1 = 1;
    public static final int ATTRS_116_INDEX_2 = 2;

    /**
     * 26 ids, all named, but 2130969531 is skipped. Positions 0 to 22 hold 2130969508 plus k, and
     * positions 23 to 25 hold 2130969509 plus k. So ATTRS_117_INDEX_23 selects 2130969532.
     */
    public static final int[] ATTRS_117 = {2130969508, 2130969509, 2130969510, 2130969511, 2130969512, 2130969513, 2130969514, 2130969515, 2130969516, 2130969517, 2130969518, 2130969519, 2130969520, 2130969521, 2130969522, 2130969523, 2130969524, 2130969525, 2130969526, 2130969527, 2130969528, 2130969529, 2130969530, 2130969532, 2130969533, 2130969534};
    public static final int ATTRS_117_INDEX_0 = 0;
    public static final int ATTRS_117_INDEX_1 = 1;
    public static final int ATTRS_117_INDEX_2 = 2;
    public static final int ATTRS_117_INDEX_3 = 3;
    public static final int ATTRS_117_INDEX_4 = 4;
    public static final int ATTRS_117_INDEX_5 = 5;
    public static final int ATTRS_117_INDEX_6 = 6;
    public static final int ATTRS_117_INDEX_7 = 7;
    public static final int ATTRS_117_INDEX_8 = 8;
    public static final int ATTRS_117_INDEX_9 = 9;
    public static final int ATTRS_117_INDEX_10 = 10;
    public static final int ATTRS_117_INDEX_11 = 11;
    public static final int ATTRS_117_INDEX_12 = 12;
    public static final int ATTRS_117_INDEX_13 = 13;
    public static final int ATTRS_117_INDEX_14 = 14;
    public static final int ATTRS_117_INDEX_15 = 15;
    public static final int ATTRS_117_INDEX_16 = 16;
    public static final int ATTRS_117_INDEX_17 = 17;
    public static final int ATTRS_117_INDEX_18 = 18;
    public static final int ATTRS_117_INDEX_19 = 19;
    public static final int ATTRS_117_INDEX_20 = 20;
    public static final int ATTRS_117_INDEX_21 = 21;
    public static final int ATTRS_117_INDEX_22 = 22;
    public static final int ATTRS_117_INDEX_23 = 23;
    public static final int ATTRS_117_INDEX_24 = 24;
    public static final int ATTRS_117_INDEX_25 = 25;

    /**
     * Sixteen ids, with constants for positions 0 to 10, 12 and 14. Positions 11, 13 and 15 hold
     * 16844165, 2130969011 and 2130969573 and have no constants. ATTRS_118_INDEX_12 selects
     * 2130969002.
     */
    public static final int[] ATTRS_118 = {16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130969002, 2130969011, 2130969539, 2130969573};
    public static final int ATTRS_118_INDEX_0 = 0;
    public static final int ATTRS_118_INDEX_1 = 1;
    public static final int ATTRS_118_INDEX_2 = 2;
    public static final int ATTRS_118_INDEX_3 = 3;
    public static final int ATTRS_118_INDEX_4 = 4;
    public static final int ATTRS_118_INDEX_5 = 5;
    public static final int ATTRS_118_INDEX_6 = 6;
    public static final int ATTRS_118_INDEX_7 = 7;
    public static final int ATTRS_118_INDEX_8 = 8;
    public static final int ATTRS_118_INDEX_9 = 9;
    public static final int ATTRS_118_INDEX_10 = 10;
    public static final int ATTRS_118_INDEX_12 = 12;
    public static final int ATTRS_118_INDEX_14 = 14;

    public static final int[] ATTRS_119 = {2130969571};
    public static final int ATTRS_119_INDEX_0 = 0;

    /**
     * 65 ids, valid positions 0 to 64, with constants for every position except 55 and 56. Those
     * two hold 2130969431 and 2130969434. ATTRS_120_INDEX_57 selects 2130969469 and
     * ATTRS_120_INDEX_64 selects 2130969495.
     */
    public static final int[] ATTRS_120 = {16842766, 16842906, 16843039, 16843071, 16843088, 2130968686, 2130968687, 2130968688, 2130968689, 2130968690, 2130968691, 2130968692, 2130968693, 2130968694, 2130968695, 2130968696, 2130968854, 2130968855, 2130968856, 2130968857, 2130968858, 2130968859, 2130968937, 2130968938, 2130968939, 2130968940, 2130968941, 2130968942, 2130968948, 2130968949, 2130968950, 2130968951, 2130968952, 2130968953, 2130968954, 2130968957, 2130969024, 2130969025, 2130969026, 2130969027, 2130969032, 2130969033, 2130969034, 2130969035, 2130969346, 2130969347, 2130969348, 2130969349, 2130969350, 2130969360, 2130969361, 2130969362, 2130969379, 2130969380, 2130969381, 2130969431, 2130969434, 2130969469, 2130969470, 2130969471, 2130969472, 2130969473, 2130969493, 2130969494, 2130969495};
    public static final int ATTRS_120_INDEX_0 = 0;
    public static final int ATTRS_120_INDEX_1 = 1;
    public static final int ATTRS_120_INDEX_2 = 2;
    public static final int ATTRS_120_INDEX_3 = 3;
    public static final int ATTRS_120_INDEX_4 = 4;
    public static final int ATTRS_120_INDEX_5 = 5;
    public static final int ATTRS_120_INDEX_6 = 6;
    public static final int ATTRS_120_INDEX_7 = 7;
    public static final int ATTRS_120_INDEX_8 = 8;
    public static final int ATTRS_120_INDEX_9 = 9;
    public static final int ATTRS_120_INDEX_10 = 10;
    public static final int ATTRS_120_INDEX_11 = 11;
    public static final int ATTRS_120_INDEX_12 = 12;
    public static final int ATTRS_120_INDEX_13 = 13;
    public static final int ATTRS_120_INDEX_14 = 14;
    public static final int ATTRS_120_INDEX_15 = 15;
    public static final int ATTRS_120_INDEX_16 = 16;
    public static final int ATTRS_120_INDEX_17 = 17;
    public static final int ATTRS_120_INDEX_18 = 18;
    public static final int ATTRS_120_INDEX_19 = 19;
    public static final int ATTRS_120_INDEX_20 = 20;
    public static final int ATTRS_120_INDEX_21 = 21;
    public static final int ATTRS_120_INDEX_22 = 22;
    public static final int ATTRS_120_INDEX_23 = 23;
    public static final int ATTRS_120_INDEX_24 = 24;
    public static final int ATTRS_120_INDEX_25 = 25;
    public static final int ATTRS_120_INDEX_26 = 26;
    public static final int ATTRS_120_INDEX_27 = 27;
    public static final int ATTRS_120_INDEX_28 = 28;
    public static final int ATTRS_120_INDEX_29 = 29;
    public static final int ATTRS_120_INDEX_30 = 30;
    public static final int ATTRS_120_INDEX_31 = 31;
    public static final int ATTRS_120_INDEX_32 = 32;
    public static final int ATTRS_120_INDEX_33 = 33;
    public static final int ATTRS_120_INDEX_34 = 34;
    public static final int ATTRS_120_INDEX_35 = 35;
    public static final int ATTRS_120_INDEX_36 = 36;
    public static final int ATTRS_120_INDEX_37 = 37;
    public static final int ATTRS_120_INDEX_38 = 38;
    public static final int ATTRS_120_INDEX_39 = 39;
    public static final int ATTRS_120_INDEX_40 = 40;
    public static final int ATTRS_120_INDEX_41 = 41;
    public static final int ATTRS_120_INDEX_42 = 42;
    public static final int ATTRS_120_INDEX_43 = 43;
    public static final int ATTRS_120_INDEX_44 = 44;
    public static final int ATTRS_120_INDEX_45 = 45;
    public static final int ATTRS_120_INDEX_46 = 46;
    public static final int ATTRS_120_INDEX_47 = 47;
    public static final int ATTRS_120_INDEX_48 = 48;
    public static final int ATTRS_120_INDEX_49 = 49;
    public static final int ATTRS_120_INDEX_50 = 50;
    public static final int ATTRS_120_INDEX_51 = 51;
    public static final int ATTRS_120_INDEX_52 = 52;
    public static final int ATTRS_120_INDEX_53 = 53;
    public static final int ATTRS_120_INDEX_54 = 54;
    public static final int ATTRS_120_INDEX_57 = 57;
    public static final int ATTRS_120_INDEX_58 = 58;
    public static final int ATTRS_120_INDEX_59 = 59;
    public static final int ATTRS_120_INDEX_60 = 60;
    public static final int ATTRS_120_INDEX_61 = 61;
    public static final int ATTRS_120_INDEX_62 = 62;
    public static final int ATTRS_120_INDEX_63 = 63;
    public static final int ATTRS_120_INDEX_64 = 64;

    /**
     * Three ids, all named. ATTRS_121_INDEX_0 selects 16842804, the same id at position 0 of
     * ATTRS_16.
     */
    public static final int[] ATTRS_121 = {16842804, 2130968943, 2130968944};
    public static final int ATTRS_121_INDEX_0 = 0;
    public static final int ATTRS_121_INDEX_1 = 1;
    public static final int ATTRS_121_INDEX_2 = 2;

    /**
     * 30 ids with no constants. Positions 5 to 10 hold 2130968824 to 2130968829, which sit at
     * positions 3 to 8 of ATTRS_1, so the offset differs by two between the arrays.
     */
    public static final int[] ATTRS_122 = {16842927, 16843072, 2130968704, 2130968785, 2130968786, 2130968824, 2130968825, 2130968826, 2130968827, 2130968828, 2130968829, 2130969228, 2130969229, 2130969260, 2130969268, 2130969313, 2130969314, 2130969367, 2130969488, 2130969490, 2130969491, 2130969603, 2130969607, 2130969608, 2130969609, 2130969610, 2130969611, 2130969612, 2130969613, 2130969614};

    public static final int[] ATTRS_123 = {16842804, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968656};

    public static final int[] ATTRS_124 = {16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130969635};

    public static final int[] ATTRS_125 = {16842960, 2130968646, 2130968817, 2130968818, 2130968926, 2130969136, 2130969303, 2130969351, 2130969468, 2130969636, 2130969638};

    public static final int[] ATTRS_126 = {2130968821, 2130969402, 2130969403, 2130969404, 2130969405};

    public static final int[] ATTRS_127 = {16842752, 16842970, 2130969337, 2130969340, 2130969583};

    /**
     * Holds 16842964, 2130968656 and 2130968657, the same ids as positions 0, 6 and 7 of ATTRS_68.
     * So plain offsets here do not match ATTRS_68's constants.
     */
    public static final int[] ATTRS_128 = {16842964, 2130968656, 2130968657};

    /**
     * Holds only 16842948, which is also position 0 of ATTRS_35, ATTRS_36, ATTRS_38 and ATTRS_60.
     */
    public static final int[] ATTRS_129 = {16842948};

    /**
     * Three lower-range ids in ascending order with no constants. Position 1 holds 16842994, which
     * opens ATTRS_7.
     */
    public static final int[] ATTRS_130 = {16842960, 16842994, 16842995};
}
