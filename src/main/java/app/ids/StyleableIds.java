/*
 * Holds 25 integer arrays and 169 integer index constants as public static members, with no
 * methods and no code that ties a constant to a particular array. Every array lists its values in
 * strictly ascending order with no repeats, the smaller values (about 16.8 million) before the
 * larger ones (about 2.13 billion). The index constants run from 0 to 28, so each is a valid
 * position in the two 29-element arrays, styleableAttrs01 and styleableAttrs23. For any shorter
 * array a caller must keep an index below that array's length, or the read throws
 * ArrayIndexOutOfBoundsException.
 */
package app.ids;

/**
 * Final and made of static members only, so callers read every field through the class name and
 * nothing can subclass it.
 */
public final class StyleableIds {
    /**
     * 29 values at positions 0 to 28, exactly the range of the index constants below. Ten of them,
     * 2130903133 through 2130903138, 2130903259, 2130903277, 2130903308 and 2130903338, also
     * appear in styleableAttrs23, each at a different position there.
     */
    public static final int[] styleableAttrs01 = {2130903089, 2130903090, 2130903091, 2130903133, 2130903134, 2130903135, 2130903136, 2130903137, 2130903138, 2130903141, 2130903146, 2130903147, 2130903158, 2130903175, 2130903176, 2130903177, 2130903178, 2130903179, 2130903184, 2130903187, 2130903259, 2130903266, 2130903277, 2130903280, 2130903281, 2130903308, 2130903311, 2130903338, 2130903347};
    /**
     * Each index is a compile-time constant, so code that uses it holds the literal value and sees
     * a change here only after it is recompiled. Values repeat freely: styleIndex004,
     * styleIndex007, styleIndex015 and styleIndex020 are all 0.
     */
    public static final int styleIndex001 = 5;
    public static final int styleIndex002 = 6;
    public static final int styleIndex003 = 25;
    public static final int styleIndex004 = 0;
    public static final int styleIndex005 = 7;
    public static final int styleIndex006 = 26;
    public static final int styleIndex007 = 0;
    public static final int styleIndex008 = 1;
    public static final int styleIndex009 = 8;
    public static final int styleIndex010 = 27;
    public static final int styleIndex011 = 1;
    public static final int styleIndex012 = 9;
    /**
     * 28, the largest index here and shared with styleIndex136, addresses the last element of a
     * 29-element array and is out of range for every shorter array, such as the 23-element
     * styleableAttrs16.
     */
    public static final int styleIndex013 = 28;
    public static final int styleIndex014 = 2;
    public static final int styleIndex015 = 0;
    public static final int styleIndex016 = 10;
    public static final int styleIndex017 = 3;
    public static final int styleIndex018 = 1;
    public static final int styleIndex019 = 11;
    public static final int styleIndex020 = 0;
    public static final int styleIndex021 = 4;
    public static final int styleIndex022 = 2;
    public static final int styleIndex023 = 12;
    public static final int styleIndex024 = 1;
    public static final int styleIndex025 = 5;
    public static final int styleIndex026 = 3;
    public static final int styleIndex027 = 13;
    public static final int styleIndex028 = 2;
    public static final int styleIndex029 = 4;
    public static final int styleIndex030 = 14;
    public static final int styleIndex031 = 0;
    public static final int styleIndex032 = 5;
    public static final int styleIndex033 = 15;
    public static final int styleIndex034 = 0;
    public static final int styleIndex035 = 1;
    public static final int styleIndex036 = 16;
    public static final int styleIndex037 = 1;
    public static final int styleIndex038 = 0;
    public static final int styleIndex039 = 2;
    public static final int styleIndex040 = 0;
    public static final int styleIndex041 = 1;
    public static final int styleIndex042 = 0;
    public static final int styleIndex043 = 1;
    public static final int styleIndex044 = 2;
    public static final int styleIndex045 = 1;
    public static final int styleIndex046 = 2;
    public static final int styleIndex047 = 3;
    public static final int styleIndex048 = 2;
    public static final int styleIndex049 = 3;
    public static final int styleIndex050 = 4;
    public static final int styleIndex051 = 3;
    public static final int styleIndex052 = 5;
    public static final int styleIndex053 = 4;
    public static final int styleIndex054 = 1;
    public static final int styleIndex055 = 6;
    public static final int styleIndex056 = 2;
    public static final int styleIndex057 = 7;
    public static final int styleIndex058 = 0;
    public static final int styleIndex059 = 3;
    public static final int styleIndex060 = 8;
    public static final int styleIndex061 = 1;
    public static final int styleIndex062 = 9;
    public static final int styleIndex063 = 2;
    public static final int styleIndex064 = 0;
    public static final int styleIndex065 = 10;
    public static final int styleIndex066 = 3;
    public static final int styleIndex067 = 1;
    public static final int styleIndex068 = 11;
    public static final int styleIndex069 = 4;
    public static final int styleIndex070 = 2;
    public static final int styleIndex071 = 12;
    public static final int styleIndex072 = 5;
    public static final int styleIndex073 = 3;
    public static final int styleIndex074 = 13;
    /**
     * The constants are not ordered by value: styleIndex074 is 13 and styleIndex075 drops back to
     * 10, so a value cannot be inferred from its neighbours.
     */
    public static final int styleIndex075 = 10;
    public static final int styleIndex076 = 4;
    public static final int styleIndex077 = 14;
    public static final int styleIndex078 = 11;
    public static final int styleIndex079 = 5;
    public static final int styleIndex080 = 15;
    public static final int styleIndex081 = 12;
    public static final int styleIndex082 = 0;
    public static final int styleIndex083 = 6;
    public static final int styleIndex084 = 16;
    public static final int styleIndex085 = 1;
    public static final int styleIndex086 = 17;
    public static final int styleIndex087 = 0;
    public static final int styleIndex088 = 2;
    public static final int styleIndex089 = 1;
    public static final int styleIndex090 = 18;
    public static final int styleIndex091 = 2;
    public static final int styleIndex092 = 3;
    public static final int styleIndex093 = 2;
    public static final int styleIndex094 = 19;
    public static final int styleIndex095 = 3;
    public static final int styleIndex096 = 7;
    public static final int styleIndex097 = 3;
    public static final int styleIndex098 = 20;
    public static final int styleIndex099 = 4;
    public static final int styleIndex100 = 9;
    public static final int styleIndex101 = 4;
    public static final int styleIndex102 = 21;
    public static final int styleIndex103 = 5;
    public static final int styleIndex104 = 10;
    public static final int styleIndex105 = 5;
    public static final int styleIndex106 = 22;
    public static final int styleIndex107 = 6;
    public static final int styleIndex108 = 13;
    public static final int styleIndex109 = 6;
    public static final int styleIndex110 = 7;
    public static final int styleIndex111 = 15;
    public static final int styleIndex112 = 8;
    public static final int styleIndex113 = 1;
    public static final int styleIndex114 = 8;
    public static final int styleIndex115 = 17;
    public static final int styleIndex116 = 9;
    public static final int styleIndex117 = 5;
    public static final int styleIndex118 = 9;
    public static final int styleIndex119 = 20;
    public static final int styleIndex120 = 7;
    public static final int styleIndex121 = 10;
    public static final int styleIndex122 = 22;
    public static final int styleIndex123 = 0;
    public static final int styleIndex124 = 8;
    public static final int styleIndex125 = 11;
    public static final int styleIndex126 = 25;
    public static final int styleIndex127 = 12;
    public static final int styleIndex128 = 26;
    public static final int styleIndex129 = 0;
    public static final int styleIndex130 = 0;
    public static final int styleIndex131 = 13;
    public static final int styleIndex132 = 27;
    public static final int styleIndex133 = 1;
    public static final int styleIndex134 = 2;
    public static final int styleIndex135 = 14;
    public static final int styleIndex136 = 28;
    public static final int styleIndex137 = 2;
    public static final int styleIndex138 = 15;
    public static final int styleIndex139 = 3;
    public static final int styleIndex140 = 0;
    public static final int styleIndex141 = 16;
    public static final int styleIndex142 = 0;
    public static final int styleIndex143 = 4;
    public static final int styleIndex144 = 1;
    public static final int styleIndex145 = 17;
    public static final int styleIndex146 = 5;
    public static final int styleIndex147 = 18;
    public static final int styleIndex148 = 0;
    public static final int styleIndex149 = 6;
    public static final int styleIndex150 = 0;
    public static final int styleIndex151 = 19;
    public static final int styleIndex152 = 7;
    public static final int styleIndex153 = 1;
    public static final int styleIndex154 = 20;
    public static final int styleIndex155 = 0;
    public static final int styleIndex156 = 8;
    public static final int styleIndex157 = 2;
    public static final int styleIndex158 = 21;
    public static final int styleIndex159 = 2;
    public static final int styleIndex160 = 3;
    public static final int styleIndex161 = 22;
    public static final int styleIndex162 = 3;
    public static final int styleIndex163 = 0;
    public static final int styleIndex164 = 4;
    public static final int styleIndex165 = 23;
    public static final int styleIndex166 = 4;
    public static final int styleIndex167 = 3;
    public static final int styleIndex168 = 5;
    public static final int styleIndex169 = 24;
    /**
     * One value only, so 0 is its single valid index; the same 16842931 is also the first value of
     * styleableAttrs13.
     */
    public static final int[] styleableAttrs02 = {16842931};
    public static final int[] styleableAttrs03 = {16843071};
    /**
     * Six values; all but 2130903114 also appear in styleableAttrs01, and 2130903347 is the last
     * value in both.
     */
    public static final int[] styleableAttrs04 = {2130903089, 2130903090, 2130903114, 2130903175, 2130903311, 2130903347};
    public static final int[] styleableAttrs05 = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    /**
     * A shared value can sit at a different position in each array, so an index means something
     * only against the array it was chosen for: 16842960 is at 0 here and in styleableAttrs25, at
     * 1 in styleableAttrs15 and at 2 in styleableAttrs16.
     */
    public static final int[] styleableAttrs06 = {16842960, 16843161};
    /**
     * Begins with 16843161, the same value that ends styleableAttrs06.
     */
    public static final int[] styleableAttrs07 = {16843161, 16843849, 16843850, 16843851};
    public static final int[] styleableAttrs08 = {16843033, 2130903303, 2130903336, 2130903337};
    /**
     * Shares its first value, 16842804, with styleableAttrs10, where it is also at position 0.
     */
    public static final int[] styleableAttrs09 = {16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
    /**
     * Eleven values whose last two, 2130903163 and 2130903317, are also the last two of
     * styleableAttrs22, at positions 9 and 10 here but 11 and 12 there.
     */
    public static final int[] styleableAttrs10 = {16842804, 2130903084, 2130903085, 2130903086, 2130903087, 2130903088, 2130903161, 2130903163, 2130903189, 2130903247, 2130903317};
    /**
     * Another one-element array, like styleableAttrs02 and styleableAttrs03, so only index 0 reads
     * from it.
     */
    public static final int[] styleableAttrs11 = {2130903078};
    /**
     * Nine values: five small, then four large, among them 2130903147, which styleableAttrs01 also
     * holds.
     */
    public static final int[] styleableAttrs12 = {16842927, 16842948, 16843046, 16843047, 16843048, 2130903147, 2130903149, 2130903262, 2130903295};
    public static final int[] styleableAttrs13 = {16842931, 16842996, 16842997, 16843137};
    public static final int[] styleableAttrs14 = {16843436, 16843437};
    public static final int[] styleableAttrs15 = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
    /**
     * 23 values at positions 0 to 22; index constants above 22, such as styleIndex003 at 25, fall
     * outside it.
     */
    public static final int[] styleableAttrs16 = {16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130903053, 2130903071, 2130903072, 2130903080, 2130903132, 2130903180, 2130903181, 2130903267, 2130903294, 2130903352};
    public static final int[] styleableAttrs17 = {16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130903279, 2130903306};
    /**
     * 16843126 sits at position 0 here and at position 1 in styleableAttrs21.
     */
    public static final int[] styleableAttrs18 = {16843126, 16843465, 2130903268};
    public static final int[] styleableAttrs19 = {2130903269, 2130903272};
    /**
     * 17 values, positions 0 to 16: four small ones followed by thirteen large ones.
     */
    public static final int[] styleableAttrs20 = {16842970, 16843039, 16843296, 16843364, 2130903113, 2130903128, 2130903142, 2130903174, 2130903182, 2130903190, 2130903282, 2130903283, 2130903288, 2130903289, 2130903307, 2130903312, 2130903358};
    /**
     * Ends with 2130903277, a value also held by styleableAttrs01 and styleableAttrs23.
     */
    public static final int[] styleableAttrs21 = {16842930, 16843126, 16843131, 16843362, 2130903277};
    /**
     * 13 values, positions 0 to 12; eleven small ones precede the two it shares with
     * styleableAttrs10.
     */
    public static final int[] styleableAttrs22 = {16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 2130903163, 2130903317};
    /**
     * The second 29-element array, so it too accepts every index constant from 0 to 28.
     */
    public static final int[] styleableAttrs23 = {16842927, 16843072, 2130903103, 2130903115, 2130903116, 2130903133, 2130903134, 2130903135, 2130903136, 2130903137, 2130903138, 2130903259, 2130903260, 2130903261, 2130903264, 2130903265, 2130903277, 2130903308, 2130903309, 2130903310, 2130903338, 2130903339, 2130903340, 2130903341, 2130903342, 2130903343, 2130903344, 2130903345, 2130903346};
    public static final int[] styleableAttrs24 = {16842964, 2130903092, 2130903093};
    /**
     * Three values, so only index constants equal to 0, 1 or 2 read within it.
     */
    public static final int[] styleableAttrs25 = {16842960, 16842994, 16842995};
}
